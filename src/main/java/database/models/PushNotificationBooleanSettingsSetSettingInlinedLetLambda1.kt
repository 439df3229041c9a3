/*
 * Runs as a function inside an Exposed transaction and resets one boolean push-notification
 * setting for a single user and type. The delete always runs before the optional insert, so a
 * disabled setting ends up with no row at all.
 */
package database.models

import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import utility.PushNotificationType

// Replaces the stored setting for this user and type; a row is written only when enabled.
internal class PushNotificationBooleanSettingsSetSettingInlinedLetLambda1(
    private val userId: Int,
    private val type: PushNotificationType,
    private val isEnabled: Boolean
) : Function1<Transaction, Unit> {

    /**
     * The transaction argument goes unused; the Exposed calls below use the transaction that is
     * current when this is invoked.
     */
    override fun invoke(transaction: Transaction) {
        PushNotificationBooleanSettings.deleteWhere {
            PushNotificationBooleanSettings.userId eq userId and
                    (PushNotificationBooleanSettings.type eq type.code)
        }

        if (isEnabled) {
            PushNotificationBooleanSettings.insert {
                it[PushNotificationBooleanSettings.userId] = this@PushNotificationBooleanSettingsSetSettingInlinedLetLambda1.userId
                // The type is stored by its code, the same value the delete matches on.
                it[PushNotificationBooleanSettings.type] = this@PushNotificationBooleanSettingsSetSettingInlinedLetLambda1.type.code
                it[PushNotificationBooleanSettings.isEnabled] = this@PushNotificationBooleanSettingsSetSettingInlinedLetLambda1.isEnabled
            }
        }
    }
}
