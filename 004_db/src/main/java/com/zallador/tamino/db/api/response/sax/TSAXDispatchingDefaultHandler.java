package com.zallador.tamino.db.api.response.sax;

import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.namespace.TXQLNamespace;
import com.zallador.tamino.db.api.namespace.TXQNamespace;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class dispatches SAX events to two {@link org.xml.sax.ContentHandler}.
 * It allows to use one {@link org.xml.sax.XMLReader} to parse the whole
 * stream, whether the stream contains info elements or XQuery results.
 * If we encounter a result element we know that it must be 
 * a result document.
 * <BR>Events outside of a result element are passed to the info producing
 * {@link org.xml.sax.ContentHandler}; the result element itself is passed
 * to the info producing {@link org.xml.sax.ContentHandler} as well.
 * <BR>Events inside of a result element are forwarded to the query producing  
 * {@link org.xml.sax.ContentHandler}. On the end of the result element we
 * drop back from {@link #QUERY_EVENT} to {@link #INFO_EVENT}.
 * The document events are ignored.
 * 
 */
public class TSAXDispatchingDefaultHandler
    extends DefaultHandler {
    
    //-------------------------------------------------------------------------
    // public final attribute
    //-------------------------------------------------------------------------
    
    /** INFO_EVENT Flag */
    public final static int INFO_EVENT = 1;
    /** QUERY_EVENT Flag */
    public final static int QUERY_EVENT = 2;
    
    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    
    /**
     * constructor initializing the SAXDispatchingDefaultHandler
     * @param infoContentHandler info ContentHandler
     * @param queryContentHandler query ContentHandler
     */
    public TSAXDispatchingDefaultHandler(
        ContentHandler infoContentHandler,
        ContentHandler queryContentHandler) {
        // Handlers may be null here; setInfoContentHandler and setQueryContentHandler can fill
        // them in later, before parsing starts.
        super();
        
        // Every instance starts outside a result element, so all events go to the info handler
        // until a result element starts.
        eventMode = INFO_EVENT;
        this.infoContentHandler = infoContentHandler;
        this.queryContentHandler = queryContentHandler;
    }
    
    //-------------------------------------------------------------------------
    // public methods
    //-------------------------------------------------------------------------
    
    /**
     * sets the info ContentHandler
     * @param infoContentHandler info ContentHandler, if null
     * the infoContentHandler is not used
     */
    public void setInfoContentHandler(ContentHandler infoContentHandler) {
        this.infoContentHandler = infoContentHandler;
    }
    
    /**
     * gets the info ContentHandler
     * @return the ContentHandler used to produce an info element
     */
    public ContentHandler getInfoContentHandler() {
        return infoContentHandler;
    }
    
    /**
     * sets the query ContentHandler
     * @param queryContentHandler query ContentHandler, if null
     * the queryContentHandler is not used
     */
    public void setQueryContentHandler(ContentHandler queryContentHandler) {
        this.queryContentHandler = queryContentHandler;
    }
    
    /**
     * gets the query ContentHandler
     * @return the ContentHandler used to produce a query element
     */
    public ContentHandler getQueryContentHandler() {
        return queryContentHandler;
    }
    
    /**
     * returns the event mode 
     * @return INFO_EVENT / QUERY_EVENT
     */
    public int getEventMode() {
        return eventMode;
    }
    
    //-------------------------------------------------------------------------
    // public EntityResolver methods
    //-------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException {
        // Returning null lets the parser open the entity's system id itself, as SAX defines.
        return null;
    }
    
    //-------------------------------------------------------------------------
    // public DTDHandler methods
    //-------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see org.xml.sax.DTDHandler#notationDecl(java.lang.String, java.lang.String, java.lang.String)
     */
    public void notationDecl(String name, String publicId, String systemId)
        throws SAXException {
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.DTDHandler#unparsedEntityDecl(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void unparsedEntityDecl(
        String name,
        String publicId,
        String systemId,
        String notationName)
        throws SAXException {
    }
    
    //-------------------------------------------------------------------------
    // public ContentHandler methods
    //-------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    public void setDocumentLocator(Locator locator) {
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        // ignore this event
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws SAXException {
        // ignore this event
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
     */
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        // We adopt the prefix mappings from info element or result document
        if (eventMode == INFO_EVENT && infoContentHandler != null) {
            // SAX reports a mapping before its startElement, so a mapping declared on the result
            // element itself arrives while still in INFO mode and goes to the info handler.
            infoContentHandler.startPrefixMapping(prefix, uri);
        } else if (eventMode == QUERY_EVENT && queryContentHandler != null) {
            queryContentHandler.startPrefixMapping(prefix, uri);
        }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
     */
    public void endPrefixMapping(String prefix) throws SAXException {
        // We adopt the prefix mappings from info element or result document
        if (eventMode == INFO_EVENT && infoContentHandler != null) {
            // endPrefixMapping follows its endElement, so the result element's mappings end after
            // the switch back to INFO mode. They stay paired with their start on the info handler.
            infoContentHandler.endPrefixMapping(prefix);
        } else if (eventMode == QUERY_EVENT && queryContentHandler != null) {
            queryContentHandler.endPrefixMapping(prefix);
        }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes atts)
        throws SAXException {
            
        // This test must stay ahead of the plain INFO branch, or the result element would never
        // switch the mode. The match is on the exact qName, so a result element written with a
        // different prefix is not recognized.
        if ((eventMode == INFO_EVENT)
            && (qName.equals(XQL_RESULT_ELEMENT)
                || qName.equals(XQ_RESULT_ELEMENT))) {
                    
            // transmit the event of the root result element to info content handler
            eventMode = QUERY_EVENT;
            // The result element itself goes to the info handler, and the level goes from -1 to 0.
            // A child then takes it to 1, its end back to 0.
            if (infoContentHandler != null) infoContentHandler.startElement(
                namespaceURI,
                localName,
                qName,
                atts);
            //we are at the beginning of a result
            xqlResultLevel++;
        } else if (eventMode == INFO_EVENT && infoContentHandler != null) {
            // Outside a result, events are dropped while no info handler is set.
            infoContentHandler.startElement(
                namespaceURI,
                localName,
                qName,
                atts);
        } else if (eventMode == QUERY_EVENT && queryContentHandler != null) {
            // The level counts depth below the result element. It is raised before forwarding, so
            // a first-level child is at 1.
            xqlResultLevel++;
            queryContentHandler.startElement(
                namespaceURI,
                localName,
                qName,
                atts);
        }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
            
        if ((eventMode == QUERY_EVENT)
            && (qName.equals(XQL_RESULT_ELEMENT)
                || qName.equals(XQ_RESULT_ELEMENT))) {
                    
            // transmit the end result element to info content handler
            eventMode = INFO_EVENT;
            // The level is reset to -1 rather than decremented. An unbalanced count inside one
            // result never carries into the next.
            if (infoContentHandler != null) infoContentHandler.endElement(namespaceURI, localName, qName);
            //reset result level we are outside an result document
            xqlResultLevel = -1;
        } else if (eventMode == INFO_EVENT && infoContentHandler != null) {
            infoContentHandler.endElement(namespaceURI, localName, qName);
        } else if (eventMode == QUERY_EVENT && queryContentHandler != null) {
            // Lowered before forwarding. When a first-level child ends, the level is back to 0,
            // meaning directly inside the result element.
            xqlResultLevel--;
            queryContentHandler.endElement(namespaceURI, localName, qName);
        }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        if (eventMode == INFO_EVENT && infoContentHandler != null) {
            infoContentHandler.characters(ch, start, length);
        } else if (eventMode == QUERY_EVENT && queryContentHandler != null) {
            // Level 0 means text lying directly in the result element, outside any result
            // document. Such text belongs to the info handler. This branch is only reached while a
            // query handler is set; otherwise that text is dropped.
            if (xqlResultLevel == 0) {
                if (infoContentHandler != null) infoContentHandler.characters(ch, start, length);
            } else {
                queryContentHandler.characters(ch, start, length);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
     */
    public void processingInstruction(String target, String data)
        throws SAXException {
        if (eventMode == INFO_EVENT && infoContentHandler != null) {
            // Unlike characters, there is no level-0 check here. A processing instruction directly
            // inside the result element goes to the query handler.
            infoContentHandler.processingInstruction(target, data);
        } else if (eventMode == QUERY_EVENT && queryContentHandler != null) {
            queryContentHandler.processingInstruction(target, data);
        }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
     */
    public void skippedEntity(String name) throws SAXException {
    }
    
    //-------------------------------------------------------------------------
    // public ErrorHandler interface
    //-------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning(SAXParseException exception) throws SAXException {
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
     */
    public void error(SAXParseException exception) throws SAXException {
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        // Warnings and recoverable errors are swallowed above. Only fatal errors abort the parse,
        // by rethrowing the parser's own exception.
        throw exception;
    }
    
    //-------------------------------------------------------------------------
    // private static attributes
    //-------------------------------------------------------------------------
    
    /** XQL Result Element */
    private static final String XQL_RESULT_ELEMENT =
        TXQLNamespace.RESULT.getQualifiedName();
    /** XQ Result Element */
    private static final String XQ_RESULT_ELEMENT =
        TXQNamespace.RESULT.getQualifiedName();
        
    //-------------------------------------------------------------------------
    // private attributes
    //-------------------------------------------------------------------------
    
    /** INFO or QUERY mode */
    private int eventMode = INFO_EVENT;
    /** level of XQL result elements; initial value is -1 */
    private int xqlResultLevel = -1;
    /** info ContentHandler */
    private ContentHandler infoContentHandler = null;
    /** query ContentHandler */
    private ContentHandler queryContentHandler = null;
    
    //-------------------------------------------------------------------------
    // logging attributes
    //-------------------------------------------------------------------------
    
    /** Logger */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger =
        LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.8 $");
        
}
