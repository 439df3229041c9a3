/*
 * DAO entity for one Messages row, exposing the sender, optional recipient, text and creation time
 * as properties.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class Message(id: EntityID<Int>):IntEntity(id){
    var userIdFrom by Messages.userIdFrom
    var userIdTo by Messages.userIdTo
    var message by Messages.message
    var creationDate by Messages.creationDate

    companion object: IntEntityClass<Message>(Messages)
}
