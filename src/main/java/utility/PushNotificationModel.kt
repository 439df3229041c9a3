/*
 * Holds push settings keyed by byte codes: boolean flags and lists of user settings.
 */
package utility

class PushNotificationModel(
    var boolSettings: MutableMap<Byte,Boolean>,
    var userSettings: MutableMap<Byte, ArrayList<PushUserSettingServer>>
)
