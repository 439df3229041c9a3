/*
 * Stores per-user push notification preferences that name another user, and turns them into device
 * tokens for sending. setSettings replaces a user's rows for each type it is given. getSettings
 * rebuilds the full model, reading boolean types from PushNotificationBooleanSettings and filling
 * in every other user for the rest. getPushTokensFor reads the same rows in the opposite
 * direction, from the user who triggers a notification to the offline users who asked to hear
 * about them.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.Query
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.select
import org.jetbrains.exposed.sql.transactions.transaction

import utility.PushNotificationModel
import utility.PushNotificationType
import utility.PushUserSettingServer

import unnamed.DebugPrinter

object PushNotificationSettings : IntIdTable("push_notification_setting") {
    val userId = integer("user_id").references(Users.id)
    val type = integer("type")
    /**
     * Id of the user whose activity the row owner wants to be notified about; unlike userId, it
     * has no foreign-key reference.
     */
    val userToEnableId = integer("user_to_enable_id")
    val enabled = (bool("is_enabled")).default(false)


    /**
     * Each type key is handled in its own transaction. Its old rows are deleted before the new
     * ones are inserted, so a type not present in the model keeps its stored rows.
     */
    fun setSettings(username: String, pushNotificationModel: PushNotificationModel) {
        val userSettings = pushNotificationModel.userSettings
        // An unknown username falls back to -1, so the delete and inserts target user id -1.
        val fromId = Users.getIdOf(username) ?: -1

        userSettings.keys.forEach() {
            val type = it.toByte()

            transaction {
                PushNotificationSettings.deleteWhere {
                    userId.eq(fromId) and PushNotificationSettings.type.eq(type.toInt())
                }

                val array = userSettings.getOrDefault(type, arrayListOf())
                array.forEach { pair ->
                    val user = Users.getUserBy(pair.username)
                    // Only enabled entries for existing users are written, so a disabled choice is
                    // stored as the absence of a row and every inserted row has enabled = true.
                    if (user != null && pair.isEnabled) {
                        PushNotificationSettings.insert() {
                            it[PushNotificationSettings.userId] = fromId
                            it[userToEnableId] = Users.getIdOf(pair.username) ?: -1
                            it[PushNotificationSettings.type] = type.toInt()
                            it[enabled] = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Every PushNotificationType gets an entry, either a boolean or a list of users. Each
     * non-boolean type queries its stored rows in a separate transaction.
     */
    fun getSettings(username: String): PushNotificationModel {
        val fromId = Users.getIdOf(username) ?: -1

        val returnValue = PushNotificationModel(boolSettings = mutableMapOf(), userSettings = mutableMapOf())

        PushNotificationType.values().forEach { pushType ->
            val pushTypeByte = pushType.code.toByte()
            if (pushType.isBoolean()) {
                val bool = PushNotificationBooleanSettings.isEnabledFor(pushType, fromId)
                returnValue.boolSettings.put(pushTypeByte, bool)
            } else {
                returnValue.userSettings.put(pushTypeByte, arrayListOf())

                transaction {
                    val settings = PushNotificationSettings.select {
                        // Rows where the user targets themself are excluded, matching the
                        // self-exclusion of the fill-in step below.
                        userId.eq(fromId) and PushNotificationSettings.type.eq(pushType.code) and PushNotificationSettings.userToEnableId.neq(
                            fromId
                        )
                    }
                    settings.forEach {
                        // A target id with no matching user is listed under an empty username.
                        returnValue.userSettings[pushTypeByte]?.add(
                            PushUserSettingServer(
                                Users.getUserBy(it[userToEnableId])?.username
                                    ?: "", it[enabled]
                            )
                        )
                    }

                    // Other users without a stored setting are listed as disabled
                    User.all().filter { it.username != username }?.forEach { u ->
                        if (returnValue.userSettings[pushTypeByte]?.filter { it.username == u.username }?.size == 0) {
                            returnValue.userSettings[pushTypeByte]?.add(PushUserSettingServer(u.username, false))
                        }
                    }

                }
            }
        }

        return returnValue
    }

    /**
     * Returns iOS tokens first and Android tokens second. Both lists stay empty if the type code
     * is unknown, or if it is PRIVATE_MESSAGE and no recipient id is given.
     */
    fun getPushTokensFor(userIdWhoTheNotificationIsFor: Int? = null, userIdToSend: Int, typeToSend: Int): Pair<List<String>, List<String>> {
        return transaction {
            val type = PushNotificationType.from(typeToSend)

            val tokens_iOS = ArrayList<String>()
            val tokens_Android = ArrayList<String>()

            val returnValue = Pair<List<String>, List<String>>(tokens_iOS, tokens_Android)

            if (type == null) {
                return@transaction returnValue
            }

            var enabledForUsers: Query? = null

            // For private messages only the recipient's row counts. Sender 7 messaging recipient 5
            // matches a row with userId 5, userToEnableId 7 and the type, and only while user 5 is
            // offline.
            if (type == PushNotificationType.PRIVATE_MESSAGE) {
                if (userIdWhoTheNotificationIsFor != null) {
                    enabledForUsers =
                        PushNotificationSettings.leftJoin(Users).select {
                            userId.eq(userIdWhoTheNotificationIsFor) and
                                    PushNotificationSettings.type.eq(typeToSend) and
                                    enabled.eq(true) and
                                    userToEnableId.eq(userIdToSend) and
                                    Users.online.eq(false)
                        }
                }
            } else {
                // For other types, every offline user who enabled userIdToSend for this type is
                // selected.
                enabledForUsers =
                    PushNotificationSettings.leftJoin(Users).select {
                        userToEnableId.eq(userIdToSend) and
                                PushNotificationSettings.type.eq(typeToSend) and
                                enabled.eq(true) and
                                Users.online.eq(false)
                    }
            }

            // Each selected user may add a token to both lists. A null token is skipped rather
            // than added.
            enabledForUsers?.map { it[userId] }?.let { userIds ->
                userIds.forEach() {
                    Users.getUserBy(it)?.pushTokenIOS?.let { tokens_iOS.add(it) }
                    Users.getUserBy(it)?.pushToken?.let { tokens_Android.add(it) }
                }
            }

            DebugPrinter.print("Tokens_iOS: " + tokens_iOS.joinToString(","))
            DebugPrinter.print("Tokens_Android: " + tokens_Android.joinToString(","))

            return@transaction returnValue

        }
    }
}
