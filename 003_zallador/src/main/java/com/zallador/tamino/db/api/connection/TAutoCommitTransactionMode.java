package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * AutoCommit mode. Every state-touching method locks the shared coordinator, so parameter writing
 * never interleaves with begin or end.
 */
public class TAutoCommitTransactionMode extends TTransactionMode {

    public TAutoCommitTransactionMode(TTransactionModeCoordinator transactionModeCoordinator) {
        super(transactionModeCoordinator);
    }

    /**
     * This method writes the AutoCommit transaction parameters to the supplied command statement.
     */
    public void writeTo(TCommandStatement commandStatement) {
        synchronized (getTransactionModeCoordinator()) {
            getTransactionParameters().writeTo(commandStatement);
        }
    }

    /**
     * This method returns true for all commands except the COMMIT and the ROLLBACK commands.
     */
    public boolean supports(TCommand command) {
        // Commands are compared by identity, so only the COMMIT and ROLLBACK constants themselves
        // are refused. Any other object, and null, is accepted.
        if (command == TCommand.COMMIT || command == TCommand.ROLLBACK) {
            return false;
        }
        return true;
    }

    /**
     * This method returns false as no session state is required for AutoCommit mode.
     */
    public boolean needsSessionState(TCommand command) {
        return false;
    }

    /**
     * Begins the AutoCommit mode by putting it into use.
     */
    public void begin() throws TAccessorException {
        // Locks the same coordinator as writeTo and end, so putting the mode into use is
        // serialized with them.
        synchronized (getTransactionModeCoordinator()) {
            use();
        }
    }

    /**
     * Ends the AutoCommit mode by releasing it.
     */
    public void end() throws TAccessorException {
        synchronized (getTransactionModeCoordinator()) {
            release();
        }
    }

    /**
     * The updates of the AutoCommit mode do not have any impact on the session state of the connection.
     */
    protected void doUpdate(TStreamHeader header) throws TSessionStateUpdateException {
        // no client side resources to be updated
    }

    public String toString() {
        return "AutoCommit Transaction Mode.";
    }
}
