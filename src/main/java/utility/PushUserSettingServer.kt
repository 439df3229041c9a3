/*
 * Mutable holder that pairs a username with an enabled flag.
 */
package utility

class PushUserSettingServer(
    var username: String,
    var isEnabled: Boolean){
}
