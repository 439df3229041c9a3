package utility

class PushNotificationModel(
    var boolSettings: Map<Byte,Boolean>,
    var userSettings: Map<Byte, ArrayList<PushUserSettingServer>>
)
