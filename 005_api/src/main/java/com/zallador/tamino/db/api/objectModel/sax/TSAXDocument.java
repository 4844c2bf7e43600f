package com.zallador.tamino.db.api.objectModel.sax;

import java.io.Writer;

/** Interface representing an XML document type of registered plain XML documents.
 *  Documents implementing this class must be bound to an adapter
 *  e.g. <code>TSAXAdapter</code>.
 */
public interface TSAXDocument {

	/**
	 * Returns the root element of the document.
	 * @return the root element of this document.
	 */
	TSAXElement getRootElement();
	
	/**
	 * Persists (writes) this document to the given character stream.
	 * Additionally implementations must provide round-trip reliability:
	 * Content written with this method must be processed successfully
	 * by <code>TSAXAdapter.readFrom()</code>.
	 * @param writer the destination stream for the document's actual content.
	 * @see TSAXAdapter
	 */
	void writeTo(Writer writer);
}
