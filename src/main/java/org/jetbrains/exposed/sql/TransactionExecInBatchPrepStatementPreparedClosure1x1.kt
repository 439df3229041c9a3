/*
 * Wraps a prepared statement so that every other call goes to it, while closing also closes a
 * separate batch statement and executeUpdate runs that batch.
 */
package org.jetbrains.exposed.sql

import java.sql.PreparedStatement
import java.sql.Statement

class TransactionExecInBatchPrepStatementPreparedClosure1x1 internal constructor(private val batchStatement: Statement, private val originalStatement: PreparedStatement): PreparedStatement by originalStatement {

    override fun close() {
        batchStatement.close()
        originalStatement.close()
    }

    // Runs the collected batch in place of the single statement
    override fun executeUpdate(): Int {
        batchStatement.executeBatch()
        // The update counts from executeBatch are discarded, so callers always get 0.
        return 0
    }
}
