/*
 * Maps each incoming opcode byte to the handler that will process it, for one connection.
 * decideFor converts the byte through ExternalOpCode.In.from and picks a handler in
 * knownOpCodeHandler. When that yields null it falls back to a builder with a NullWriter and a
 * NullReader. Opcodes that need only a reader or only a writer get a TCPMessageHandlerBuilder, and
 * the rest get a dedicated handler class. The mutable username is read each time a handler is
 * built, so it must be assigned before user-specific opcodes are decided.
 */
package tcp.messageDecider

import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.protocols.TCPMessageHandlerDecider
import tcp.tcpMessageHandler.AllPlayerHandler
import tcp.tcpMessageHandler.AuthenticationStatusHandler
import tcp.tcpMessageHandler.ConsoleCommandHandler
import tcp.tcpMessageHandler.EventsBeforeDateHandler
import tcp.tcpMessageHandler.IsAdminHandler
import tcp.tcpMessageHandler.NumberOfOnlinePlayersHandler
import tcp.tcpMessageHandler.RequestOnlyMojangUsersForChatHandler
import tcp.tcpMessageHandler.SetOnlyMojangUsersForChatHandler
import tcp.tcpMessageHandler.administration.ConsoleLinesHandler
import tcp.tcpMessageHandler.administration.RequestAppClipsIsEnableHandler
import tcp.tcpMessageHandler.charts.ChartOnlinePlayersPerDayHandler
import tcp.tcpMessageHandler.conversation.AllConversationsHandler
import tcp.tcpMessageHandler.conversation.MessagesForConversationHandler
import tcp.tcpMessageHandler.pushNotification.RequestPushNotificationSettingHandler
import tcp.tcpMessageHandler.pushNotification.SetPushNotificationHandler
import tcp.tcpMessageReader.AuthenticationReader
import tcp.tcpMessageReader.DeleteConversationReader
import tcp.tcpMessageReader.MineConnectMessageReader
import tcp.tcpMessageReader.NewChatMessageReader
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageReader.PrivateKeyReader
import tcp.tcpMessageReader.PushNotificationTokenAndroidReader
import tcp.tcpMessageReader.PushNotificationTokenReader
import tcp.tcpMessageReader.administration.IsAppClipsEnabledReader
import tcp.tcpMessageWriter.HandshakeWriter
import tcp.tcpMessageWriter.NullWriter
import tcp.tcpMessageWriter.PublicKeySender

/**
 * protocolVersion is used only by the HandshakeWriter built for the HANDSHAKE opcode.
 */
class ExternMessageHandleDecider(private val protocolVersion: ByteArray):
    TCPMessageHandlerDecider {
    /**
     * Starts empty, so a handler built before this is assigned receives "" as its username.
     * Reassigning it later does not change the string already passed to handlers built earlier.
     */
    override var username = ""
    override fun decideFor(opcode: Byte): TCPMessageHandler {
        // The elvis operator catches the null that knownOpCodeHandler returns when the byte does
        // not convert to an opcode. The fallback it uses passes supportsEncryption = true.
        return knownOpCodeHandler(opcode) ?: unknownOpCodeHandler()
    }

    // Fallback for opcodes that don't map to any known ExternalOpCode.In
    private fun unknownOpCodeHandler() = TCPMessageHandlerBuilder(
        writer = NullWriter(),
        reader = NullReader(),
        supportsEncryption = true)

    /**
     * Builds a new handler on every call, so no reader or writer instance is shared between
     * messages. Builder cases pair a NullWriter with a real reader for opcodes that only consume
     * input. HANDSHAKE and PUBLIC_KEY_REQUEST instead pair a real writer with a NullReader.
     */
    private fun knownOpCodeHandler(opcode: Byte): TCPMessageHandler?  {
        return when(ExternalOpCode.In.from(opcode)) {
            ExternalOpCode.In.HANDSHAKE -> TCPMessageHandlerBuilder(writer = HandshakeWriter(protocolVersion) ,reader = NullReader(),supportsEncryption = true)
            ExternalOpCode.In.AUTHENTICATE -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = AuthenticationReader(),supportsEncryption = true)
            ExternalOpCode.In.AUTHENTICATION_STATUS -> AuthenticationStatusHandler(username)
            ExternalOpCode.In.ALL_CONVERSATIONS -> AllConversationsHandler(username = username)
            ExternalOpCode.In.MESSAGES_FOR_CONVERSATION -> MessagesForConversationHandler(username)
            ExternalOpCode.In.EVENTS_BEFORE_DATE -> EventsBeforeDateHandler()
            ExternalOpCode.In.CONSOLE_COMMAND -> ConsoleCommandHandler(username = username)
            ExternalOpCode.In.MINECONNECT_MESSAGE -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = MineConnectMessageReader(),supportsEncryption = true)
            ExternalOpCode.In.NUMBER_OF_ONLINE_PLAYERS -> NumberOfOnlinePlayersHandler()
            ExternalOpCode.In.PUSH_NOTIFICATION_SETTING_REQUEST -> RequestPushNotificationSettingHandler(username)
            ExternalOpCode.In.SET_PUSH_NOTIFICATION -> SetPushNotificationHandler(username)
            ExternalOpCode.In.PUSH_TOKEN_IOS -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = PushNotificationTokenReader(username),supportsEncryption = true)
            ExternalOpCode.In.PUSH_TOKEN_ANDROID -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = PushNotificationTokenAndroidReader(username),supportsEncryption = true)
            ExternalOpCode.In.IS_ADMIN -> IsAdminHandler()
            ExternalOpCode.In.IS_ONLY_MOJANG_FOR_CHAT_ENABLED -> RequestOnlyMojangUsersForChatHandler()
            ExternalOpCode.In.DELETE_CONVERSATION -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = DeleteConversationReader(username),supportsEncryption = true)
            ExternalOpCode.In.SET_ONLY_MOJANG_FOR_CHAT -> SetOnlyMojangUsersForChatHandler()
            ExternalOpCode.In.ALL_PLAYER_REQUEST -> AllPlayerHandler()
            // PUBLIC_KEY_REQUEST, PRIVATE_KEY and NEW_CHAT_MESSAGE build with supportsEncryption =
            // false, as does the else branch. Every other builder case passes true.
            ExternalOpCode.In.PUBLIC_KEY_REQUEST -> TCPMessageHandlerBuilder(writer = PublicKeySender() ,reader = NullReader(), supportsEncryption = false)
            ExternalOpCode.In.PRIVATE_KEY -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = PrivateKeyReader(), supportsEncryption = false)
            ExternalOpCode.In.NEW_CHAT_MESSAGE -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = NewChatMessageReader(username), supportsEncryption = false)
            ExternalOpCode.In.CONSOLE_LINES_WITH_OFFSET -> ConsoleLinesHandler(username = username)
            ExternalOpCode.In.CHART_DATA_ONLINE_PLAYERS_PER_DAY -> ChartOnlinePlayersPerDayHandler()
            ExternalOpCode.In.APPCLIPS_IS_ENABLE_REQUEST -> RequestAppClipsIsEnableHandler()
            ExternalOpCode.In.SET_APPCLIPS_ENABLE -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = IsAppClipsEnabledReader(), supportsEncryption = true)
            // When from() yields null, this returns null, so decideFor supplies the handler rather
            // than the else branch. The else branch differs from that fallback only in passing
            // supportsEncryption = false.
            null -> null
            else -> TCPMessageHandlerBuilder(writer = NullWriter() ,reader = NullReader(), supportsEncryption = false)
        }
    }


}
