/*
 * Payload for one push. It holds auth code, category, texts, token lists, version and optional
 * conversation data. Environment defaults to production.
 */
package utility

class PushNotificationRequest(
    val mcCode: String,
    val category: String,
    val header: String,
    val message: String?,
    val tokens: Pair<List<String>, List<String>>,
    val serverVersion: List<Int>,
    val conversationPartner: String?,
    val conversationId: Int?,
    val enviorment: Int = PushEnviorment.PRODUCTION
)
