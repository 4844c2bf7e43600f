package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Adapter for using the SAX API in combination with SAX repesentations as XML object within the
 * Tamino Java API.
 * <P>
 * A SAX representation can be used as XML object in the Tamino Java API. It forms a member
 * character of the object model {@link TSAXObjectModel} and declares a common interface for
 * handling an inner SAX document or element alike. It is an adapter for applying the Tamino API for
 * Tamino with SAX objects.
 * </P>
 * 
 */
public class TSAXAdapter extends TXMLObject {

   /**
    * Constructor for this TSAXAdapter(null).
    * 
    * @see #TSAXAdapter(TSAXElement)
    */
   public TSAXAdapter() {
      // Starts with no inner element, so docname and id are kept in the superclass until a read
      // supplies an element.
      this((TSAXElement) null);
   }

   /**
    * Constructor for this TSAXAdapter(TSAXDocument).
    * 
    * @param document SAX document representation serving as inner document. Must not be
    *           <CODE>null</CODE>.
    */
   public TSAXAdapter(TSAXDocument document) {
      // The element constructor stores the root element first. The document and the flag are set
      // afterwards, so writeTo outputs the whole document.
      this(document != null ? document.getRootElement() : null);
      this.document = document;
      isBuildFromDocument = true;
   }

   /**
    * Constructor for this TSAXAdapter(TSAXElement).
    * 
    * @param element SAX element representation serving as inner element. Possibly <CODE>null</CODE>
    *           .
    */
   public TSAXAdapter(TSAXElement element) {
      this.element = element;
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#setDocname(String)
    */
   public void setDocname(String docname) {
      // With an element present, the docname lives on the element itself and the superclass value
      // is bypassed.
      if (element != null)
         element.setDocname(docname);
      else
         super.setDocname(docname);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#setId(String)
    */
   public void setId(String id) {
      if (element != null)
         element.setId(id);
      else
         super.setId(id);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDocname()
    */
   public String getDocname() {
      String docname = "";
      if (element != null)
         docname = element.getDocname();
      else
         docname = super.getDocname();
      return docname;
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getId()
    */
   public String getId() {
      String id = "";
      if (element != null) {
         id = element.getId();
         // An element without an id yields "", matching the superclass getter's empty result.
         id = id != null ? id : "";
      } else
         id = super.getId();
      return id;
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDoctype()
    */
   public String getDoctype() {
      String doctype = super.getDoctype();
      // An explicit doctype from the superclass wins; the element's doctype is only a fallback.
      if (doctype.equals("") && element != null)
         doctype = element.getDoctype();
      return doctype;
   }

   /**
    * Returns the inner SAX document representation to which the enclosing object model wrapper
    * provides access.
    * 
    * @return SAX document representation as an object. The object is capable of being casted to
    *         {@link com.zallador.tamino.db.api.objectModel.sax.TSAXDocument}.
    */
   public Object getDocument() {
      return document;
   }

   /**
    * Returns the inner SAX element representation to which the enclosing object model wrapper
    * provides access.
    * 
    * @return SAX element representation as an object.
    */
   public Object getElement() {
      return element;
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readFrom(java.io.InputStream)
    */
   public void readFrom(InputStream anInputStream) throws TStreamReadException {
      readFrom(anInputStream, getSystemId());
   }

   /**
    * Reads the XML content of a given input stream into the inner SAX element or SAX document
    * representation provided by this TSAXAdapter.
    * 
    * @param anInputStream Input stream delivering XML data. Must not be <CODE>null</CODE>.
    * @param systemId the system ID, usually the name of the entity that represents the input data.
    * @throws TStreamReadException If some problems occur while reading XML data and storing it into
    *            a TSAXAdapter instance.
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readFrom(java.io.InputStream,
    *      java.lang.String)
    */
   public void readFrom(InputStream anInputStream, String systemId) throws TStreamReadException {
      if (timeLogger.isLoggingOn()) {
         TTimekeeper keeper = timeLogger.getTopTimekeeper("readFrom");
         try {
            internalReadFrom(anInputStream, systemId);
         } finally {
            keeper.end();
         }
      } else {
         internalReadFrom(anInputStream, systemId);
      }
   }

   private void internalReadFrom(InputStream anInputStream, String systemId)
         throws TStreamReadException {
      // Checked outside the try, so a missing handler is not reported as a TStreamReadException.
      // The handler must first be supplied through setProperty.
      Precondition.check(providesSAXHandler(),
            "Reading from byte input stream not possible. No SAX handler given!");
      try {
         InputSource inputSource = new InputSource(anInputStream);
         if (!TString.isEmpty(systemId))
            inputSource.setSystemId(systemId);
         parse(inputSource);
         // The document is taken from the shared handler after parsing, so the result is whatever
         // that handler built during this parse.
         document = defaultHandler.getDocument();
         // With no element, docname and id were held in the superclass. They are cleared because
         // from now on the getters delegate to the new root element.
         if (element == null) {
            super.setDocname(null);
            super.setId(null);
         }
         element = document.getRootElement();
         isBuildFromDocument = true;
      } catch (Exception exception) {
         // Byte stream failures use message TAJSXE0901; the character stream variant uses
         // TAJSXE0902.
         throw new TStreamReadException(
               new TSaxMessages().createTResourceId(getLocale(), TSaxMessages.TAJSXE0901),
               exception,getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readFrom(java.io.Reader)
    */
   public void readFrom(Reader aReader) throws TStreamReadException {
      readFrom(aReader, getSystemId());
   }

   /**
    * Reads the XML content of a given input stream using a Reader into the inner SAX element or SAX
    * document representation provided by this TSAXAdapter.
    * 
    * @param aReader Reader delivering character stream data from a subjacent input stream. Must not
    *           be <CODE>null</CODE>.
    * @param systemId the system ID, usually the name of the entity that represents the input data.
    * @throws TStreamReadException If some problems occur while reading XML data and storing it into
    *            a TSAXAdapter instance.
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readFrom(java.io.Reader,
    *      java.lang.String)
    */
   public void readFrom(Reader aReader, String systemId) throws TStreamReadException {
      if (timeLogger.isLoggingOn()) {
         TTimekeeper keeper = timeLogger.getTopTimekeeper("readFrom");
         try {
            internalReadFrom(aReader, systemId);
         } finally {
            keeper.end();
         }
      } else {
         internalReadFrom(aReader, systemId);
      }
   }

   private void internalReadFrom(Reader aReader, String systemId) throws TStreamReadException {
      // Same handler requirement as for byte streams; the parser decodes the characters itself.
      Precondition.check(providesSAXHandler(),
            "Reading from character input stream not possible. No SAX handler given!");
      try {
         InputSource inputSource = new InputSource(aReader);
         if (!TString.isEmpty(systemId))
            inputSource.setSystemId(systemId);
         parse(inputSource);
         document = defaultHandler.getDocument();
         if (element == null) {
            super.setDocname(null);
            super.setId(null);
         }
         element = document.getRootElement();
         isBuildFromDocument = true;
      } catch (Exception exception) {
         throw new TStreamReadException(
               new TSaxMessages().createTResourceId(getLocale(), TSaxMessages.TAJSXE0902),
               exception, getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#writeTo(java.io.OutputStream)
    */
   public void writeTo(OutputStream anOutputStream) throws TStreamWriteException {
      // Either an element or a document must be present.
      Precondition
            .check(element != null || document != null,
                  "There is currently no consumable XML resource given! Provide consumable resource first!");
      OutputStreamWriter outputStreamWriter = null;
      try {
         // Bytes are encoded with the encoding from the global preferences, not one chosen by the
         // caller.
         outputStreamWriter = new OutputStreamWriter(anOutputStream, TPreference.getInstance()
               .getEncoding());
      } catch (UnsupportedEncodingException exception) {
         Precondition.check(false, "Unsupported encoding!");
      }
      // The writer is flushed but not closed, so the caller's output stream stays open.
      writeTo(outputStreamWriter);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#writeTo(java.io.Writer)
    */
   public void writeTo(Writer aWriter) throws TStreamWriteException {
      Precondition
            .check(element != null || document != null,
                  "There is currently no consumable XML resource given! Provide consumable resource first!");
      try {
         // A document adapter writes the whole document; otherwise only the element is written.
         if (isBuildFromDocument) {
            document.writeTo(aWriter);
         } else {
            element.writeTo(aWriter);
         }
         // The flush pushes out characters still buffered in the writer, for example the
         // OutputStreamWriter created by the byte stream variant.
         aWriter.flush();
      } catch (Exception exception) {
         throw new TStreamWriteException(
               new TSaxMessages().createTResourceId(getLocale(), TSaxMessages.TAJSXE0903),
               exception, getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#canWriteToOutputStream()
    */
   protected boolean canWriteToOutputStream() {
      return (element != null) || (document != null);
   }

   /**
    * {@inheritDoc}
    */
   protected void setProperty(String key, Object value) {
      // Only a TSAXDocumentDefaultHandler stored under its SPECIFIER key is taken. Other keys, or
      // values of another type, are ignored without an error.
      if (key.equals(TSAXDocumentDefaultHandler.SPECIFIER)
            && TSAXDocumentDefaultHandler.class.isInstance(value))
         defaultHandler = (TSAXDocumentDefaultHandler) value;
   }

   /**
    * Performs SAX parsing of this TSAXAdapter.
    * 
    * @param anInputSource Input source delivering XML data. Must not be <CODE>null</CODE>.
    * @exception SAXException If any error during SAX parsing occurs.
    * @exception ParserConfigurationException If a serious configuration error occurs.
    * @exception IOException If any I/O error occurs.
    */
   private void parse(InputSource anInputSource) throws SAXException, ParserConfigurationException,
         IOException {
      // The timekeeper is ended in finally, so parser time is recorded even when parsing throws.
      if (timeLogger.isLoggingOn()) {
         TTimekeeper keeper = timeLogger.getParserTimekeeper();
         try {
            SAXParser saxParser = createSAXParser();
            saxParser.parse(anInputSource, defaultHandler);
         } finally {
            keeper.end();
         }
      } else {
         SAXParser saxParser = createSAXParser();
         saxParser.parse(anInputSource, defaultHandler);
      }
   }

   /**
    * Creates a SAX parser that does not load external entities or external DTDs.
    * 
    * @return The configured SAX parser.
    * @exception SAXException If a feature cannot be set.
    * @exception ParserConfigurationException If a serious configuration error occurs.
    */
   private static SAXParser createSAXParser() throws SAXException, ParserConfigurationException {
      // A new factory and parser per parse. Disabling external entities and external DTD loading
      // means the input cannot make the parser open files or URLs.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return factory.newSAXParser();
   }

   /**
    * Indicates whether a SAX document handler is given as specified property or not. Reading
    * requires such a handler.
    * 
    * @return Boolean indicator for the given property.
    */
   private boolean providesSAXHandler() {
      return (defaultHandler != null);
   }

   private boolean isBuildFromDocument = false;
   private TSAXDocument document = null;
   private TSAXElement element = null;
   private TSAXDocumentDefaultHandler defaultHandler = null;
   private static TTimeLogger timeLogger = TTimeLogger.getInstance();
}
