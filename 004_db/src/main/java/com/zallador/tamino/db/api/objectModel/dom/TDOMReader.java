package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parse an XML document and return the parsed document to the user.
 */

public class TDOMReader {

    private static final String APACHE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";

    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";

    private final static boolean PRE_CHECK = Precondition.isEnabled(TDOMReader.class);

    private final static boolean POST_CHECK = Postcondition.isEnabled(TDOMReader.class);

    private final static String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME,
            "$Revision: 1.9 $");

    /**
     * Parse the content of the given Reader as an XML Document and return the
     * document.
     * 
     * @param input
     *            the content of this Reader will be parsed.
     * @return the document generated from the parsing.
     * @throws IOException
     *             if any I/O errors occur.
     * @throws SAXException
     *             if any parse errors occur.
     * @throws ParserConfigurationException
     *             if a parser cannot be configured.
     */
    public Document read(Reader input) throws IOException, SAXException,
            ParserConfigurationException {
        // A null system id means the parsed document gets no system id.
        return read(input, null);
    }

    /**
     * Parse the content of the given Reader as an XML Document and return the
     * document.
     * 
     * @param input
     *            the content of this Reader will be parsed.
     * @return the document generated from the parsing.
     * @param systemId
     *            the system id of the XML object.
     * @throws IOException
     *             if any I/O errors occur.
     * @throws SAXException
     *             if any parse errors occur.
     * @throws ParserConfigurationException
     *             if a parser cannot be configured.
     */
    public Document read(Reader input, String systemId) throws IOException,
            SAXException, ParserConfigurationException {
        // Checked before wrapping, since an InputSource around a null Reader would fail only
        // later, inside the parser.
        Precondition.check(input != null, "No Reader given.");

        InputSource inputSource = new InputSource(input);
        return read(inputSource, systemId);
    }

    /**
     * Parse the content of the given InputStream as an XML Document and return
     * the document.
     * 
     * @param input
     *            the content of this InputStream will be parsed.
     * @return the document generated from the parsing.
     * @throws IOException
     *             if any I/O errors occur.
     * @throws SAXException
     *             if any parse errors occur.
     * @throws ParserConfigurationException
     *             if a parser cannot be configured.
     */
    public Document read(InputStream input) throws IOException, SAXException,
            ParserConfigurationException {
        return read(input, null);
    }

    /**
     * Parse the content of the given InputStream as an XML Document and return
     * the document.
     * 
     * @param input
     *            the content of this InputStream will be parsed.
     * @param systemId
     *            the system id of the XML object.
     * @return the document generated from the parsing.
     * @throws IOException
     *             if any I/O errors occur.
     * @throws SAXException
     *             if any parse errors occur.
     * @throws ParserConfigurationException
     *             if a parser cannot be configured.
     */
    public Document read(InputStream input, String systemId)
            throws IOException, SAXException, ParserConfigurationException {
        Precondition.check(input != null, "No InputStream given.");

        InputSource inputSource = new InputSource(input);
        return read(inputSource, systemId);
    }

    /**
     * Parse the content of the given InputSource as an XML Document and return
     * the document.
     * 
     * @param inputSource
     *            the given InputSource of the XML object.
     * @param systemId
     *            the system id of the XML object.
     * @return the document generated from the parsing.
     * @throws IOException
     *             if any I/O errors occur.
     * @throws SAXException
     *             if any parse errors occur.
     * @throws ParserConfigurationException
     *             if a parser cannot be configured.
     */
    protected Document read(InputSource inputSource, String systemId)
            throws IOException, SAXException, ParserConfigurationException {

        // A null or empty id leaves the InputSource without a system id. Relative references then
        // have no base to resolve against.
        if (!TString.isEmpty(systemId)) {
            inputSource.setSystemId(systemId);
        }
        return getDocumentBuilder().parse(inputSource);
    }

    /**
     * DocumentBuilder is not guaranteed to be thread-safe, so none is shared between reads.
     */
    private DocumentBuilder getDocumentBuilder()
            throws ParserConfigurationException {
        // A new factory and DocumentBuilder are created on every call.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();

        // Namespace-aware parsing gives DOM nodes namespace URIs and local names, not just
        // qualified names.
        documentBuilderFactory.setNamespaceAware(true);
        // do not resolve external general entities
        try {
            // Each feature is set in its own try, so a parser lacking one still gets the others.
            // On failure the parse proceeds with that parser's default and a warning is logged.
            documentBuilderFactory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
        } catch (ParserConfigurationException parserConfigurationException) {
            if (logger.isLoggable(Level.WARNING)) {
                logger
                        .warning("Could not set the parser feature:"
                                + EXTERNAL_GENERAL_ENTITIES);
            }
        }
        // do not resolve external parameter entities
        try {
            documentBuilderFactory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
        } catch (ParserConfigurationException parserConfigurationException) {
            if (logger.isLoggable(Level.WARNING)) {
                logger
                        .warning("Could not set the parser feature:"
                                + EXTERNAL_PARAMETER_ENTITIES);
            }
        }
        // XInclude is off, so include directives in the input are not followed to fetch other
        // documents.
        documentBuilderFactory.setXIncludeAware(false);
        // External DTD loading is switched off unless the preference asks for it. This attribute
        // is specific to Apache parsers.
        if (!TPreference.getInstance().useApacheLoadExternalDTD()) {
            try {
                // Unlike setFeature, setAttribute signals an unknown name with
                // IllegalArgumentException, hence the different catch.
                documentBuilderFactory.setAttribute(APACHE_LOAD_EXTERNAL_DTD,
                        Boolean.FALSE);
            } catch (IllegalArgumentException illegalArgumentException) {

                // the implementation of the document builder factory does not
                // support the setting of the attribute, just log out this
                // as a warning!
                if (logger.isLoggable(Level.WARNING)) {
                    logger
                            .warning("Could not set the parser feature:"
                                    + APACHE_LOAD_EXTERNAL_DTD);
                }
            }
        }
        return documentBuilderFactory.newDocumentBuilder();
    }
}
