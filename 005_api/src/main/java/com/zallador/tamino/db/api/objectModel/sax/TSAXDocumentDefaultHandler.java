package com.zallador.tamino.db.api.objectModel.sax;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX default handler building the document read by a
 * {@link TSAXAdapter}.
 *
 * For further information see
 * {@link org.xml.sax.helpers.DefaultHandler}
 */
public abstract class TSAXDocumentDefaultHandler extends DefaultHandler {
	/**
	 * Returns the document built from the parsed input.
	 * @return the document.
	 */
	public abstract TSAXDocument getDocument();
    static Class documentDefaultHandlerClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	/**
	 * The key is this class's fully qualified name, resolved at class initialization. It is the
	 * key TSAXAdapter.setProperty matches to accept a document handler.
	 */
	public static final String SPECIFIER = (documentDefaultHandlerClass == null ? (documentDefaultHandlerClass = classForName("com.zallador.tamino.db.api.objectModel.sax.TSAXDocumentDefaultHandler")) : documentDefaultHandlerClass).getName();

}
