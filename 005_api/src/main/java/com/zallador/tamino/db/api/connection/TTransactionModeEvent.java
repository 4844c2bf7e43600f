/*
 * Event carrying a response stream header and an associated document object along with its source,
 * passed to TTransactionModeListener.modeUpdated.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.EventObject;

public class TTransactionModeEvent extends EventObject {

	public TTransactionModeEvent(Object source,
			TStreamHeader streamHeader, Object document) {
		super(source);
		this.streamHeader = streamHeader;
		this.document = document;
	}

	public TStreamHeader getStreamHeader() {
		return streamHeader;
	}

	public Object getDocument() {
		return document;
	}

	private TStreamHeader streamHeader = null;
	private Object document = null;
}
