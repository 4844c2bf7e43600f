package com.zallador.tamino.db.api.objectModel.jdom;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Adapter for using JDOM representations as XML object in Tamino Java API.
 * <P>A wrapped JDOM object can be used as XML object in the Tamino Java API.
 * It forms a member of the XML object model {@link TJDOMObjectModel} and declares a common
 * interface for handling an inner JDOM document or element alike.</P>
 * <P>The class TJDOMAdapter can be seen as a mere syntactical convenience in order to apply
 * the Tamino API for use with Tamino, using a JDOM object.</P>
 * 
 */
public class TJDOMAdapter extends TXMLObject implements Serializable {

   /**
    * Constructor for this TJDOMAdapter(null).
    * 
    */
   public TJDOMAdapter() {
      // Starts with no inner element, so docname and id are kept in the superclass until an
      // element is read or given.
      this((Element) null);
   }

   /**
    * Constructor for this TJDOMAdapter(Document).
    * 
    * @param aJDOMDocument JDOM document representation serving as inner document. Must not be
    *           <CODE>null</CODE>.
    */
   public TJDOMAdapter(Document aJDOMDocument) {
      // The root element passes through the element constructor, which takes the document from it;
      // the flag is set afterwards so writeTo outputs the whole document, not just the root
      // element.
      this(aJDOMDocument != null ? aJDOMDocument.getRootElement() : null);
      isBuildFromDocument = true;
   }

   /**
    * Constructor for this TJDOMAdapter(Element).
    * 
    * @param aJDOMElement JDOM element representation serving as inner element. Possibly
    *           <CODE>null</CODE>.
    */
   public TJDOMAdapter(Element aJDOMElement) {
      // For a null element both fields stay null. An element not attached to a document leaves
      // document null, so such an adapter writes only the element.
      if (aJDOMElement != null) {
         document = aJDOMElement.getDocument();
         element = aJDOMElement;
      }
      // Also called from readObject, because the outputter is not part of the serialized state.
      initializeIOHelpers();
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#setDocname(String)
    */
   public void setDocname(String docName) {
      // A null or empty docname means removal: the ino:docname attribute is dropped from the
      // element, or the superclass value is cleared.
      if (docName != null && !docName.equals(""))
         if (element == null)
            super.setDocname(docName);
         else {
            // The attribute is matched by local name in the ino namespace, so a same-named
            // attribute in another namespace is neither read nor overwritten.
            Attribute attribute = element.getAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
            if (attribute != null)
               attribute.setValue(docName);
            else {
               attribute = new Attribute(TInoNamespace.DOCNAME.getName(), docName, inoNamespace);
               element.setAttribute(attribute);
            }
         }
      else if (element == null)
         super.setDocname(null);
      else
         element.removeAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#setId(String)
    */
   public void setId(String id) {
      // Same rule as setDocname: null or empty removes the ino:id attribute or clears the
      // superclass value.
      if (id != null && id.length() != 0)
         if (element == null)
            super.setId(id);
         else {
            Attribute idAttribute = element.getAttribute(TInoNamespace.ID.getName(), inoNamespace);
            if (idAttribute != null)
               idAttribute = idAttribute.setValue(id);
            else {
               idAttribute = new Attribute(TInoNamespace.ID.getName(), id, inoNamespace);
               element.setAttribute(idAttribute);
            }
         }
      else if (element == null)
         super.setId(null);
      else
         element.removeAttribute(TInoNamespace.ID.getName(), inoNamespace);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDocname()
    */
   public String getDocname() {
      // Once an element exists, the attribute on the element is the only source; a value set
      // earlier in the superclass is not consulted.
      if (element == null)
         return super.getDocname();
      else {
         Attribute attribute = element.getAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
         // A missing attribute yields "" rather than null.
         return attribute != null ? attribute.getValue() : "";
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getId()
    */
   public String getId() {
      if (element == null)
         return super.getId();
      else {
         Attribute attribute = element.getAttribute(TInoNamespace.ID.getName(), inoNamespace);
         return attribute != null ? attribute.getValue() : "";
      }
   }

   /**
    * Supports the special handling of a JDOM Element as inner document representation in the sense
    * of the general XML object model which is featuring only document objects as wrapped XML
    * objects. <br>
    * If no doctype is given by {@link TXMLObject#getDoctype()} and an inner element exists, the
    * qualified name of that element is returned.
    * 
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDoctype()
    */
   public String getDoctype() {
      // An explicit doctype from the superclass wins. Only an empty one is replaced by the
      // element's qualified name, e.g. "bib:book" for <bib:book>.
      String docType = super.getDoctype();
      if (element != null) {
         if (docType.equals("")) {
            //Regard JDOM element as inner document representation
            //providing physical type information through element name:
            docType = element.getQualifiedName();
         }
      }
      return docType;
   }

   /**
    * Returns the inner JDOM document representation to which the enclosing object model wrapper
    * provides access.
    * 
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDocument()
    * 
    * @return JDOM document representation as an object.
    */
   public Object getDocument() {
      return document;
   }

   /**
    * Returns the inner JDOM element representation to which the enclosing object model wrapper
    * provides access.
    * 
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getElement()
    * 
    * @return JDOM element representation as an object.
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
    * Reads the XML content of a given input stream into the inner JDOM element or JDOM document
    * representation provided by this TJDOMAdapter.
    * <P>
    * The inner JDOM document and element are replaced with the ones parsed from the input stream.
    * </P>
    * 
    * @param anInputStream Input stream delivering XML data. Must not be <CODE>null</CODE>.
    * @param systemId the system ID, usually the name of the entity that represents the input data.
    * @throws TStreamReadException If some problems occur while reading XML data and storing it into
    *            a TJDOMAdapter instance.
    */
   public void readFrom(InputStream anInputStream, String systemId) throws TStreamReadException {
      // The timekeeper is ended in finally, so the timing is closed even when reading fails.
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
      try {
         // Parsing runs first; on a parse error, document, element and the docname and id are left
         // unchanged.
         document = build(anInputStream, systemId);
         // With no element, docname and id were held in the superclass. They are cleared before
         // the new root takes over, because the getters then read only the element's attributes.
         if (element == null) {
            super.setDocname(null);
            super.setId(null);
         }
         element = document.getRootElement();
         // Content read from a stream is always a full document, so writeTo outputs the document
         // with its declaration.
         isBuildFromDocument = true;
      } catch (Exception exception) {
         // Every failure, including a runtime exception from the parser, is wrapped as a read
         // error with message TAJJDE0801.
         throw new TStreamReadException(
               new TJDomMessages().createTResourceId(getLocale(), TJDomMessages.TAJJDE0801),
               exception, getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readFrom(java.io.Reader)
    */
   public void readFrom(Reader aReader) throws TStreamReadException {
      readFrom(aReader, getSystemId());
   }

   /**
    * Reads the XML content of a given input stream using a Reader into the inner JDOM element or
    * JDOM document representation provided by this TJDOMAdapter.
    * <P>
    * The inner JDOM document and element are replaced with the ones parsed from the reader.
    * </P>
    * 
    * @param aReader Reader delivering character stream data from a subjacent input stream. Must not
    *           be <CODE>null</CODE>.
    * @param systemId the system ID, usually the name of the entity that represents the input data.
    * @throws TStreamReadException If some problems occur while reading XML data and storing it into
    *            a TJDOMAdapter instance.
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

   /**
    * Same steps as the byte stream variant, except that the parser decodes the characters itself.
    */
   private void internalReadFrom(Reader aReader, String systemId) throws TStreamReadException {
      try {
         document = build(aReader, systemId);
         if (element == null) {
            super.setDocname(null);
            super.setId(null);
         }
         element = document.getRootElement();
         isBuildFromDocument = true;
      } catch (Exception exception) {
         throw new TStreamReadException(
               new TJDomMessages().createTResourceId(getLocale(), TJDomMessages.TAJJDE0801),
               exception, getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#writeTo(java.io.OutputStream)
    * @param anOutputStream Output stream into which the XML data of the inner JDOM component shall
    *           be written. Must not be <CODE>null</CODE>.
    * @param encoding the encoding
    * @throws TStreamWriteException If some problems occur while writing XML data to the output
    *            stream argument.
    */
   public void writeTo(OutputStream anOutputStream, String encoding) throws TStreamWriteException {
      // Fails before any output is written if no element is present.
      Precondition.check(getElement() != null,
            "No DOM element is given. Writing to output stream not possible!");
      // An empty encoding keeps the outputter's current setting. A non-empty one stays set on the
      // shared outputter for later writes as well.
      if (!TString.isEmpty(encoding))
         outputter.setEncoding(encoding);
      try {
         // A document adapter writes the whole document; an element adapter writes only the
         // element subtree.
         if (isBuildFromDocument) {
            outputter.output(document, anOutputStream);
         } else {
            outputter.output(element, anOutputStream);
         }
      } catch (IOException ioException) {
         throw new TStreamWriteException(ioException, getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#writeTo(java.io.Writer)
    * @param aWriter Writer into which the XML data of the inner JDOM component shall be written.
    *           Must not be <CODE>null</CODE>.
    * @param encoding the encoding
    * @throws TStreamWriteException If some problems occur while writing XML data to the given
    *            writer argument.
    */
   public void writeTo(Writer aWriter, String encoding) throws TStreamWriteException {
      Precondition.check(getElement() != null,
            "No DOM element is given. Writing to output stream not possible!");
      if (!TString.isEmpty(encoding))
         outputter.setEncoding(encoding);
      try {
         if (isBuildFromDocument) {
            outputter.output(document, aWriter);
         } else {
            outputter.output(element, aWriter);
         }
      } catch (IOException ioException) {
         throw new TStreamWriteException(ioException, getLocale());
      }
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#canWriteToOutputStream()
    */
   protected boolean canWriteToOutputStream() {
      return getElement() != null;
   }

   /**
    * Serialize this XML Object.
    * @param anObjectOutputStream the stream to write the object to
    * @throws IOException if writing to the stream fails
    */
   private void writeObject(ObjectOutputStream anObjectOutputStream) throws IOException {
      // Only the state written by writeStateTo is serialized, with no default field serialization,
      // so every field has to be restored in readObject.
      super.writeStateTo(anObjectOutputStream);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#writeDocumentStateTo(java.io.ObjectOutputStream)
    */
   protected void writeDocumentStateTo(ObjectOutputStream anObjectOutputStream) throws IOException {
      // Stream layout: Boolean "document present", then the Document, the wrapped element and the
      // isBuildFromDocument flag only when it is true. readDocumentStateFrom must read in this
      // exact order.
      // A detached element (document null) is written inside a new document holding a copy of it.
      Document doc = (document == null && element != null) ? new Document((Element) element.clone()) : document;
      anObjectOutputStream.writeObject(new Boolean(doc != null));
      if (doc != null) {
         anObjectOutputStream.writeObject(doc);
         anObjectOutputStream.writeObject(document != null ? element : doc.getRootElement());
         anObjectOutputStream.writeObject(new Boolean(isBuildFromDocument));
      }
   }

   /**
    * Deserialize this XML Object.
    * @param anObjectInputStream the Stream to read the object from
    * @exception IOException if the input stream cannot be read
    * @exception ClassNotFoundException if a class needed for deserialization cannot be located
    */
   private void readObject(ObjectInputStream anObjectInputStream) throws IOException,
         ClassNotFoundException {
      // The outputter is recreated before the state is read, because the constructors that
      // normally create it are not run on deserialization.
      initializeIOHelpers();
      super.readStateFrom(anObjectInputStream);
   }

   /**
    * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readDocumentStateFrom(java.io.ObjectInputStream)
    */
   protected void readDocumentStateFrom(ObjectInputStream anObjectInputStream) throws IOException,
         ClassNotFoundException {
      boolean documentIsGiven = ((Boolean) anObjectInputStream.readObject()).booleanValue();
      if (documentIsGiven) {
         document = (Document) anObjectInputStream.readObject();
         // The wrapped element, which need not be the root, is restored within the document.
         element = (Element) anObjectInputStream.readObject();
         isBuildFromDocument = ((Boolean) anObjectInputStream.readObject()).booleanValue();
      } else {
         // An adapter written without a document comes back with no element and the element-only
         // output mode.
         document = null;
         element = null;
         isBuildFromDocument = false;
      }
   }

   /**
    * Builds a JDOM document from an given input stream.
    * 
    * @param anInputStream The input stream, must not be null.
    * @return The built document.
    * @param systemId the system ID; possibly null or empty
    * @exception JDOMException If any error during JDOM analysis occurs.
    * @exception IOException If any I/O error occurs.
    */
   private Document build(InputStream anInputStream, String systemId) throws JDOMException,
         IOException {
      if (timeLogger.isLoggingOn()) {
         TTimekeeper keeper = timeLogger.getParserTimekeeper();
         try {
            SAXBuilder saxBuilder = createSAXBuilder();
            // An empty or null system id parses without one; a given id is used as the base for
            // resolving relative references.
            return TString.isEmpty(systemId) ? saxBuilder.build(anInputStream) : saxBuilder.build(
                  anInputStream, systemId);
         } finally {
            // Ended in finally, so parser time is recorded even when building throws.
            keeper.end();
         }
      } else {
         SAXBuilder saxBuilder = createSAXBuilder();
         return TString.isEmpty(systemId) ? saxBuilder.build(anInputStream) : saxBuilder.build(
               anInputStream, systemId);
      }
   }

   /**
    * Builds a JDOM document from an given input stream.
    * 
    * @param aReader The input reader, must not be null.
    * @param systemId the system ID, possibly null or empty.
    * @return The built document.
    * @exception JDOMException If any error during JDOM analysis occurs.
    * @exception IOException If any I/O error occurs.
    */
   private Document build(Reader aReader, String systemId) throws JDOMException, IOException {
      if (timeLogger.isLoggingOn()) {
         TTimekeeper keeper = timeLogger.getParserTimekeeper();
         try {
            SAXBuilder saxBuilder = createSAXBuilder();
            return TString.isEmpty(systemId) ? saxBuilder.build(aReader) : saxBuilder.build(
                  aReader, systemId);
         } finally {
            keeper.end();
         }
      } else {
         SAXBuilder saxBuilder = createSAXBuilder();
         return TString.isEmpty(systemId) ? saxBuilder.build(aReader) : saxBuilder.build(aReader,
               systemId);
      }
   }

   /**
    * Creates a SAX builder that does not load external entities or external DTDs.
    * 
    * @return The configured SAX builder.
    */
   private static SAXBuilder createSAXBuilder() {
      // A new builder per parse, so no parser state is shared between reads or threads.
      SAXBuilder saxBuilder = new SAXBuilder();
      // With external general entities, parameter entities and external DTDs disabled, parsing
      // never opens files or URLs named in the input.
      saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return saxBuilder;
   }

   /**
    * Initialize outputter.
    */
   private void initializeIOHelpers() {
      // The encoding declaration is kept, so the written XML states the encoding that setEncoding
      // selected.
      outputter = new TJDOMXMLOutputter();
      //keep the encoding declaration in the resulting streams:
      outputter.setOmitEncoding(false);
   }

   private boolean isBuildFromDocument = false;
   private Document document = null;
   private Element element = null;
   private TJDOMXMLOutputter outputter = null;
   /**
    * Shared by all instances; docname and id attributes are always read and written in this
    * namespace.
    */
   private static Namespace inoNamespace = Namespace.getNamespace(TInoNamespace.getInstance()
         .getPrefix(), TInoNamespace.getInstance().getUri());
   private static TTimeLogger timeLogger = TTimeLogger.getInstance();

   /** Serial ID */
   private static final long serialVersionUID = 1L;

}
