/*
 * Exposed table mapping a user and a notification type code to an on/off flag, with helpers that
 * read and write it. Three getters each select the rows for one type and look up each row's user
 * through Users.getUserBy. They then split push tokens into a Pair of iOS (first) and Android
 * (second) lists and log both lists. isEnabledFor reads one flag, and setSetting resolves a
 * username to an id before writing a flag for boolean-only types; each method opens its own
 * transaction.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.select
import org.jetbrains.exposed.sql.transactions.transaction
import unnamed.DebugPrinter
import utility.PushNotificationType

object PushNotificationBooleanSettings : IntIdTable("push_notification_boolean_setting"){
    val userId = integer("user_id").references(Users.id)
    val type = integer("type")
    /**
     * The default applies only when an insert omits this column; isEnabledFor still returns false
     * when no row exists at all.
     */
    var isEnabled = bool("isEnabled").default(true)

    /**
     * Pair.first collects iOS tokens and Pair.second Android tokens; a user with both adds one to
     * each list, and a null user or token adds nothing. Example: user A with only an iOS token and
     * user B with both give first=[A_ios, B_ios] and second=[B_android].
     */
    fun getServerStartTokens(): Pair<List<String>, List<String>> {
        val returnPair = Pair(ArrayList<String>(), ArrayList<String>())

        transaction {
            PushNotificationBooleanSettings.leftJoin(Users)
                .select { type eq PushNotificationType.SERVER_START.code }
                .map { dataRow -> dataRow[userId] }
                .forEach { userId ->
                    val user = Users.getUserBy(userId)

                    user?.pushTokenIOS?.let { pushToken -> returnPair.first.add(pushToken) }
                    user?.pushToken?.let { pushToken -> returnPair.second.add(pushToken) }
                }
        }

        DebugPrinter.print("Server start Tokens_iOS: ${returnPair.first.joinToString(",")}")
        DebugPrinter.print("Server start Tokens_Android: ${returnPair.second.joinToString(",")}")

        return returnPair
    }

    /**
     * Same flow as getServerStartTokens, keyed on the NEW_USER_JOINED code.
     */
    fun getNewUserTokens(): Pair<List<String>, List<String>> {
        val returnPair = Pair(ArrayList<String>(), ArrayList<String>())

        transaction {
            PushNotificationBooleanSettings.leftJoin(Users)
                .select { type eq PushNotificationType.NEW_USER_JOINED.code }
                .map { dataRow -> dataRow[userId] }
                .forEach { userId ->
                    val user = Users.getUserBy(userId)

                    user?.pushTokenIOS?.let { pushToken -> returnPair.first.add(pushToken) }
                    user?.pushToken?.let { pushToken -> returnPair.second.add(pushToken) }
                }
        }

        DebugPrinter.print("New user Tokens_iOS: ${returnPair.first.joinToString(",")}")
        DebugPrinter.print("New user Tokens_Android: ${returnPair.second.joinToString(",")}")

        return returnPair
    }

    /**
     * Same flow as getServerStartTokens, keyed on the SERVER_SHUTDOWN code.
     */
    fun getServerStopTokens(): Pair<List<String>, List<String>> {
        val returnPair = Pair(ArrayList<String>(), ArrayList<String>())

        transaction {
            PushNotificationBooleanSettings.leftJoin(Users)
                .select { type eq PushNotificationType.SERVER_SHUTDOWN.code }
                .map { dataRow -> dataRow[userId] }
                .forEach { userId ->
                    val user = Users.getUserBy(userId)

                    user?.pushTokenIOS?.let { pushToken -> returnPair.first.add(pushToken) }
                    user?.pushToken?.let { pushToken -> returnPair.second.add(pushToken) }
                }
        }

        DebugPrinter.print("Server stop Tokens_iOS: ${returnPair.first.joinToString(",")}")
        DebugPrinter.print("Server stop Tokens_Android: ${returnPair.second.joinToString(",")}")
        return returnPair
    }

    fun isEnabledFor(type: PushNotificationType, userId: Int): Boolean {
        return transaction {
            // Takes the first matching row's flag; with no row the elvis falls back to false, so a
            // user who never stored this setting counts as disabled.
            PushNotificationBooleanSettings.select { PushNotificationBooleanSettings.userId eq userId and PushNotificationBooleanSettings.type.eq(type.code) }.map { dataRow -> dataRow[isEnabled] }.firstOrNull() ?: false
        }
    }

    fun setSetting(isEnabled: Boolean, type: PushNotificationType, username: String) {
        // An unknown username returns silently here, before the type check, so nothing is logged
        // for it.
        val userId = Users.getIdOf(username) ?: return

        // Only types whose isBoolean() is true are stored in this table; any other type is logged
        // and nothing is written.
        if (type.isBoolean().not()) {
            DebugPrinter.print("Trying to set a pushNotification setting that is user specific as an boolean setting")
            return
        }

        // The statement object gets the resolved id, the type and the flag, and runs inside this
        // transaction.
        transaction(statement = PushNotificationBooleanSettingsSetSettingInlinedLetLambda1(userId, type, isEnabled))
    }
}
