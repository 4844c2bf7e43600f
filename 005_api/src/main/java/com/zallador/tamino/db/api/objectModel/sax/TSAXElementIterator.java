package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

/**
 * An <code>TSAXElementIterator</code> returns {@link TSAXElement} elements.
 * <br>
 * Callers should note that an iterator can be created by request
 * specially for a single thread of control and ought not be shared
 * with other threads.
 *
 */
public class TSAXElementIterator {

    /**
     * Constructs an <code>TSAXElementIterator</code>.
     * This constructor should not be called from client applications.
     * @param xmlObjectIterator An <code>TXMLObjectIterator</code> that is used to construct
     *        this object.
     */
    public TSAXElementIterator(TXMLObjectIterator xmlObjectIterator) {
        this.xmlObjectIterator = xmlObjectIterator;
    }

    /**
     * See {@link TXMLObjectIterator#hasNext}
     */
    public boolean hasNext () {
        // No state of its own; hasNext and next both delegate to the wrapped iterator.
        return this.xmlObjectIterator.hasNext();
    }

    /**
     * See {@link TXMLObjectIterator#next}
     */
    public TSAXElement  next () throws  TNoSuchXMLObjectException,
                                        TIteratorException {
        // Every object from the underlying iterator must hold a TSAXElement, or a
        // ClassCastException is thrown. A null element is returned as null.
        return (TSAXElement) this.xmlObjectIterator.next().getElement();
    }

    /** Instance variable for holding a <code>TXMLObjectIterator</code> to which this iterator delegates */
    private TXMLObjectIterator xmlObjectIterator = null;
}
