package com.zallador.tamino.db.api.response.sax;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElementDefaultHandler;
import com.zallador.tamino.db.api.response.TInputStreamInterpreter;
import com.zallador.tamino.db.api.response.TResponseInfoContent;
import com.zallador.tamino.db.api.response.TResponseQueryContent;
import com.zallador.tamino.db.api.response.TStreamInterpretException;
import com.zallador.tamino.db.api.response.jdom.TJDOMInputStreamInterpreter;

import java.util.Iterator;

import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * SAX-based interpreter that delegates to a TJDOMInputStreamInterpreter given the
 * TXMLReaderDecorator class name. The registered query handlers reach every decorator built during
 * interpretation through InstantiationListener.
 */
public class TSAXInputStreamInterpreter
    extends TInputStreamInterpreter {

    //-------------------------------------------------------------------------
    // public constructor
    //-------------------------------------------------------------------------

    /**
     * Default constructor creates a TInputStreamInterpreter
     */
    public TSAXInputStreamInterpreter() {
        super();

        // mark the TInputStreamInterpreter as NOT initialized
        isInitialized = false;
    }

    //-------------------------------------------------------------------------
    // public methods
    //-------------------------------------------------------------------------

    /**
     * registers the element default handler, a DeclHandler or a LexicalHandler
     * @param property the property name
     * @param value the handler to register
     */
    public void setProperty(String property, Object value) {
        // The checks run in this order. A value that is both a DeclHandler and a LexicalHandler is
        // registered only as DeclHandler, and a value matching none is ignored.
        if (property.equals(TSAXElementDefaultHandler.SPECIFIER)) {
            //register the SAXElementDefaultHandler (respectively a subclass)
            if (logger.isLoggable(Level.WARNING))
                logger.warning("Registrating element default handler...");
            // Throws ClassCastException if the value is not a TSAXElementDefaultHandler.
            elementDefaultHandler = (TSAXElementDefaultHandler) value;
        } else if (
            ((declHandlerClass == null)
                ? (declHandlerClass =
                    loadClass("org.xml.sax.ext.DeclHandler"))
                : declHandlerClass)
                .isInstance(value)) {
            //register the DeclHandler
            declHandler = (DeclHandler) value;
        } else if (
            ((lexicalHandlerClass == null)
                ? (lexicalHandlerClass =
                    loadClass("org.xml.sax.ext.LexicalHandler"))
                : lexicalHandlerClass)
                .isInstance(value)) {
            //register the LexicalHandler
            lexicalHandler = (LexicalHandler) value;
        }
    }

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.response.TInputStreamInterpreter#getResponseInfoContent()
     */
    public TResponseInfoContent getResponseInfoContent() {
        // Before the first interpret there is no delegate, so no info content is available.
        if (inputStreamInterpreter == null)
            return null;
            
        return inputStreamInterpreter.getResponseInfoContent();
    }

    //-------------------------------------------------------------------------
    // protected methods
    //-------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.zallador.tamino.db.api.response.TInputStreamInterpreter#doInterpret(com.zallador.tamino.db.api.io.TInputStream)
     */
    protected void doInterpret(TInputStream input)
        throws TStreamInterpretException {

        if (!isInitialized)
            initialize();

        // get the stream header
        TStreamHeader streamHeader = input.getHeader();

        // The lock is the decorator's static listener list. Holding it across the whole interpret
        // means a decorator built here sees only this interpreter's listener. Without it, another
        // thread's handlers could be injected into this reader.
        synchronized (TXMLReaderDecorator.getLock()) {
            // register the XMLReaderInstantiationListener
            TXMLReaderDecorator.registerXMLReaderListener(instantiationListener);

            // reset the defaultHandler
            if (elementDefaultHandler != null) {
                // Reset so elements collected from an earlier response are not added to this one.
                elementDefaultHandler.reset();
            }

            try {
                // internal call to inputStreamInterpreter
                inputStreamInterpreter.interpret(input);
            } finally {
                // deregister the XMLReaderInstantiationListener
                TXMLReaderDecorator.deregisterXMLReaderListener(instantiationListener);
            }
        }

        // Query content is filled from SAX elements only when at least one element was collected.
        if (elementDefaultHandler != null
            && elementDefaultHandler.getFirstElement() != null) {
            // Every element gets the same collection and doctype, taken from the X-INO-Collection
            // and X-INO-Doctype stream headers.
            setResponseQueryContent(
                elementDefaultHandler.getElementIterator(),
                streamHeader.getValue("X-INO-Collection"),
                streamHeader.getValue("X-INO-Doctype"));
        }

        // copy the text of the internal response query content to the
        // response query content of this interpreter
        TResponseQueryContent interpreterResponseQuery =
            inputStreamInterpreter.getResponseQueryContent();
        // Query text from the delegate is copied only when non-empty, leaving this interpreter's
        // text untouched otherwise.
        if (interpreterResponseQuery != null
            && interpreterResponseQuery.getText().length() > 0) {
            getResponseQueryContent().setText(
                interpreterResponseQuery.getText());
        }
    }

    //-------------------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------------------

    /**
     * private method to do the initialization of this class
     */
    private void initialize() {
        // loadClass throws NoClassDefFoundError, an Error, which this catch (Exception) does not
        // intercept. Only other failures become the precondition report.
        try {
            // set XMLReaderInstantiationListener instance
            instantiationListener = new InstantiationListener();
            // set Class for the private data type TXMLReaderDecorator
            inputStreamInterpreter =
                new TJDOMInputStreamInterpreter(
                    ((decoratorClass == null)
                        ? (decoratorClass =
                            loadClass(
                                "com.zallador.tamino.db.api.response.sax.TXMLReaderDecorator"))
                        : decoratorClass)
                        .getName());
            isInitialized = true;
        } catch (Exception exception) {
            Precondition.check(
                false,
                "Problems finding the TXMLReaderDecorator!");
        }
    }

    /**
     * adds the elements of an iterator to the TResponseQueryContent of this
     * TInputStreamInterpreter
     * @param elementIt an iterator over TSAXElements
     * @param collection the collection associated with this response
     * @param doctype the doctype associated with this response
     */
    private void setResponseQueryContent(
        Iterator elementIt,
        String collection,
        String doctype) {
        TResponseQueryContent responseQueryContent = getResponseQueryContent();
        // A null or empty iterator leaves the query content unchanged.
        if (elementIt != null && elementIt.hasNext()) {
            // iterate over TSAXElements
            while (elementIt.hasNext()) {
                // The iterator must yield TSAXElement instances, or the cast throws
                // ClassCastException.
                TSAXElement element = (TSAXElement) elementIt.next();
                // create a TXMLObject out of this element
                TXMLObject xmlObject = TXMLObject.newInstance(element);
                // set the collection
                xmlObject.setCollection(collection);
                // set the doctype
                xmlObject.setDoctype(doctype);
                // add it to the response query content
                responseQueryContent.add(xmlObject);
            }
        }
    }

    /**
     * this class is a listener implementation of the interface
     * {@link TXMLReaderDecoratorListener}
     */
    private class InstantiationListener
        implements TXMLReaderDecoratorListener {
        //-----------------------------------------------------------------
        // implementation of the  TXMLReaderDecoratorListener interface
        //-----------------------------------------------------------------

        /* (non-Javadoc)
         * @see com.zallador.tamino.db.api.response.sax.TXMLReaderDecoratorListener#instantiationOccurred(com.zallador.tamino.db.api.response.sax.TXMLReaderDecorator)
         */
        public void instantiationOccurred(TXMLReaderDecorator xmlReaderDecorator) {
            // Runs inside the decorator's constructor, once all of its dispatchers exist. A
            // handler left null leaves the decorator's query slot empty. For content events that
            // means query events are dropped.
            if (elementDefaultHandler != null) {
                xmlReaderDecorator.setQueryContentHandler(elementDefaultHandler);
            }
            if (declHandler != null) {
                xmlReaderDecorator.setQueryDeclHandler(declHandler);
            }
            if (lexicalHandler != null) {
                xmlReaderDecorator.setQueryLexicalHandler(lexicalHandler);
            }
        }

    }

    //-------------------------------------------------------------------------
    // private attributes
    //-------------------------------------------------------------------------

    /** inputStreamInterpreter used for info content and non XML query content */
    private TJDOMInputStreamInterpreter inputStreamInterpreter = null;
    /** indicator, whether the TSAXInputStreamInterpreter was already 
        initialized */
    private boolean isInitialized = false;
    /** model defaultHandler */
    private TSAXElementDefaultHandler elementDefaultHandler = null;
    /** model declHandler */
    private DeclHandler declHandler = null;
    /** model lexicalHandler */
    private LexicalHandler lexicalHandler = null;
    /** model parserName */
    private String parserName = "";
    /** model decorated xml reader listener */
    private TXMLReaderDecoratorListener instantiationListener = null;

    //-------------------------------------------------------------------------
    // logging attributes
    //-------------------------------------------------------------------------

    /** Logger */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger =
        LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.13 $");

    //-------------------------------------------------------------------------
    // private classes
    //-------------------------------------------------------------------------

    /** class of the SAX type {@link org.xml.sax.ext.DeclHandler} */
    static Class declHandlerClass;

    /** class of the SAX type {@link org.xml.sax.ext.LexicalHandler} */
    static Class lexicalHandlerClass;

    /** class of the private SAX type {@link TXMLReaderDecorator} */
    static Class decoratorClass;

    //-------------------------------------------------------------------------
    // private helper methods
    //-------------------------------------------------------------------------

    /**
      * helper method for class loading
      * @param className canonical name of the class to be loaded
      * @return class object
      */
    static Class loadClass(String className) {
        try {
            // Each loadClass result is cached by callers in a static field, so a class is looked
            // up once per field.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Converted to an Error so callers need not declare a checked exception. Inside a
            // static initializer it surfaces as ExceptionInInitializerError.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
