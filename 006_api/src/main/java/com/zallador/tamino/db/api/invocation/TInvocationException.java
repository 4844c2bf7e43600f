package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.common.TException;

/**
 *
 * Base class for all exceptions from the invocation package.
 *
 */
public class TInvocationException extends TException {

	/**
	 * Constructor with reason of the exception and the initiating previous exception.
	 *
	 * @param reason string describing the reason.
	 * @param cause  predecessing exception.
	 */
	public TInvocationException (String reason, Exception cause) {

		// All three constructor forms delegate directly to TException, and the package's
		// subclasses mirror them.
		super(reason, cause);
	}

	/**
	 * Constructor with the initiating predecing exception.
	 *
	 * @param cause predecessing exception.
	 */
	public TInvocationException (Exception cause) {

		super(cause);
	}

	/**
         * Constructor with the reason of the execption.
	 *
         * @param reason reason of the exception.
	 */
	public TInvocationException (String reason) {

		super(reason);
	}

}
