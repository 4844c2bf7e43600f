package com.zallador.tamino.db.api.response.sax;

/**
 * Listener told each time a <code>TXMLReaderDecorator</code> has been created,
 * so that it can set its handlers on the new decorator.
 */
public interface TXMLReaderDecoratorListener {

	/**
	 * Called at the end of the constructor of the decorator.
	 *
	 * @param xmlReaderDecorator the new, fully set up decorator
	 */
	public void instantiationOccurred(TXMLReaderDecorator xmlReaderDecorator);

}
