package com.zallador.tamino.db.api.objectModel;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.jdom.TJDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.stream.TStreamAdapter;
import com.zallador.tamino.db.api.objectModel.stream.TStreamObjectModel;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.Iterator;

import org.xml.sax.InputSource;

/**
 * A factory deciding which TXMLObject implementation has to be choosen. A
 * {@link TXMLObjectModel} has to be registered already and its appropiate
 * TXMLObject adapter class will be used to create the TXMLObject.
 */
public final class TXMLObjectFactory {

    private static TXMLObjectFactory singleton = null;

    private final static boolean PRE_CHECK = Precondition.isEnabled(TXMLObjectFactory.class);

    private final static boolean POST_CHECK = Postcondition.isEnabled(TXMLObjectFactory.class);

    private final static String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME,
            "$Revision: 1.19 $");

    /**
     * Constructor: Registers the different tamino XMLObject model
     */
    protected TXMLObjectFactory() {
        // These registrations run only when getInstance first builds the singleton. The lookup in
        // newXMLObject(Object) finds a model only after that has happened.
        TXMLObjectModel.register(TJDOMObjectModel.getInstance());
        TXMLObjectModel.register(TDOMObjectModel.getInstance());
        TXMLObjectModel.register(TStreamObjectModel.getInstance());
    }

    /**
     * Returns the instance of the singleton. The instance will be created on
     * initial demand.
     * 
     * @return The instance of the singleton.
     */
    public synchronized static TXMLObjectFactory getInstance() {
        // Synchronized so that two concurrent first calls cannot each build a factory and register
        // the models twice.
        if (singleton == null) {
            singleton = new TXMLObjectFactory();
        }
        return singleton;
    }

    /**
     * Returns a new instance of the TXMLObject according to the given
     * TXMLObjectModel.
     * 
     * @param xmlObjectModel
     *            TXMLObjectModel which during creation of the TXMLObject
     * 
     * @return a new instance of the TXMLObject
     */
    public TXMLObject newXMLObject(TXMLObjectModel xmlObjectModel) {
        Precondition.check(xmlObjectModel != null,
                "No TXMLObjectModel given. TXMLObject cannot be instantiated!");

        TXMLObject xmlObject = null;
        try {
            Class adapterClass = xmlObjectModel.getAdapterClass();

            // The adapter class needs an accessible no-argument constructor.
            xmlObject = (TXMLObject) adapterClass.newInstance();
            addProperties(xmlObject, xmlObjectModel);
        } catch (Exception exception) {
            throw new RuntimeException(
                    "TXMLObject adapter class could not be instantiated", exception);
        }
        return xmlObject;
    }

    /**
     * Returns a new instance of the TXMLObject with the tamino XMLObject
     * representation as given object.
     * 
     * @param element
     *            Tamino XMLObject representation
     * 
     * @return a new instance of the TXMLObject
     */
    public TXMLObject newXMLObject(Object element) {
        TXMLObject xmlObject = null;

        // Overloads are chosen by static type, so a Reader or InputStream reaches this branch only
        // when typed as Object. It is wrapped so that the model lookup and the adapter constructor
        // both receive an InputSource.
        if (element instanceof Reader) {
            element = new InputSource((Reader) element);
        } else if (element instanceof InputStream) {
            element = new InputSource((InputStream) element);
        }

        TXMLObjectModel xmlObjectModel = TXMLObjectModel
                .getRegisteredModel(element);

        Precondition.check(xmlObjectModel != null,
                "No TXMLObjectModel registered for given class "
                        + element.getClass().getName() + ".");

        try {
            // The constructor is picked for the runtime class of element, after any wrapping
            // above. It is invoked with that element as its single argument.
            Constructor ctor = xmlObjectModel.getAdapterConstructor(element);

            // create new xml object
            Object[] initArgs = { element };
            xmlObject = (TXMLObject) ctor.newInstance(initArgs);
            addProperties(xmlObject, xmlObjectModel);
        } catch (Exception exception) {
            throw new RuntimeException(
                    "TXMLObject adapter could not be created for given element", exception);
        }
        return xmlObject;
    }

    /**
     * Returns a new instance of the TXMLObject with the input stream
     * representation.
     * 
     * @param inputStream
     *            input stream representation of the TXMLObject
     * 
     * @return a new instance of the TXMLObject
     */
    public TXMLObject newXMLObject(InputStream inputStream) {
        // This builds the stream adapter directly, without the registered model, so no model
        // properties are added via addProperties.
        return new TStreamAdapter(inputStream);
    }

    /**
     * Returns a new instance of the TXMLObject with the input stream
     * representation.
     * 
     * @param inputStream
     *            input stream representation of the TXMLObject
     * @param systemId
     *            the system id of the XML object
     * @return a new instance of the TXMLObject
     */
    public TXMLObject newXMLObject(InputStream inputStream, String systemId) {
        return new TStreamAdapter(inputStream, systemId);
    }

    /**
     * Returns a new instance of the TXMLObject with the reader representation
     * of it.
     * 
     * @param reader
     *            reader Representation of the TXMLObject
     * 
     * @return a new instance of the TXMLObject
     */
    public TXMLObject newXMLObject(Reader reader) {
        return new TStreamAdapter(reader);
    }

    /**
     * Returns a new instance of the TXMLObject with the reader representation
     * of it.
     * 
     * @param reader
     *            reader Representation of the TXMLObject
     * @param systemId
     *            the system id of the XML object
     * @return a new instance of the TXMLObject
     */
    public TXMLObject newXMLObject(Reader reader, String systemId) {
        return new TStreamAdapter(reader, systemId);
    }

    // Adds all properties belonging to the TXMLObjectModel to the xmlObject.
    private void addProperties(TXMLObject xmlObject,
            TXMLObjectModel xmlObjectModel) {
        // Keys and values are walked in parallel. The model must yield both in the same order and
        // the same count, or pairs are mismatched.
        Iterator keyIter = xmlObjectModel.getPropertyKeyIterator();
        Iterator valIter = xmlObjectModel.getPropertyIterator();

        while (keyIter.hasNext()) {
            xmlObject.setProperty((String) keyIter.next(), valIter.next());
        }
    }
}
