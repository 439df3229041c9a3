package database.models

import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.update

/**
 * Transaction that sets the minecraft auth token of a user.
 */
internal class UserSetMCAuthTokenClosure internal constructor(internal val user: User, private val authToken: String) :
        Function1<Transaction, Int> {
    override fun invoke(transaction: Transaction): Int {
        // Here this is Users, so this.authToken names the column, not this field.
        return Users.update({ Users.id eq user.id }) {
            it[this.authToken] = this@UserSetMCAuthTokenClosure.authToken
        }
    }
}
