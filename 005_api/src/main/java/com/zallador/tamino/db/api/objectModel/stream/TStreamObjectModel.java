package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;

/**
 * A singleton that contains the definition of how to treat the stream-driven XML object model. This
 * object model consumes the stream during instantiating {@link TStreamAdapter} objects.
 * <p>
 * It is responsible for selecting the correct {@link TStreamAdapter} for <tt>java.io.Reader</tt>,
 * <tt>java.io.InputStream</tt> and <tt>org.xml.sax.InputSource</tt> streams.
 *  
 * @see com.zallador.tamino.db.api.objectModel.TXMLObjectModel
 * @see com.zallador.tamino.db.api.objectModel.stream.TStreamAdapter
 */
public class TStreamObjectModel extends TXMLObjectModel {
    protected TStreamObjectModel() {
        // Each Class is looked up once and cached in a static field; the assignment sits inside a
        // ternary because no statement may precede the super call.
        super(
            "STREAM",
            inputSourceClass ==null ? inputSourceClass = classForName("org.xml.sax.InputSource"):inputSourceClass,
            inputSourceClass ==null ? inputSourceClass = classForName("org.xml.sax.InputSource"):inputSourceClass,
            tStreamAdapterClass ==null ? tStreamAdapterClass = classForName("com.zallador.tamino.db.api.objectModel.stream.TStreamAdapter"):tStreamAdapterClass,
            tStreamInputStreamInterpreterClass ==null ? tStreamInputStreamInterpreterClass = classForName("com.zallador.tamino.db.api.response.stream.TStreamInputStreamInterpreter"):tStreamInputStreamInterpreterClass);
    }

    /**
     * Returns the unique instance of this object model.
     *  
     * @return the <tt>TStreamObjectModel</tt> object.
     */
    public static synchronized TXMLObjectModel getInstance() {
        // Synchronized so concurrent first calls still create a single instance.
        if ( singleton == null ) {
            singleton = new TStreamObjectModel();
        }
        return singleton;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used inside the
     * super(...) argument list, where no try block fits.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static TStreamObjectModel singleton = null;
    static Class inputSourceClass = null;
    static Class tStreamAdapterClass = null;
    static Class tStreamInputStreamInterpreterClass = null;
}
