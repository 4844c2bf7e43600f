package com.zallador.tamino.db.api.objectModel.sax;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Document default handler. This class needs to be extended by a module that wants to use TSAXAdapter in combination with SAX.
 * In particular, the document default handler must provide a capability to expose an internally built SAX document.
 * Its mandatory method getDocument() is required to provide an instance (TSAXDocument) which represents the
 * original XML document itself.
 *
 */
public abstract class TSAXDocumentDefaultHandler extends DefaultHandler {
   /**
    * The specifier for accessing the default document handler property
    */
   public final static String SPECIFIER = TSAXDocumentDefaultHandler.class.getName();

   /**
    * Returns the inner SAX document representation associated with this TSAXDocumentDefaultHandler. In practice,
    * this corresponds to the SAX document that has been filled in this handler during parsing.
    *
    * @return The filled inner SAX document.
    */
   public abstract TSAXDocument getDocument();
}
