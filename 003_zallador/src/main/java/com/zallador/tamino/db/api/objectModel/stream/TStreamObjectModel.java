/*
 * Provides one lazily created, shared stream object model that passes the superclass the label
 * STREAM, InputSource twice, the stream adapter class and the stream interpreter class.
 */
package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.response.stream.TStreamInputStreamInterpreter;

import org.xml.sax.InputSource;

/**
 * TStreamObjectModel implements stream specific object model capabilities.
 */
public class TStreamObjectModel extends TXMLObjectModel {

    /**
     * constructor
     */
    protected TStreamObjectModel() {

        super("STREAM",
              InputSource.class,
              InputSource.class,
              TStreamAdapter.class,
              TStreamInputStreamInterpreter.class);

    }

    /**
     * @return an instance of TStreamObjectModel
     */
    public static synchronized TXMLObjectModel getInstance() {

        // The method is synchronized, so concurrent first calls create only one instance, and
        // every later call returns that same cached object.
        if(singleton == null) {
            singleton = new TStreamObjectModel();
        }

        return singleton;
    }

    private static TStreamObjectModel singleton = null;

}
