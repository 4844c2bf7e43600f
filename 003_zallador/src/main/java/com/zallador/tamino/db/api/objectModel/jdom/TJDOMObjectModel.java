/*
 * Supplies one shared JDOM object model that binds the JDOM Document and Element classes to
 * TJDOMAdapter and TJDOMInputStreamInterpreter; getInstance creates it lazily, and its constructor
 * registers it.
 */
package com.zallador.tamino.db.api.objectModel.jdom;

import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.response.jdom.TJDOMInputStreamInterpreter;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The tjdom object model
 */
public class TJDOMObjectModel extends TXMLObjectModel {

   /**
    * @see #getInstance()
    */
   protected TJDOMObjectModel() {
      super("JDOM", Document.class, Element.class, TJDOMAdapter.class,
            TJDOMInputStreamInterpreter.class);
      register(this);
   }

   /**
    * Returns the singleton instance
    * @return the singleton object model
    */
   public static synchronized TXMLObjectModel getInstance() {
      // The synchronized check-then-create lets only one instance be built and registered, even
      // under concurrent first calls.
      if (singleton == null) {
         singleton = new TJDOMObjectModel();
      }
      return singleton;
   }

   private static TJDOMObjectModel singleton = null;

}
