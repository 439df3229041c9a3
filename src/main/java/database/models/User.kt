/*
 * Maps a user row to an entity whose properties are delegated to the Users columns, and adds
 * methods that change that row. Most of these methods open their own transaction and run an UPDATE
 * filtered by this entity's id, rather than assigning the delegated properties. The chat check
 * combines a setting with the stored verified code.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update
import org.joda.time.DateTime
import utility.MojangVerifyStatus

/**
 * Database model for user
 */
class User(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<User>(Users)

    var username by Users.username
    var online by Users.online
    var lastJoin by Users.lastJoin
    var verified by Users.verified
    var authToken by Users.authToken

    var pushToken by Users.pushToken

    var pushTokenIOS by Users.pushTokenIOS

    fun joined() {
        transaction {
            Users.update({ Users.id eq this@User.id}) {
                // Stores the join time as epoch milliseconds, not as a date value.
                it[lastJoin] = DateTime.now().millis
                it[online] = true
            }
        }
    }

    fun disconnected() {
        transaction {
            Users.update({ Users.id eq this@User.id}) {
                it[online] = false
            }
        }
    }

    fun set(iosToken: String) {
        transaction {
            Users.update({ Users.id eq this@User.id}) {
                it[pushTokenIOS] = iosToken
            }
        }
    }

    fun setAndroid(token: String) {
        transaction {
            Users.update({ Users.id eq this@User.id}) {
                it[pushToken] = token
            }
        }
    }

    fun setMCAuthToken(authToken: String) {
        // Passes this entity and the token to a statement object; its where-clause selects this
        // user's id.
        transaction(statement = UserSetMCAuthTokenClosure(this, authToken))
    }

    fun isAllowedToWriteToChat(): Boolean {
        // With the setting off, every user may write; with it on, a verified value other than the
        // VERIFIED code allows writing only when it equals 1.
        return if (MineConnectSettings.isEnabled(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED) && verified != MojangVerifyStatus.VERIFIED.code.toInt()) {
            verified == 1
        }
        else true
    }
}
