package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.response.dom.TDOMInputStreamInterpreter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The DOM object model.
 */
public class TDOMObjectModel extends TXMLObjectModel {
    
    /**
     * Constructs the DOM object model; use getInstance() to obtain the shared instance.
     */
    protected TDOMObjectModel() {
        // Registers the name "DOM" with the Document, Element, adapter and response interpreter
        // classes. The constructor is protected, so subclasses can reuse it.
        super("DOM", Document.class,Element.class,TDOMAdapter.class,TDOMInputStreamInterpreter.class);
    }

    /**
     * Returns the only reference to a TDOMObjectModel object.
     * (implemented as a singleton).
     *
     * @return Returns an instance of TDOMObjectModel
     */
    public static synchronized TXMLObjectModel getInstance() {
        // Synchronized, so concurrent first calls still create exactly one instance.
        if (singleton == null) {
            singleton = new TDOMObjectModel();
        }
        return singleton;
    }
    
    private static TDOMObjectModel singleton = null;
 }
