package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>TDOMReader</code> is a utility class for obtaining a DOM document from
 * a stream object.
 * <p>
 * Here is a simple example which parses a XML document and returns the
 * DOM document:
 * <pre>
 *    String line = "file.xml";
 *    FileInputStream fis = new FileInputStream(line);
 *
 *    TDOMReader domReader  = new TDOMReader();
 *    Document document = domReader.read(fis);
 * </pre>
 */
public class TDOMReader {

    ////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////

    /** Apache external resource loading feature */
    private static final String APACHE_LOAD_EXTERNAL_DTD =
        "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /** Logging info. */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();

    /** Logging support */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.12 $");
    
    /** The time stamp logger */
    private static TTimeLogger timeLogger = TTimeLogger.getInstance();

    /** Constructs a tamino Dom reader instance. */
    public TDOMReader() {
    }

    /** Reads a DOM document from Reader without a system id. */
    public Document read(Reader reader)
            throws IOException, SAXException, ParserConfigurationException {
        // A null system id is skipped by read(InputSource, String).
        return read(reader, null);
    }

    /** Reads a DOM document from Reader using the given system id. */
    public Document read(Reader reader, String systemId)
            throws IOException, SAXException, ParserConfigurationException {
        
        // Checked before the InputSource is built.
        Precondition.check(reader != null, "No Reader given.");

        InputSource is = new InputSource(reader);
        return read(is, systemId);
    }

    /** Reads a DOM document from InputStream without a system id. */
    public Document read(InputStream stream)
            throws IOException, SAXException, ParserConfigurationException {
        return read(stream, null);
    }

    /** Reads a DOM document from InputStream using the given system id. */
    public Document read(InputStream stream, String systemId)
            throws IOException, SAXException, ParserConfigurationException {
        
        Precondition.check(stream != null, "No InputStream given.");

        InputSource is = new InputSource(stream);
        return read(is, systemId);
    }

    /**
     * Reads a DOM document from InputSource using the given system id.
     *
     * @param is the InputSource.
     * @param systemId the system id.
     */
    protected Document read(InputSource is, String systemId)
            throws IOException, SAXException, ParserConfigurationException {

        // A null or empty system id leaves the source without one.
        if (!TString.isEmpty(systemId)) {
            is.setSystemId(systemId);
        }

        // Parser time is recorded only with logging on; finally ends it even when parsing throws.
        if (timeLogger.isLoggingOn()) {
            TTimekeeper timekeeper = timeLogger.getParserTimekeeper(); 
            try {
                return getDocumentBuilder().parse(is);
            } finally {
                timekeeper.end();
            }
        } else {
            return getDocumentBuilder().parse(is);
        }
    }

    /** Returns the document builder. */
    private DocumentBuilder getDocumentBuilder()
            throws ParserConfigurationException {
        // A new factory and builder are made for every parse, so no DocumentBuilder, which is not
        // thread-safe, is shared.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getLocalName returns null and TDOMWriter's prefix check and
        // TDOMAdapter.getDoctype's namespace lookup would not work.
        dbf.setNamespaceAware(true);

        // external general entities are never resolved
        try {
            // A parser that rejects a feature only logs a warning, and parsing continues without
            // that setting.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException e) {
            if (logger.isLoggable(300)) {
                logger.warning("Could not set the parser feature:http://xml.org/sax/features/external-general-entities");
            }
        }

        // external parameter entities are never resolved
        try {
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            if (logger.isLoggable(300)) {
                logger.warning("Could not set the parser feature:http://xml.org/sax/features/external-parameter-entities");
            }
        }

        // limit entity expansion and related processing
        try {
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            if (logger.isLoggable(300)) {
                logger.warning("Could not set the parser feature:" + XMLConstants.FEATURE_SECURE_PROCESSING);
            }
        }
        // XInclude elements stay in the tree as ordinary elements.
        dbf.setXIncludeAware(false);

        // if we don't use the external loading feature set it to false.
        if (!TPreference.getInstance().useApacheLoadExternalDTD()) {
            // This attribute is Xerces-specific; other parsers throw IllegalArgumentException,
            // which is logged. With the preference on, the parser's default is left.
            try {
                dbf.setAttribute(APACHE_LOAD_EXTERNAL_DTD, Boolean.FALSE);
            } catch (IllegalArgumentException e) {
                if (logger.isLoggable(300)) {
                    logger.warning("Could not set the parser feature:" + APACHE_LOAD_EXTERNAL_DTD);
                }
            }
        }
        return dbf.newDocumentBuilder();
    }

}
