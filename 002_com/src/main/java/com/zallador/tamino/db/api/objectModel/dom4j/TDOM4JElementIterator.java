package com.zallador.tamino.db.api.objectModel.dom4j;

import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import org.dom4j.Element;

/**
 * Adapts a TXMLObjectIterator so that each document is returned as its dom4j root element.
 */
public class TDOM4JElementIterator {

	private TXMLObjectIterator xmlObjectIterator = null; 
	
	/**
	 * Creates a new instance of this class
	 * 
	 * @param xmlObjectIterator
	 *        instance of com.zallador.tamino.db.api.objectModel.TXMLObjectIterator
	 */

	public TDOM4JElementIterator(TXMLObjectIterator xmlObjectIterator) {
		this.xmlObjectIterator = xmlObjectIterator; 
	}

	/**
	 * Checks for more documents in the iterator.
	 * 
	 * @return <code>true</code> if there are more documents in the iterator
	 */
	public boolean hasNext() {
		return this.xmlObjectIterator.hasNext();
	}

	/**
	 * Returns the element of the next document.
	 * 
	 * @return the element of the next document
	 * 
	 * @exception TNoSuchXMLObjectException
	 *            if the current document cannot be returned
	 * @exception TIteratorException
	 *            if the iterator encounters an exception
	 */
	public Element next() throws TNoSuchXMLObjectException, TIteratorException {
		// The iterator must yield objects whose element is a dom4j Element. Any other type throws
		// ClassCastException.
		return (Element) this.xmlObjectIterator.next().getElement();
	}
}
