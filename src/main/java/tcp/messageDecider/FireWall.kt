/*
 * Decides, per opcode, whether the given user may send it, and closes the input stream when the
 * user may not. Permissions come from three nested opcode lists: appClipsRole; defaultUserRole,
 * which adds appClipsRole; and mojangAuthenticatedRole, which adds defaultUserRole.
 * isAllowedToSend chooses the list from who the user is. It checks server operators first, then
 * the app_clips account, then the user's chat permission as returned by Users.
 */
package tcp.messageDecider

import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import database.models.Users
import java.io.InputStream
import java.util.logging.Level
import org.bukkit.Bukkit
import tcp.opCode.ExternalOpCode
import unnamed.MineConnectServer

/**
 * inputStream may be null, in which case a refusal only logs the warning and returns false.
 */
class FireWall(private val username:String, private val inputStream: InputStream?) {
    private val appClipsRole = arrayListOf(
        ExternalOpCode.In.CHART_DATA_ONLINE_PLAYERS_PER_DAY.code,
        ExternalOpCode.In.ALL_PLAYER_REQUEST.code,
        ExternalOpCode.In.AUTHENTICATE.code,
        ExternalOpCode.In.EVENTS_BEFORE_DATE.code,
        ExternalOpCode.In.HANDSHAKE.code,
        ExternalOpCode.In.PRIVATE_KEY.code,
        ExternalOpCode.In.NUMBER_OF_ONLINE_PLAYERS.code
    )
    private val defaultUserRole = arrayListOf(
        ExternalOpCode.In.CHART_DATA_ONLINE_PLAYERS_PER_DAY.code,
        ExternalOpCode.In.DELETE_CONVERSATION.code,
        ExternalOpCode.In.PUSH_TOKEN_ANDROID.code,
        ExternalOpCode.In.MESSAGES_FOR_CONVERSATION.code,
        ExternalOpCode.In.AUTH_TOKEN.code,
        ExternalOpCode.In.PUSH_TOKEN_IOS.code,
        ExternalOpCode.In.ALL_CONVERSATIONS.code,
        ExternalOpCode.In.IS_ADMIN.code,
        ExternalOpCode.In.IS_ONLY_MOJANG_FOR_CHAT_ENABLED.code,
        ExternalOpCode.In.AUTHENTICATION_STATUS.code,
        ExternalOpCode.In.PUSH_NOTIFICATION_SETTING_REQUEST.code,
        ExternalOpCode.In.SET_PUSH_NOTIFICATION.code,
    ).plus(appClipsRole)
    /**
     * Users allowed to write to chat get the chat message opcode on top of every opcode in
     * defaultUserRole.
     */
    private val mojangAuthenticatedRole = arrayListOf(
        ExternalOpCode.In.NEW_CHAT_MESSAGE.code,
        ExternalOpCode.In.NEW_CHAT_MESSAGE.code
    ).plus(defaultUserRole)

    fun isAllowedToSend(opCode: Byte): Boolean {
        // A server operator whose name matches username may send any opcode, without the role
        // lists or settings being consulted.
        return if (Bukkit.getServer(). operators.firstOrNull{ it.name == username } != null) true
                else if ( username == "app_clips" ) {
                    // The app_clips account needs both a listed opcode and the
                    // IS_ALL_CLIPS_ALLOWED setting. For example, HANDSHAKE is refused while that
                    // setting is disabled, even though it appears in appClipsRole.
                    if (appClipsRole.contains(opCode) && MineConnectSettings.isEnabled(type = MineConnectSettingType.IS_ALL_CLIPS_ALLOWED)) true
                    else {
                        MineConnectServer.logger.log(Level.WARNING, "$username tried to send an message with opCode $opCode. $username is not allowed to send this opCode. Connection terminated.")
                        inputStream?.close()
                        false
                    }
                }
                else if ( (Users.getUserBy(username))?.isAllowedToWriteToChat()?.not() == true ) {
                    if ( defaultUserRole.contains(opCode)) true
                    else {
                        MineConnectServer.logger.log(Level.WARNING, "$username tried to send an message with opCode $opCode. $username is not allowed to send this opCode. Connection terminated.")
                        inputStream?.close()
                        false
                    }
                }
                else if ( (Users.getUserBy(username))?.isAllowedToWriteToChat() == true ) {
                    if ( mojangAuthenticatedRole.contains(opCode) ) true
                    else {
                        MineConnectServer.logger.log(Level.WARNING,"$username tried to send an message with opCode $opCode. $username is not allowed to send this opCode. Connection terminated.")
                        inputStream?.close()
                        false
                    }
                }
                else {
                    MineConnectServer.logger.log(Level.WARNING,"$username tried to send an message with opCode $opCode. $username is not allowed to send this opCode. Connection terminated.")
                    // Every refusal path logs the same warning and closes the stream before
                    // returning false.
                    inputStream?.close()
                    false
                }
    }
}
