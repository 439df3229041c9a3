/*
 * Sends push notifications for server and player events by building one PushNotificationRequest
 * per event and enqueueing it as a PushRequest. Each sender first gets a pair of token lists,
 * either per user and type from PushNotificationSettings or from the boolean-setting queries in
 * PushNotificationBooleanSettings. The event senders stop quietly when both lists are empty. Every
 * request carries the same auth code and the server's external version converted to integers. The
 * category string and the optional conversation fields tell event, chat and lifecycle pushes
 * apart.
 */
package utility

import database.models.Conversations
import database.models.PushNotificationBooleanSettings
import database.models.PushNotificationSettings
import io.PushRequest
import unnamed.DebugPrinter
import unnamed.MineConnectServer
import unnamed.MineConnectServerPlugin

class PushNotificationManager {
    companion object{
        /**
         * Passed as the mcCode of every request built in this object.
         */
        private val firstVersionAuthCode = "YOUR_FIRST_VERSION_AUTH_CODE"

        /**
         * The welcome line built from the username becomes the message body, while the caller's
         * text becomes the header.
         */
        fun sendNewUserEvent(userId: Int, text: String, username: String){
            val tokens = PushNotificationBooleanSettings.getNewUserTokens()
            // Nothing is enqueued unless at least one of the two token lists has an entry.
            if(tokens.first.size > 0 || tokens.second.size > 0){
                val message = "$username is here for the first time. Welcome! :)"
                // Each component of the external version is converted with toInt, so a component
                // that cannot be converted fails the whole send.
                val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
                val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "joinEvent", text, message, tokens, serverVersion, "", null)
                PushRequest(pushRequest = notificationRequest).enqueue()
            }
        }

        fun sendJoinNotification(userId: Int, text: String){
            // A null first argument requests tokens for an event caused by userId rather than for
            // a specific recipient; JOIN.code selects the join setting.
            val tokens = PushNotificationSettings.getPushTokensFor(null, userId, PushNotificationType.JOIN.code)
            if(tokens.first.size > 0 || tokens.second.size > 0){
                val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
                // Join pushes pass an empty conversation partner, whereas leave and death pass
                // null.
                val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "joinEvent", text, null, tokens, serverVersion, "", null)
                PushRequest(pushRequest = notificationRequest).enqueue()
            }
        }

        fun sendLeaveEvent(userId: Int, text: String){
            val tokens = PushNotificationSettings.getPushTokensFor(null, userId, PushNotificationType.LEAVE.code)
            if(tokens.first.size > 0 || tokens.second.size > 0){
                val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
                val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "leaveEvent", text, null, tokens, serverVersion, null, null)
                PushRequest(pushRequest = notificationRequest).enqueue()
            }
        }

        fun sendDeathEvent(userId: Int, text: String){
            val tokens = PushNotificationSettings.getPushTokensFor(null, userId, PushNotificationType.DEATH.code)
            if(tokens.first.size > 0 || tokens.second.size > 0){
                val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
                val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "deathEvent", text, null, tokens, serverVersion, null, null)
                PushRequest(pushRequest = notificationRequest).enqueue()
            }
        }

        fun sendChatEvent(userId: Int, username: String, text: String){
            val tokens = PushNotificationSettings.getPushTokensFor(null, userId, PushNotificationType.GLOBAL_MESSAGE.code)
            if(tokens.first.size > 0 || tokens.second.size > 0){
                val header = "$username @ GlobalChat"
                val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
                // Global chat is marked by the partner name "Global Chat" and conversation id 0.
                val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "chatMessage", header, text, tokens, serverVersion, "Global Chat", 0)
                PushRequest(pushRequest = notificationRequest).enqueue()
            }
        }

        /**
         * toUserId is the recipient and userId the sender; only the recipient's tokens are
         * requested.
         */
        fun sendPrivateChatEvent(toUserId: Int, userId: Int, username: String, text: String){
            val tokens = PushNotificationSettings.getPushTokensFor(toUserId, userId, PushNotificationType.PRIVATE_MESSAGE.code)
            // The conversation lookup and the debug print run before the token check, so they
            // happen even when no push is sent.
            val conversationId = Conversations.getIdOfConversationBetween(toUserId, userId)
            DebugPrinter.print("Sending push with conversationId: $conversationId")
            if(tokens.first.size > 0 || tokens.second.size > 0){
                val header = "Private message from $username."
                val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
                // The sender's username serves as the conversation partner, so the pushed message
                // can be tied to the conversation.
                val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "chatMessage", header, text, tokens, serverVersion, username, conversationId)
                PushRequest(pushRequest = notificationRequest).enqueue()
            }
        }

        /**
         * Unlike the event senders, this has no emptiness check: the request is enqueued even when
         * both token lists are empty.
         */
        fun sendServerStartPushNotifications(){
            val tokens = PushNotificationBooleanSettings.getServerStartTokens()
            // Falls back to "The server started!" when the plugin instance or its server is null.
            val header = "${MineConnectServerPlugin.shared?.server?.name ?: "The server"} started!"
            val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
            val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "serverStart", header, "", tokens, serverVersion, null, null)
            PushRequest(pushRequest = notificationRequest).enqueue()
        }

        fun sendServerStopPushNotifications(){
            val tokens = PushNotificationBooleanSettings.getServerStopTokens()
            val header = "${MineConnectServerPlugin.shared?.server?.name ?: "The server"} is shutting down!"
            val serverVersion = MineConnectServer.externalVersion.map {it.toInt()}
            val notificationRequest = PushNotificationRequest(firstVersionAuthCode, "serverStop", header, "", tokens, serverVersion, null, null)
            PushRequest(pushRequest = notificationRequest).enqueue()
        }
    }
}
