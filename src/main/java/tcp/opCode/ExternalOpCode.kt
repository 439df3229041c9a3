/*
 * Maps opcode bytes on the wire to named message kinds: In holds codes for requests the server
 * receives, Out for replies and pushes it sends. Both enums resolve a byte with a linear search
 * that yields null for an unknown code, so callers must handle null. The same number can mean
 * different things in each direction; 99 is PUBLIC_KEY_REQUEST in In but CONSOLE_LINE in Out, so
 * the direction decides how a code is read.
 */
package tcp.opCode

class ExternalOpCode {


    enum class In(val code: Byte){

        HANDSHAKE(0),
        AUTHENTICATE(1),
        AUTHENTICATION_STATUS(2),

        CONSOLE_COMMAND(3),
        NEW_CHAT_MESSAGE(4),
        ALL_CONVERSATIONS(5),
        EVENTS_BEFORE_DATE(6),

        MINECONNECT_MESSAGE(7),

        NUMBER_OF_ONLINE_PLAYERS(8),
        PUSH_NOTIFICATION_SETTING_REQUEST(9),
        SET_PUSH_NOTIFICATION(10),
        PUSH_TOKEN_IOS(11),
        MESSAGES_FOR_CONVERSATION(12),
        IS_ADMIN(13),
        IS_ONLY_MOJANG_FOR_CHAT_ENABLED(14),
        SET_ONLY_MOJANG_FOR_CHAT(15),
        ALL_PLAYER_REQUEST(16),
        DELETE_CONVERSATION(17),
        PUSH_TOKEN_ANDROID(18),
        CONSOLE_LINES_WITH_OFFSET(19),
        CHART_DATA_ONLINE_PLAYERS_PER_DAY(20),
        APPCLIPS_IS_ENABLE_REQUEST(21),
        SET_APPCLIPS_ENABLE(22),

        AUTH_TOKEN(97),
        PRIVATE_KEY(98),
        PUBLIC_KEY_REQUEST(99)
        ;

        companion object {
            /**
             * Scans every constant and returns the first whose code equals value, for example 23
             * gives null because no In constant uses it.
             */
            fun from(value: Byte): In? = In.values().firstOrNull{ it.code == value }
        }
    }

    enum class Out(val code: Byte){
        /**
         * Every Out code lies between 99 and 127, inside the signed Byte range, so the constructor
         * arguments need no conversion.
         */
        CONSOLE_LINE(99),
        HANDSHAKE_REPLY(100),
        AUTHENTICATION_STATUS_REPLY(102),
        NEW_CHAT_MESSAGE_REPLY(103),
        CONSOLE_COMMAND_REPLY(104),
        NEW_EVENT_REPLY(105),

        NUMBER_OF_ONLINE_PLAYERS_CHANGED(106),
        PUSH_NOTIFICATION_SETTING_REPLY(107),
        PUSH_NOTIFICATION_SET_CONFIRMATION(108),
        IS_ADMIN_REPLY(109),
        IS_ONLY_MOJANG_FOR_CHAT_ENABLED_REPLY(110),
        SET_ONLY_MOJANG_FOR_CHAT_REPLY(111),
        PLAYER_INFO_REPLY(112),
        ALL_CONVERSATIONS_REPLY(113),
        CONVERSATION_WITH_MESSAGES(114),
        CHART_DATA_ONLINE_PLAYERS_PER_DAY(115),
        IS_APP_CLIPS_ENABLED_REPLY(116),

        SET_LONG_AUTH_TOKEN(124),
        AUTH_TOKEN_REPLY(125),
        ENCRYPTED_CONNECTION_ESTABLISHED(126),
        PUBLIC_KEY_REPLY(127);

        companion object {
            /**
             * Same linear lookup as In.from; a byte such as 101, which no constant uses, gives
             * null.
             */
            fun from(value: Byte): Out? = Out.values().firstOrNull{ it.code == value }
        }
    }
}
