package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.message.TResourceId;

/**
 * This exception class is designed for matching XQuery types and values.
 * It can be thrown if e.g. a bind-XXX-method is confronted with a value which does not fit the given XQuery type.
 */
public class TXQTypeException extends TAccessorException {

	public TXQTypeException(String message) {
		super(message);
	}

	public TXQTypeException(String message, Exception e) {
		super(message, e);
	}

	public TXQTypeException(Exception e) {
		super(e);
	}

	/**
	 * Only the text of the resource message is kept, not the resource id itself. A null resourceId
	 * fails with a NullPointerException before the superclass is reached.
	 */
	public TXQTypeException(TResourceId resourceId) {
		super(resourceId.getResourceMessage().getMessageContent());
	}

	public TXQTypeException(TResourceId resourceId, Exception e) {
		super(resourceId.getResourceMessage().getMessageContent(), e);
	}

}
