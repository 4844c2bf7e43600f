package com.zallador.tamino.db.api.response.sax;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * This is an internal class, it does not belong to the API.
 * <BR>This class is a concrete implementation of a {@link org.xml.sax.XMLReader}
 * and its prime task is to inject one
 * more layer into a XMLReader / ContentHandler 
 * connection. This new layer is used to decide which type of ContentHandler
 * has to be used for the current response element.
 * 
 */
public class TXMLReaderDecorator implements XMLReader {

    //-------------------------------------------------------------------------
    // public constructors 
    //-------------------------------------------------------------------------

    /**
     * creates a XMLReaderDecorator 
     */
    public TXMLReaderDecorator() {
        super();

        // Any failure below, except the optional DTD feature, ends in the precondition report and
        // leaves later fields null.
        try {
            // get JAXP SAXParserFactory
            SAXParserFactory saxParserFactory =
                SAXParserFactory.newInstance();

            // external entities of a response are not resolved
            saxParserFactory.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
            // External general and parameter entities stay unresolved. These two calls are not
            // guarded, so a factory rejecting them fails construction.
            saxParserFactory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
            // This feature name is parser-specific. It is tried separately so a parser without it
            // still works, only without that setting.
            try {
                saxParserFactory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
            } catch (Exception featureException) {
                // feature not offered by this parser
            }
                
            // new SAXParser
            SAXParser saxParser = saxParserFactory.newSAXParser();
                
            // get the XMLReader
            xmlReader = saxParser.getXMLReader();

            // create the dispatching ContentHandler - we don't know yet, 
            // which kind of ContentHandler we shall choose for parsing
            // the info and query content...
            dispatchingDefaultHandler = new TSAXDispatchingDefaultHandler(null, null);
            
            // create DeclHandler
            dispatchingDeclHandler = new TSAXDispatchingDeclHandler(dispatchingDefaultHandler, null, null);
                
            // create LexicalHandler
            dispatchingLexicalHandler = new TSAXDispatchingLexicalHandler(dispatchingDefaultHandler, null, null);

            // register the dispatcher at the plain SAXParser
            xmlReader.setContentHandler(dispatchingDefaultHandler);
            // The dispatcher also serves as DTD handler, resolver and error handler. Calling
            // setDTDHandler, setEntityResolver or setErrorHandler on this decorator replaces it on
            // the wrapped reader.
            xmlReader.setDTDHandler(dispatchingDefaultHandler);
            xmlReader.setEntityResolver(dispatchingDefaultHandler);
            xmlReader.setErrorHandler(dispatchingDefaultHandler);

            //DeclHandler and LexicalHandler are properties in SAXParser
            xmlReader.setProperty(
                "http://xml.org/sax/properties/declaration-handler",
                dispatchingDeclHandler);
                
            // Declaration and lexical dispatchers are SAX properties. A parser that does not
            // recognize them throws, which ends in the precondition report.
            xmlReader.setProperty(
                "http://xml.org/sax/properties/lexical-handler",
                dispatchingLexicalHandler);
                
            // notify instantiation finished 
            List listeners;
            synchronized (TXMLReaderDecorator.class) {
                listeners = new ArrayList(xmlReaderListeners);
            }
            Iterator iter = listeners.iterator();
            // Listeners are notified last, because they call the setQuery methods, which use the
            // dispatchers created above. A copy taken under the class lock is iterated.
            while (iter.hasNext()) {
                TXMLReaderDecoratorListener listener =
                    (TXMLReaderDecoratorListener) iter.next();
                listener.instantiationOccurred(this);
            }
        } catch (Exception exception) {
            Precondition.check(
                false,
                "SAXParserFactory could not be instantiated!");
        }
    }

    //-------------------------------------------------------------------------
    // public Instantiation Listener methods
    //-------------------------------------------------------------------------

    /**
     * Sets the query {@link ContentHandler}.
     * @param queryContentHandler the query ContentHandler
     */
    public void setQueryContentHandler(ContentHandler queryContentHandler) {
        // Only the query side is set here; the info side is set through setContentHandler.
        dispatchingDefaultHandler.setQueryContentHandler(queryContentHandler);
    }

    /**
     * Sets the query {@link DeclHandler}.
     * @param queryDeclHandler the query DeclHandler
     */
    public void setQueryDeclHandler(DeclHandler queryDeclHandler) {
        dispatchingDeclHandler.setQueryDeclHandler(queryDeclHandler);
    }

    /**
     * Sets the query {@link LexicalHandler}.
     * @param lexicalHandler the query LexicalHandler
     */
    public void setQueryLexicalHandler(LexicalHandler lexicalHandler) {
        dispatchingLexicalHandler.setQueryLexicalHandler(lexicalHandler);
    }

    //-------------------------------------------------------------------------
    // public methods of XMLReader
    //-------------------------------------------------------------------------

    // public info methods

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getFeature(java.lang.String)
     */
    public boolean getFeature(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException {
        return xmlReader.getFeature(name);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setFeature(java.lang.String, boolean)
     */
    public void setFeature(String name, boolean value)
        throws SAXNotRecognizedException, SAXNotSupportedException {
        xmlReader.setFeature(name, value);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getProperty(java.lang.String)
     */
    public Object getProperty(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException {
        // Returns the wrapped reader's value. For the declaration and lexical handler properties
        // that is the dispatcher, not the handler passed to setProperty.
        return xmlReader.getProperty(name);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String name, Object value)
        throws SAXNotRecognizedException, SAXNotSupportedException {
        if (name.equals("http://xml.org/sax/properties/declaration-handler")) {
            // Declaration and lexical handlers from callers go to the info side of the
            // dispatchers. The wrapped reader keeps the dispatchers themselves.
            dispatchingDeclHandler.setInfoDeclHandler((DeclHandler) value);
        } else if (
            name.equals("http://xml.org/sax/properties/lexical-handler")) {
            dispatchingLexicalHandler.setInfoLexicalHandler((LexicalHandler) value);
        } else {
            xmlReader.setProperty(name, value);
        }
    }

    // public EntityResolver methods

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setEntityResolver(org.xml.sax.EntityResolver)
     */
    public void setEntityResolver(EntityResolver resolver) {
        xmlReader.setEntityResolver(resolver);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getEntityResolver()
     */
    public EntityResolver getEntityResolver() {
        return xmlReader.getEntityResolver();
    }

    // public DTDHandler methods

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setDTDHandler(org.xml.sax.DTDHandler)
     */
    public void setDTDHandler(DTDHandler handler) {
        xmlReader.setDTDHandler(handler);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getDTDHandler()
     */
    public DTDHandler getDTDHandler() {
        return xmlReader.getDTDHandler();
    }

    // public ContentHandler methods

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setContentHandler(org.xml.sax.ContentHandler)
     */
    public void setContentHandler(ContentHandler handler) {
        // The wrapped reader keeps the dispatcher as content handler; the caller's handler only
        // receives info events.
        dispatchingDefaultHandler.setInfoContentHandler(handler);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getContentHandler()
     */
    public ContentHandler getContentHandler() {
        return dispatchingDefaultHandler.getInfoContentHandler();
    }

    // public ErrorHandler methods

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#setErrorHandler(org.xml.sax.ErrorHandler)
     */
    public void setErrorHandler(ErrorHandler handler) {
        xmlReader.setErrorHandler(handler);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getErrorHandler()
     */
    public ErrorHandler getErrorHandler() {
        return xmlReader.getErrorHandler();
    }

    // public parsing methods

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#parse(org.xml.sax.InputSource)
     */
    public void parse(InputSource input) throws IOException, SAXException {
        xmlReader.parse(input);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#parse(java.lang.String)
     */
    public void parse(String systemId) throws IOException, SAXException {
        xmlReader.parse(systemId);
    }

    //-------------------------------------------------------------------------
    // package implementation methods
    //-------------------------------------------------------------------------

    /**
     * gets a lock which allows to synchronize concurrent callback requests
     */
    static synchronized Object getLock() {
        // The lock is the listener list itself. register and deregister synchronize on the class
        // object, a different monitor, so holding this lock alone does not exclude them.
        return xmlReaderListeners;
    }

    /**
     * registers an instance of the type {@link TXMLReaderDecoratorListener} 
     * at a static list of registered listeners
     */
    static synchronized void registerXMLReaderListener(
        TXMLReaderDecoratorListener xmlReaderListener) {
        // Duplicates are kept: a listener added twice is notified twice until removed twice.
        xmlReaderListeners.add(xmlReaderListener);
    }

    /**
     * deregisters an instance of the type {@link TXMLReaderDecoratorListener}
     */
    static synchronized void deregisterXMLReaderListener(
        TXMLReaderDecoratorListener xmlReaderListener) {
        // Removes only the first occurrence; removing an unregistered listener does nothing.
        xmlReaderListeners.remove(xmlReaderListener);
    }

    //-------------------------------------------------------------------------
    // private static helper class
    //-------------------------------------------------------------------------

    /**
     * helper method for class loading
     * @param className canonical name of the class to be loaded
     * @return class object
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    //-------------------------------------------------------------------------
    // private attributes
    //-------------------------------------------------------------------------

    /** model reference to plain SAX XMLReader */
    private XMLReader xmlReader = null;
    /** defaultHandler to decide if we got info or query result */
    private TSAXDispatchingDefaultHandler dispatchingDefaultHandler = null;
    /** declHandler to decide if we got info DTD or query DTD */
    private TSAXDispatchingDeclHandler dispatchingDeclHandler = null;
    /** lexicalHandler to decide if we got info lexical or query lexical */
    private TSAXDispatchingLexicalHandler dispatchingLexicalHandler = null;
    /** list of registered XMLReader instantiation listeners */
    private static List xmlReaderListeners = new ArrayList();

    //-------------------------------------------------------------------------
    // Logging attributes
    //-------------------------------------------------------------------------

    /** Logger */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger =
        LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.8 $");

    //-------------------------------------------------------------------------
    // Contract attributes
    //-------------------------------------------------------------------------

    /** pre conditions are enabled? */
    private static final boolean PRE_CHECK =
        Precondition.isEnabled(
            (TXMLReaderDecorator.decoratorClass == null)
                ? (TXMLReaderDecorator.decoratorClass =
                    loadClass(
                        "com.zallador.tamino.db.api.response.sax.TXMLReaderDecorator"))
                : TXMLReaderDecorator.decoratorClass);
    /** post conditions are enabled? */
    private static final boolean POST_CHECK =
        Postcondition.isEnabled(
            (TXMLReaderDecorator.decoratorClass == null)
                ? (TXMLReaderDecorator.decoratorClass =
                    loadClass(
                        "com.zallador.tamino.db.api.response.sax.TXMLReaderDecorator"))
                : TXMLReaderDecorator.decoratorClass);

    //-------------------------------------------------------------------------
    // private classes
    //-------------------------------------------------------------------------

    /** class of the private SAX type {@link TXMLReaderDecorator} */
    static Class decoratorClass;
}
