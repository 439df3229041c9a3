package database.models

import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

/**
 * Where-clause selecting the row of the user whose auth token is being set.
 */
internal class UserSetMCAuthTokenClosure1x1(private val closure: UserSetMCAuthTokenClosure) : (SqlExpressionBuilder) -> Op<Boolean> {
    /**
     * Filters on closure.user's id, so the update touches only that user's row.
     */
    override fun invoke(builder: SqlExpressionBuilder): Op<Boolean> {
        return builder.run { Users.id eq closure.user.id }
    }
}
