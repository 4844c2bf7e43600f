package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.response.stream.TStreamElement;

import java.util.Iterator;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Element default handler. This class needs to be extended by a module that wants to use TSAXAdapter in combination with SAX.
 * In particular, the element default handler must provide a capability to expose internally built SAX elements. Its two mandatory
 * methods, getFirstElement() and getElementIterator are required to provide access to an implementation of the interface
 * TSAXElement which represents the original XML element that has been parsed.
 *
 */
public abstract class TSAXElementDefaultHandler extends DefaultHandler {

   /**
    * The specifier for accessing the default element handler property
    */
   public static final String SPECIFIER = TSAXElementDefaultHandler.class.getName();

   /**
    * Returns the inner SAX element representation associated with this TSAXElementDefaultHandler. In practice,
    * this corresponds to the SAX element that has been filled in this handler during parsing.
    *
    * @return The filled inner SAX element.
    */
   public abstract TSAXElement getFirstElement();

   /**
    * Returns an iterator for browsing the found elements.
    * The elements within this iterator implement TStreamElement.
    *
    * @return An iterator of all found inner elements
    */
   public abstract Iterator<TStreamElement> getElementIterator();

   /**
    * Resets the handler. Does nothing by default.
    */
   public void reset(){
   }
}
