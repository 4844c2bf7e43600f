package com.zallador.tamino.db.api.objectModel.stream;

/**
 * This class is used as unique exception by the {@link TStreamRootElementHandler TStreamRootElementHandler} 
 * 		indicating the end of event consumption, because of reaching the root element by the start tag.
 */
public class TStreamRootElementEnded extends RuntimeException {
	/**
	 * Constructor that returns an abort exception.
     * @param msg - the detail message.
	 */
	public TStreamRootElementEnded(String msg) {
		// Thrown as a signal to stop parsing after the root start tag; one shared instance is used
		// and recognised by identity.
		super(msg);
	}
}
