/*
 * Maps each push kind to the integer code used in token lookups.
 */
package utility

enum class PushNotificationType(val code: Int) {
    JOIN(0),
    LEAVE(1),
    DEATH(2),
    GLOBAL_MESSAGE(3),
    PRIVATE_MESSAGE(4),
    SERVER_START(5),
    SERVER_SHUTDOWN(6),
    NEW_USER_JOINED(7);

    companion object {
        /**
         * Returns null for any code without a matching constant, for example 8.
         */
        fun from(value: Int) = values().firstOrNull { it.code == value }
    }

    /**
     * These three kinds are on/off switches rather than per-user settings.
     */
    fun isBoolean(): Boolean = this === SERVER_START || this === SERVER_SHUTDOWN || this === NEW_USER_JOINED

}
