package com.zallador.tamino.db.api.objectModel.dom4j;

import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.response.dom4j.TDOM4JInputStreamInterpreter;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The DOM4J object model. It is not registered by the library; callers register it with
 * <code>TXMLObjectModel.register</code> before objects of the model are built from responses.
 */
public class TDOM4JObjectModel extends TXMLObjectModel {

   /**
    * @see #getInstance()
    */
   protected TDOM4JObjectModel() {
      super("DOM4J", Document.class, Element.class, TDOM4JAdapter.class,
            TDOM4JInputStreamInterpreter.class);
   }

   /**
    * Returns the singleton instance
    * @return the singleton object model
    */
   public static synchronized TXMLObjectModel getInstance() {
      if (singleton == null) {
         singleton = new TDOM4JObjectModel();
      }
      return singleton;
   }

   private static TDOM4JObjectModel singleton = null;

}
