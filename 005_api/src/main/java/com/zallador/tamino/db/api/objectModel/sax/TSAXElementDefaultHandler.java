package com.zallador.tamino.db.api.objectModel.sax;

import java.util.Iterator;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX default handler helping to build registered elements.
 *
 * For further information see
 * {@link org.xml.sax.helpers.DefaultHandler}
 */
public abstract class TSAXElementDefaultHandler extends DefaultHandler {
	/**
	 * Returns the first element to be added to document.
	 * @return the first element which should be added to this
	 *          document.
	 */
	public abstract TSAXElement getFirstElement();

	/**
	 * Returns the elements to be added to document.
	 * @return an iterator for the elements which should be added to this
	 *          document.
	 */
	public abstract Iterator getElementIterator();
    /**
     * Cached class used only to compute SPECIFIER during class initialization.
     */
    static Class elementDefaultHandlerClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	/**
	 * The key is this class's fully qualified name. It differs from the document handler key, so
	 * both handlers can be registered side by side.
	 */
	public static final String SPECIFIER = (elementDefaultHandlerClass == null ? (elementDefaultHandlerClass = classForName("com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler")) : elementDefaultHandlerClass).getName();

}
