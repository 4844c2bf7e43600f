package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandItemPair;
import com.zallador.tamino.db.api.command.TCommandItemVisitor;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.io.TStreamable;

import java.util.Iterator;

/**
 * The class provides access to the underlying invocation request stream for writing.
 * A command statement is written item pair by item pair through the abstract
 * <code>write()</code> methods, which subclasses implement for the concrete request.
 */
public abstract class TInvocationRequestWriter {

	protected TInvocationRequestWriter () {
		// One visitor is reused for every pair. Its fields hold per-pair state, so concurrent
		// writes on one writer would share that state.
		commandItemPairWriter = new TCommandItemPairWriter ();
	}

	/**
	 * Writes a <code>TCommandStatement</code> to the output stream of the invocation request.
	 * After all elements of the <code>TCommandStatement</code> have been written to the output
	 * stream of the invocation request, the output stream is closed.
	 *
	 * @param commandStatement Command statement to write to the output stream of the request.
	 * @throws TInvocationRequestNotWritableException Thrown, if it was not possible to write to
	 *                                                the output stream of the invocation request.
	 */
	public void write (TCommandStatement commandStatement) throws TInvocationRequestNotWritableException {
		// The writer closes itself at the end, so a second statement on the same writer fails this
		// check.
		TContractVerifier.precondition (!isClosed() ,"Command statement cannot be written to invocation request. "
													+ "The invocation request writer has been closed!");
		for (Iterator iter = commandStatement.getIterator(); iter.hasNext(); ) {
			TCommandItemPair item =(TCommandItemPair) iter.next();
			commandItemPairWriter.write (item);
		}
		// Not reached if writing a pair throws, so the request stream stays open in that case.
		close();
	}

	/**
	 * Writes a <code>String</code> to the output stream of the invocation request.
	 *
	 * @param key   key of the element.
	 * @param value value of the element.
	 *
	 * @throws TInvocationRequestNotWritableException Thrown, if it was not possible to write to
	 *                                                the output stream of the invocation request.
	 */
	protected abstract void write (String key, String value) throws TInvocationRequestNotWritableException;

	/**
	 * Writes a <code>TStreamable</code> object to the output stream of the invocation request.
	 *
	 * @param key   key of the element.
	 * @param value value of the element.
	 *
	 * @throws TInvocationRequestNotWritableException Thrown, if it was not possible to write to
	 *                                                the output stream of the invocation request.
	 */
	protected abstract void write (String key, TStreamable value) throws TInvocationRequestNotWritableException;

	/**
	 * Closes the output stream of the invocation request.
	 *
	 * @throws TInvocationRequestNotWritableException Thrown, if it was not possible to to close the output stream
	 *                                                of the invocation request.
	 */
	protected abstract void close () throws TInvocationRequestNotWritableException;

	/**
	 * Check of the invocation request stream is closed.
	 *
	 * @return Value of the closed property.
	 */
	protected abstract boolean isClosed ();

	/**
	 * Visitor of <code>TCommandItemPair</code>s that
	 * writes the items to the invocation request.
	 */
	protected class TCommandItemPairWriter implements TCommandItemVisitor {

		/**
		 * Visits the key and value of the specified pair and writes them to the request.
		 */
		public void write (TCommandItemPair item) throws TInvocationRequestNotWritableException {
			// Resets the key and values so that nothing from the previous pair carries over.
			initialize();
			item.getKey().takeVisitor(this);
			item.getValue().takeVisitor(this);
			invokeRequestWriter ();
		}

		/**
		 * Visits the specified command item.
		 */
		 public void visit (TCommand cmd) {
			key = cmd.toString();
		}

		/**
		 * Visits the specified command item.
		 */
		public void visit (TCommandValue cmd) {
			if (cmd.hasStreamableValue()) {
				streamableValue = cmd.getStreamableValue();
			} else {
				stringValue = cmd.toString();
			}
		}

		/**
		 * Visits the specified command item.
		 */
		public void visit (TCommandParameter cmd) {
			key = cmd.toString ();
		}

		/**
		 * Visits the specified command item.
		 */
		public void visit (TCommandParameterValue cmd) {
			stringValue = cmd.toString ();
		}

		private void invokeRequestWriter () throws TInvocationRequestNotWritableException {
			// A string value takes precedence. If neither value was set, the streamable write
			// receives null.
			if (stringValue != null) {
				TInvocationRequestWriter.this.write(key, stringValue);
			} else {
				TInvocationRequestWriter.this.write(key, streamableValue);
			}
		}

		private void initialize () {
			key = null;
			stringValue = null;
			streamableValue = null;
		}

		private String key = null;
		private String stringValue = null;
		private TStreamable streamableValue = null;

	}

	private TCommandItemPairWriter commandItemPairWriter = null;

}
