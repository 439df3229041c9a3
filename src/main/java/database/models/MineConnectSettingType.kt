/*
 * Setting kinds, each paired with a fixed integer code.
 */
package database.models

enum class MineConnectSettingType(val code:Int) {
    IS_CHAT_JUST_FOR_MOJANG_VERIFIED(0),
    IS_ALL_CLIPS_ALLOWED(1)
}
