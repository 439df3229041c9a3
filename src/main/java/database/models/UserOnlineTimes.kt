/*
 * Records each user session as a row that stays open, with a null leftDate, until logout, and
 * counts the users online on each of the last seven days. Call addLogin before addLogout, because
 * addLogout only closes rows that are still open. Both methods do nothing when the username has no
 * id.
 */
package database.models

import java.util.Calendar

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.or
import org.jetbrains.exposed.sql.select
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update
import org.joda.time.DateTime

/**
 * Represents the online times of users. Used for the online user stats.
 */
object UserOnlineTimes : IntIdTable("user_online_time") {
    val userId: Column<Int> = integer("user_id").references(Users.id)
    val joinDate: Column<Long> = long("join_date")
    /**
     * Null means the session is still open, which both addLogout and the chart query rely on.
     */
    var leftDate: Column<Long?> = long("left_date").nullable()

    /**
     * Adds a new login record of given [username] to the database to be used by online user stats.
     */
    fun addLogin(username: String) {
        Users.getIdOf(username)?.let { userId ->
            transaction {
                UserOnlineTime.new {
                    this.userid = userId
                    this.joinDate = DateTime.now().millis
                }
            }
        }
    }

    /**
     * Sets the logout time of the open login records of given [username], to be used by online user stats.
     */
    fun addLogout(username: String) {
        Users.getIdOf(username)?.let { userId ->
            transaction {
                // Closes every open row of the user, so repeated logins without a logout all get
                // the same leftDate.
                UserOnlineTimes.update({ (UserOnlineTimes.userId eq userId) and leftDate.isNull() }) {
                    it[leftDate] = DateTime.now().millis
                }
            }
        }
    }

    fun getChartDataForNumberOfOnlinePlayersOnEachDayLastWeek(): ArrayList<ChartNumberOfPlayersOnDay> {
        val returnModelList = ArrayList<ChartNumberOfPlayersOnDay>()
        val lengthOfADay = 24 * 60 * 60 * 1000
        val listOfDays = listOf(0, 1, 2, 3, 4, 5, 6)
        listOfDays.forEach { numberOfDaysAgo ->
            val calendarStart: Calendar = Calendar.getInstance()
            calendarStart[Calendar.HOUR_OF_DAY] = 0
            calendarStart[Calendar.MINUTE] = 0
            calendarStart[Calendar.SECOND] = 0
            // Day 0 starts at today's local midnight and day 6 at midnight six days earlier; 6 ×
            // 86,400,000 = 518,400,000 still fits in an Int.
            val startTime = calendarStart.timeInMillis - numberOfDaysAgo * lengthOfADay
            val endTime = startTime + lengthOfADay
            val numberOfUsersOnDay = transaction {
                // A session counts for a day if it began before the day ends and is either still
                // open or ended at or after the day's start.
                UserOnlineTimes.select {
                    (UserOnlineTimes.joinDate less endTime) and
                            (UserOnlineTimes.leftDate.isNull() or (UserOnlineTimes.leftDate greaterEq startTime))
                }.groupBy(UserOnlineTimes.userId).count()
            }
            // Entries run from today back to six days ago, each keyed by its start time in epoch
            // milliseconds.
            returnModelList.add(ChartNumberOfPlayersOnDay(startTime, numberOfUsersOnDay))
        }
        return returnModelList
    }

    class ChartNumberOfPlayersOnDay(val dateTime: Long, val numberOfUsers: Int)
}
