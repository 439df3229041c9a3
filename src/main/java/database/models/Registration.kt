/*
 * Maps one row of the Registrations table as an Exposed DAO entity; each property reads and writes
 * its column through delegation.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class Registration(id: EntityID<Int>) : IntEntity(id) {
    /**
     * The companion binds this class to Registrations, so finders and new() create Registration
     * objects from its rows.
     */
    companion object : IntEntityClass<Registration>(Registrations)

    var username by Registrations.username
    var authToken by Registrations.authToken
    var pushToken by Registrations.pushToken
    var pushTokenIOS by Registrations.pushTokenIOS
    var timestamp by Registrations.timestamp

    override fun toString(): String {
        return "Registration($username, $authToken, $pushToken, $pushTokenIOS, $timestamp)"
    }
}
