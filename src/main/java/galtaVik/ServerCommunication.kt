/*
 * Turns game activity into MineConnect records and notifications. Each method resolves a player
 * name to a user id through Users, stores the event or message, queues the matching writer on
 * MineConnectServer.publicSocket and then sends a push notification. When a needed name has no
 * user id, nothing is stored or sent. Logins are different: they create the user first, and both
 * logins and logouts record online time before the lookup.
 */
package galtaVik

import database.models.Conversations
import database.models.Events
import database.models.Messages
import database.models.Users
import database.models.UserOnlineTimes

import unnamed.DebugPrinter
import unnamed.MineConnectServer

import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageWriter.ConversationWithMessagesWriter
import tcp.tcpMessageWriter.NewEventWriter
import tcp.tcpMessageWriter.PlayerInfoWriter

import utility.PushNotificationManager
import utility.RandomString

class ServerCommunication {
    companion object {
        fun setAuthTokenForUser(username: String): String {
            // The token is returned even when no user has this name, and in that case it is stored
            // nowhere.
            val token = RandomString(4).nextString()
            val user = Users.getUserBy(username)
            if (user != null) {
                user.setMCAuthToken(token)
            }
            return token
        }

        fun addDeathEvent(eventName: String, deathMessage: String, playerName: String) {
            // A player without a user id gets no death event, broadcast or push.
            val id = Users.getIdOf(playerName)
            if (id != null) {
                val eventId = Events.add(eventName, deathMessage, id)
                // If the stored event cannot be turned into a string, an empty payload is still
                // queued.
                MineConnectServer.publicSocket?.enqueue(
                    TCPMessageHandlerBuilder(
                        NewEventWriter(Events.getStringToSendFrom(eventId) ?: ""),
                        NullReader(), true
                    )
                )
                PushNotificationManager.sendDeathEvent(id, deathMessage)
            }
        }

        fun addLoginEvent(eventName: String, joinMessage: String, playerName: String) {
            // A first login creates the user before anything else, so the id lookup below succeeds
            // and the new-user push goes out before the join notification.
            if (Users.getIdOf(playerName) == null) {
                Users.create(playerName)
                val id = Users.getIdOf(playerName)
                if (id != null) {
                    PushNotificationManager.sendNewUserEvent(id, joinMessage, playerName)
                }
            }
            // Online time is recorded by name, before the id lookup and whatever its result.
            UserOnlineTimes.addLogin(playerName)
            val id = Users.getIdOf(playerName)
            if (id != null) {
                Users.getUserBy(id)?.joined()
                val eventId = Events.add(eventName, joinMessage, id)
                MineConnectServer.publicSocket?.enqueue(
                    TCPMessageHandlerBuilder(
                        NewEventWriter(Events.getStringToSendFrom(eventId) ?: ""),
                        NullReader(), true
                    )
                )
                // The event and then the player's info are queued for the same id, after joined()
                // has run on the user.
                MineConnectServer.publicSocket?.enqueue(
                    TCPMessageHandlerBuilder(PlayerInfoWriter(id),
                        NullReader(), true)
                )
                PushNotificationManager.sendJoinNotification(id, joinMessage)
            }

        }

        fun addLogoutEvent(eventName: String, leaveMessage: String, playerName: String) {
            // The logout time is recorded even when the name has no user id, because it runs
            // before the lookup.
            UserOnlineTimes.addLogout(playerName)
            val id = Users.getIdOf(playerName)
            if (id != null) {
                Users.getUserBy(id)?.disconnected()
                val eventId = Events.add(eventName, leaveMessage, id)
                MineConnectServer.publicSocket?.enqueue(
                    TCPMessageHandlerBuilder(
                        NewEventWriter(Events.getStringToSendFrom(eventId) ?: ""),
                        NullReader(), true
                    )
                )
                MineConnectServer.publicSocket?.enqueue(
                    TCPMessageHandlerBuilder(PlayerInfoWriter(id),
                        NullReader(), true)
                )
                PushNotificationManager.sendLeaveEvent(id, leaveMessage)
            }
        }

        fun addGlobalMessage(playerFromName: String, message: String) {
            val playerFromId = Users.getIdOf(playerFromName)
            if (playerFromId != null) {
                // A null recipient marks the message as global; the conversation it lands in is
                // loaded again so that the writer can send it together with its messages.
                val id = Messages.add(playerFromId, null, message)
                val conversationId = Conversations.writeToConversation(id, playerFromId, null)
                val conversations = Conversations.getConversationWithMessages(conversationId, 1, 0)
                DebugPrinter.print("ADD GLOBAL MESSAGE CALL")
                // Queued with no recipient or sender name, unlike private chat, which passes both.
                MineConnectServer.publicSocket?.enqueue(
                    TCPMessageHandlerBuilder(ConversationWithMessagesWriter(conversations), NullReader(), true),
                    null,
                    null
                )
                PushNotificationManager.sendChatEvent(playerFromId, playerFromName, message)
            }
        }

        fun writePrivateChat(
            message: String,
            playerNameFrom: String,
            playerNameTo: String,
            shouldSendPush: Boolean
        ) {
            // Both sender and recipient must already be users; otherwise the message is dropped
            // without being stored or sent.
            val playerFromId = Users.getIdOf(playerNameFrom)
            if (playerFromId != null) {
                val playerToId = Users.getIdOf(playerNameTo)
                if (playerToId != null) {
                    DebugPrinter.print("writePrivateChat MESSAGE CALL")
                    val id = Messages.add(playerFromId, playerToId, message)
                    val conversationId = Conversations.writeToConversation(id, playerFromId, playerToId)
                    val conversations = Conversations.getConversationWithMessages(conversationId, 1, 0)
                    // Passes the recipient first and then the sender as the two extra enqueue
                    // arguments.
                    MineConnectServer.publicSocket?.enqueue(
                        TCPMessageHandlerBuilder(ConversationWithMessagesWriter(conversations), NullReader(), true),
                        playerNameTo,
                        playerNameFrom
                    )
                    // The flag controls only the push; the message is stored and queued either
                    // way.
                    if (shouldSendPush) {
                        PushNotificationManager.sendPrivateChatEvent(playerToId, playerFromId, playerNameFrom, message)
                    }
                }
            }
        }
    }
}
