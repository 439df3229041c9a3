/*
 * Runs a background loop that works through a queue of pending registrations and checks each
 * unverified user's auth token with an external validation call. A null validation response counts
 * as success. On success, the user row is created, or its push token is updated, and the status is
 * set to verified. Any other response sets an invalid-token status. Each processed entry is
 * deleted from the queue, and a push message goes out when the registration has a push token,
 * unless saving the user fails. The loop runs until the shared isRunning flag is cleared.
 */
package utility

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingException
import com.google.firebase.messaging.Message
import com.google.gson.Gson
import database.models.Registration
import database.models.Registrations
import database.models.Users
import io.Auth
import io.AuthRequest
import java.sql.SQLException
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update
import unnamed.DebugPrinter

class RegistrationChecker : Thread() {

    companion object {
        /**
         * Volatile so that a false written from another thread is seen by the loop, which checks
         * it only between iterations.
         */
        @Volatile
        var isRunning = true
    }

    override fun run() {

        while (isRunning) {

            // If next() returns null despite a positive count, continue retries at once without
            // sleeping.
            if (Registrations.count() > 0) {

                // Get the registration to process
                val registration = Registrations.next() ?: continue

                // If user is not verified yet
                if (Users.getVerifiedStatusFor(registration.username) != MojangVerifyStatus.VERIFIED) {

                    DebugPrinter.print("=== Start auth check for ${registration.username} ===")

                    // Validate auth token; a returned error means the token is invalid
                    val token = registration.authToken
                    val tokenJson = Gson().toJsonTree(AuthRequest(token))
                    val response = Auth.validate(tokenJson)
                    // A null result means the token validated; any non-null response is treated as
                    // a failure.
                    val isValid = (response == null)

                    if (isValid) {
                        authSucceeded(registration)
                    } else {
                        authFailed(registration)
                    }

                    // The user is already verified
                } else {
                    // Remove from queue
                    Registrations.delete(registration.username)
                }

                // There are no registrations to process
            } else {
                // With an empty queue the thread polls every 5000 ms, so clearing isRunning can
                // take up to that long to take effect.
                sleep(5000)
            }
        }

    }

    /**
     * The queue entry is deleted before the status is stored, so a failed token is never retried
     * from this entry.
     */
    private fun authFailed(registration: Registration) {
        DebugPrinter.print("Auth check failed")

        DebugPrinter.print("=========")

        val username = registration.username

        // Delete entry in registration queue
        Registrations.delete(username)

        // User verification failed, set status to failed
        Users.setVerificationStatus(username, MojangVerifyStatus.INVALID_AUTH_TOKEN)

        // Send push notification if token was provided
        registration.pushToken?.let { pushToken ->
            val message = Message.builder()
                .putData("type", PushTypes.AUTHENTICATION.key)
                .putData("auth_status", "failed")
                .setToken(pushToken)
                .build()

            // A send failure is only logged; the stored status still stands.
            try {
                FirebaseMessaging.getInstance().send(message)
            } catch (e: FirebaseMessagingException) {
                DebugPrinter.print("Unable to send firebase message")
            }
        }

        DebugPrinter.print("End authFailed")
    }

    private fun authSucceeded(registration: Registration) {
        DebugPrinter.print("Auth check succeeded")

        val username = registration.username

        // Only SQLException is caught here; other exceptions propagate out of run().
        try {
            // Save user
            if (Users.exists(username)) {
                // For an existing user only the push token is replaced; the stored auth token is
                // set only when Users.create makes a new row.
                transaction {
                    Users.update({
                        Users.username eq username // Where clause
                    }) {
                        it[pushToken] = registration.pushToken // Assignment with new pushToken
                    }
                }

            } else {
                Users.create(
                    username,
                    registration.authToken,
                    registration.pushToken
                )
            }

            DebugPrinter.print("Set verification status to verified")
            // Update verification status
            Users.setVerificationStatus(username, MojangVerifyStatus.VERIFIED)

        } catch (e: SQLException) {
            DebugPrinter.print("Unable to set user as verified in database")
            // Saving failed, remove from queue
            Registrations.delete(registration.username)
            // The return skips the push message; the queue entry was already removed just above.
            return
        }

        // Send push notification
        registration.pushToken?.let { token ->
            val message = Message.builder()
                .putData("type", PushTypes.AUTHENTICATION.key)
                .putData("auth_status", "success")
                .setToken(token)
                .build()

            try {
                FirebaseMessaging.getInstance().send(message)
            } catch (e: FirebaseMessagingException) {
                DebugPrinter.print("Unable to send firebase message")
            }
        }

        // Remove from registration queue
        Registrations.delete(username)

    }

}
