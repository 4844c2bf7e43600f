package com.zallador.tamino.db.api.io;

/**
 * Listener told when a <code>TInputStream</code> is closed, e.g. to disconnect
 * the HTTP connection the stream was read from.
 *
 * @see TInputStream#addCloseListener(TInputStreamCloseListener)
 */
public interface TInputStreamCloseListener {

	/**
	 * Called once, when the given stream has been closed.
	 *
	 * @param stream the closed stream
	 */
	public void closed(TInputStream stream);

}
