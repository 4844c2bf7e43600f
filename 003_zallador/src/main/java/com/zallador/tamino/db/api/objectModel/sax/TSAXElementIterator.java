package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

/**
 *   SAX-aware wrapper for streaming iterator functionality.
 **/
public class TSAXElementIterator {
  /* The wrapped XMLObjectIterator */
  private TXMLObjectIterator xmlObjectIterator = null;
	
  /**
   * Constructor.
   *
   * @param oi the wrapped TXMLObjectIterator
   */
  public TSAXElementIterator(TXMLObjectIterator oi) {  
    // oi must not be null. hasNext and next use it without a check.
    this.xmlObjectIterator = oi;
  }

  /**
   *   determines whether the iterator has more SAX elements.
   *
   * @return a boolean
   */
  public boolean hasNext() {
    return xmlObjectIterator.hasNext();
  }

  /**
   *
   * Returns the next element as an object.
   *
   * @return the next element (TSAXElement).
   * @throws TNoSuchXMLObjectException, TIteratorException
   */
  public TSAXElement next() throws TNoSuchXMLObjectException, TIteratorException {
    // The cast requires the wrapped iterator to yield objects whose getElement() is a TSAXElement,
    // as TSAXAdapter's is. Anything else throws ClassCastException.
    TXMLObject xmlObject = xmlObjectIterator.next();
    return (TSAXElement) xmlObject.getElement();
  }

}

/*
 *  Local Variables:
 *  mode: java
 *  c-basic-offset: 2
 *  End:
 */
