/*
 * Callback receiving a TTransactionModeEvent; an implementation signals failure by throwing
 * TTransactionModeUpdateException.
 */
package com.zallador.tamino.db.api.connection;

import java.util.EventListener;

public interface TTransactionModeListener extends EventListener {
	public void modeUpdated(TTransactionModeEvent event)
			throws TTransactionModeUpdateException;
}
