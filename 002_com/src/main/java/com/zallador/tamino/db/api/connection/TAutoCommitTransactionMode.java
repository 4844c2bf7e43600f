package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TStreamHeader;

/**
 * This class implements the auto commit mechanism, where a transaction is committed automatically after every
 * database operation.
 * 
 */
public class TAutoCommitTransactionMode extends TTransactionMode {

    // Consistency checks.
    private static final boolean PRE_CHECK = Precondition.isEnabled(TAutoCommitTransactionMode.class);
    private static final boolean POST_CHECK = Postcondition.isEnabled(TAutoCommitTransactionMode.class);

    /**
     * Constructs an AutoCommit-TransactionMode-Object with a {@link TTransactionModeCoordinator}.
     * @param coordinator TransactionModeCoordinator, uses for this object.
     */
    public TAutoCommitTransactionMode(TTransactionModeCoordinator coordinator) {
        super(coordinator);
    }

    /**
     * Writes the transaction parameters into the given statement.
     * @param statement {@link TCommandStatement}, the statement to write the parameters to.
     */
    public void writeTo(TCommandStatement statement) {
        getTransactionParameters().writeTo(statement);
    }

    /**
     * Checks, if the given {@link TCommand} is supported by this AutoCommit-Modus.<br>
     * AutoCommit-Modus supports every kind of command except COMMIT and ROLLBACK.
     * <br>
     * @param command {@link TCommand}, this command will be checked.
     * @return false, if the given command is one of COMMIT, or ROLLBACK.<br>
     *         true, otherwise.
     */
    public boolean supports(TCommand command) {
        // Every operation commits on its own, so an explicit COMMIT or ROLLBACK has nothing to act
        // on and is refused.
        return !(command == TCommand.COMMIT || command == TCommand.ROLLBACK);
    }

    /**
     * This mode keeps no session state between commands, whatever the command.
     */
    public boolean needsSessionState(TCommand command) {
        return false;
    }

    /**
     * Begin and end must be paired: begin calls use() and end calls release() on this mode. Both
     * are synchronized on the mode object.
     */
    public synchronized void begin() throws TAccessorException {
        this.use();
    }

    public synchronized void end() throws TAccessorException {
        this.release();
    }

    protected void doUpdate(TStreamHeader header) throws TSessionStateUpdateException {
        // Nothing to update in auto commit mode.
    }

    /**
     * {@inheritDoc}
     * @return {@inheritDoc}
     */
    public String toString() {
        return "AutoCommit Transaction Mode.";
    }

}
