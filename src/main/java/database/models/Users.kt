/*
 * Defines the user table with the Exposed library, along with queries over it. Lookups, counts and
 * updates go through the User entity, and most of them run inside their own transaction. Two of
 * the counts run raw SQL against the table named user and read the first column of the first row.
 * create checks for an existing name before it inserts, and getStringToSendFrom builds a
 * comma-joined record from getUserBy.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.transactions.transaction
import utility.MojangVerifyStatus
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset

object Users : IntIdTable(name = "user") {
    val username = varchar("username",  length = 100).uniqueIndex()
    var online = bool("online").default(false)
    var lastJoin = long("lastJoin").nullable()
    val verified = integer("verified").default(0)
    val authToken = text("authToken").nullable()
    val pushToken = text("pushToken").nullable()
    val pushTokenIOS = text("pushTokenIOS").nullable()

    fun onlineCount(): Int = transaction {

        // The handler reads column 1 of the first row; an empty result set or a null from exec
        // both give 0.
        return@transaction exec("select count(id) from user where online = true") {
            if(it.next()) {
                it.getInt(1)
            }else {
                0
            }
        } ?: 0
    }

    /**
     * Setting both push tokens throws; a username that already exists is skipped silently, and the
     * lookup and the insert run in separate transactions.
     */
    fun create(username: String, authToken: String? = null, pushToken: String? = null, pushTokenIOS: String? = null) {
        if(pushToken != null && pushTokenIOS != null) {
            throw IllegalArgumentException("Only Android or iOS pushToken should be set!")
        }

        if(getUserBy(username) == null) {
            transaction {
                User.new {
                    this.username = username
                    this.authToken = authToken
                    this.pushToken = pushToken
                    this.pushTokenIOS = pushTokenIOS
                }
            }
        }
    }

    fun numberOfOnlinePlayers(): Int = transaction {
        User.find { Users.online eq true }.count().toInt()
    }

    fun numberOfPlayersJoinedLastWeek(): Int = transaction {

        // The cutoff is midnight UTC seven days before today, multiplied by 1000 so it is compared
        // against lastJoin as milliseconds.
        val date = LocalDate.now() - Period.ofWeeks(1)
        val dateTimestamp = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000
        return@transaction exec("select count(id) from user where lastJoin > $dateTimestamp") {
            if(it.next()) {
                it.getInt(1)
            }else {
                0
            }
        } ?: 0
    }

    fun setAllOffline() {
        transaction {
            // Every row is loaded and each entity's flag is changed; Exposed writes the changes
            // when the transaction commits.
            User.all().forEach {
                it.online = false
            }
        }
    }

    fun getUsersSortedByLastOnlineDate(): ArrayList<User> {
        val users = transaction {
            // Users with no lastJoin sort as 0, so they come first, followed by the oldest joins.
            User.all().sortedBy {
                it.lastJoin ?: 0
            }
        }

        val returnList = ArrayList<User>()
        users.forEach {
            returnList.add(it)
        }

        return returnList
    }

    fun exists(username: String): Boolean = transaction {
        User.find { Users.username eq username }.count() >= 1
    }

    fun setVerificationStatus(username: String, isVerified: MojangVerifyStatus) {
        transaction {
            // If the username is unknown, nothing is updated and no error is raised.
            User.find { Users.username eq username }.firstOrNull()?.apply {
                verified = isVerified.code.toInt()
            }
        }
    }

    fun search(usernameFragment: String): List<String>? = transaction {
        // The fragment is wrapped in % for a substring match, so any % or _ inside it also act as
        // wildcards.
        User.find { Users.username like "%$usernameFragment%" }
                .sortedBy { it.username }
                .map { it.username }
    }

    fun getIdOf(username: String): Int? = transaction {
        val user = User.find { Users.username eq username }.firstOrNull()

        if(user == null) {
            return@transaction null
        }

        return@transaction user.id.value
    }

    fun getUserBy(id: Int): User? = transaction {
        return@transaction User.findById(id)
    }

    fun getUserBy(name: String): User? = transaction {
        return@transaction User.find { Users.username eq name }.firstOrNull()
    }

    fun getVerifiedStatusFor(name: String): MojangVerifyStatus? {
        val code = transaction {
            return@transaction User.find { Users.username eq name }.firstOrNull()?.verified
        }

        // A missing user and a null verified value both map to code 0 before the lookup.
        return MojangVerifyStatus.from((code ?: 0).toByte())
    }

    fun getStringToSendFrom(userId: Int): String? {
        val user = getUserBy(userId)

        if(user != null) {
            // The format is username,lastJoin,online; an unset lastJoin prints as null.
            return "${user.username},${user.lastJoin},${user.online}"
        }else {
            return null
        }
    }
}
