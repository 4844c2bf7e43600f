package com.zallador.tamino.db.api.objectModel.sax;

import com.zallador.tamino.db.api.common.TContractVerifier;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * The SAX adapter implementation which can handle both, documents
 * implementing interface {@link TSAXDocument} as well as elements 
 * implementing interface {@link TSAXElement}.
 * <p/>
 * Reading requires a SAX default handler extending
 * {@link com.zallador.tamino.db.api.objectModel.sax.TSAXDocumentDefaultHandler},
 * given as property under the key {@link TSAXDocumentDefaultHandler#SPECIFIER}.
 * The handler builds the document; its root element becomes the element
 * of this adapter.
 */
public class TSAXAdapter extends TXMLObject {

	/**
	 * Creates a new adapter without a document or an element.
	 */
	public TSAXAdapter() {
		// Casting null picks the element constructor; a bare null would match both the document
		// and the element constructor.
		this((TSAXElement) null);
	}

	/**
	 * Creates a new adapter associated to the given document.
	 * @param document the document.
	 */
	public TSAXAdapter(TSAXDocument document) {
		// The root element takes over docname, ID and doctype. A null document leaves both fields
		// null with the flag still set, so writing fails its precondition.
		this(document != null ? document.getRootElement() : (TSAXElement) null);
		this.document = document;
		this.isBuildFromDocument = true;
	}

	/**
	 * Creates a new adapter associated to the given element.
	 * @param element the element if null a new empty element has to be 
	 *                 consumed first
	 */
	public TSAXAdapter(TSAXElement element) {
		this.element = element;
	}

	/**
	 * Sets the name of the XML document.
	 * If this adapter is currently delegating to an element the element
	 * will become informed.
	 * @param docname the name of document.
	 */
	public void setDocname(String docname) {
		// While an element is held, the docname is stored only in the element and not in the
		// superclass. The two are never synchronized.
		if (this.element != null) {
			this.element.setDocname(docname);
		} else {
			super.setDocname(docname);
		}
	}

	/**
	 * Sets the ID of the XML document.
	 * If this adapter is currently delegating to an element the element
	 * will become informed.
	 * @param id the ID of the XML document.
	 */
	public void setId(String id) {
		if (this.element != null) {
			this.element.setId(id);
		} else {
			super.setId(id);
		}
	}

	/**
	 * Returns the name of the XML document.
	 * If this adapter is currently delegating to an element the element
	 * will be asked. 
	 * @return the XML document's name.
	 */
	public String getDocname() {
		String docname = "";
		if (this.element != null) {
			docname = this.element.getDocname();
		} else {
			docname = super.getDocname();
		}
		return docname;
	}

	/**
	 * Returns the ID of the XML document.
	 * If this adapter is currently delegating to an element the element
	 * will be asked.
	 * @return the XML document's ID.
	 */
	public String getId() {
		String id = "";
		if (this.element != null) {
			id = this.element.getId();
			// A null ID from the element is reported as an empty string.
			id = (id != null) ? id : "";
		} else {
			id = super.getId();
		}
		return id;
	}

	/**
	 * Returns the DTD-name of the registered XML document.
	 * If this adapter is wrapped around an element the latter will be responsible
	 * to deliver the DOCTYPE declaration (if available).
	 * @return empty string per default, otherwise the name of the DTD.
	 */
	public String getDoctype() {
		// A doctype set on the superclass takes priority; the element is asked only when that one
		// is empty.
		String doctype = super.getDoctype();
		if (doctype.equals("") && this.element != null) {
			doctype = this.element.getDoctype();
		}
		return doctype;
	}


	/* ( non-Javadoc)
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDocument()
	 */
	public Object getDocument() {
		return this.document;
	}

	/* ( non-Javadoc)
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getElement()
	 */
	public Object getElement() {
		return this.element;
	}

	/**
	 * Reads a document from the given byte input stream.
	 * 
	 * The input is parsed with a SAX parser that reports its events to the
	 * document default handler set as property. The handler's document and
	 * its root element become the document and element of this adapter.
	 * @param inputStream an input stream to read a single document from.
	 * @exception TStreamReadException If anything goes wrong during reading from chosen input stream.
	 */
	public void readFrom(InputStream inputStream) throws TStreamReadException {
		TContractVerifier.precondition(providesSAXHandler(),
			"Reading from byte input stream not possible. No SAX handler given!");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Features must be set before the parser is created, because the factory applies them
			// only to parsers it creates afterwards.
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, this.defaultHandler);
			// get Document
			this.document = this.defaultHandler.getDocument();
			// Docname and ID held by the superclass are reset, since from now on getters and
			// setters go to the new root element. Values set before reading are not carried over
			// to it.
			if (this.element == null) {
				super.setDocname(null);
				super.setId(null);
			}
			// A handler that yields no document fails here, and the catch below reports it as a
			// TStreamReadException. The precondition above lies outside the try and is not
			// wrapped.
			this.element = this.document.getRootElement();
			// Must have document if SAX handler is provided.
			this.isBuildFromDocument = true;
		} catch(Exception except) {
			throw new TStreamReadException("Reading from byte input stream caused problems", except);
		}
	}

	/**
	 * Reads a document from the given character input stream.
	 * 
	 * The input is parsed with a SAX parser that reports its events to the
	 * document default handler set as property. The handler's document and
	 * its root element become the document and element of this adapter.
	 * @param reader a character stream to read a single document from.
	 * @exception TStreamReadException If anything goes wrong during reading from chosen character stream.
	 */
	public void readFrom(Reader reader) throws TStreamReadException {
		TContractVerifier.precondition(providesSAXHandler(),
			"Reading from character input stream not possible. No SAX handler given!");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(reader), this.defaultHandler);
			// get Document
			this.document = this.defaultHandler.getDocument();
			// Same reset as in the byte stream variant: later calls go to the new root element.
			if (this.element == null) {
				super.setDocname(null);
				super.setId(null);
			}
			this.element = this.document.getRootElement();
			// Must have document if SAX handler is provided.
			this.isBuildFromDocument = true;
		} catch(Exception except) {
			throw new TStreamReadException("Reading from character input stream caused problems", except);
		}
	}

	/**
	 * Writes the XML document or element to the given byte stream,
	 * using the encoding given by the preferences.
	 * @param outputStream the byte stream to write to.
	 * @exception TStreamWriteException If anything goes wrong during writing
	 *                                  to the stream.
	 */
	public void writeTo(OutputStream outputStream)
		throws TStreamWriteException {
        // The check comes first, so a missing resource is reported before any writer is wrapped
        // around the stream.
        TContractVerifier.precondition((this.element != null || this.document != null), "There is currently no consumable XML resource given! Provide consumable resource first!");
		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter =
				new OutputStreamWriter(
					outputStream,
					TPreference.getInstance().getEncoding());
		} catch (UnsupportedEncodingException except) {
			// An encoding from the preferences that is not supported is reported through the
			// contract verifier, not as a TStreamWriteException.
			TContractVerifier.precondition(false, "Unsupported encoding!");
		}
		writeTo(outputStreamWriter);
	}
	
	/**
	 * Writes the document, if this adapter was built from one, otherwise
	 * the element to the given character stream.
	 * 
	 * The adapter is responsible for flushing the stream.
	 * @param writer the character stream to write to.
	 * @exception TStreamWriteException If anything goes wrong during writing
	 *                                  to character stream.
	 * @see Writer
	 */
	public void writeTo(Writer writer) throws TStreamWriteException {
		//Preconditions
		TContractVerifier.precondition((this.element != null || this.document != null), "There is currently no consumable XML resource given! Provide consumable resource first!");
		//
		//Action
		try {
			// A document, once present, is written instead of its root element; otherwise only the
			// element is written.
			if (this.isBuildFromDocument) {
				this.document.writeTo(writer);
			} else {
				this.element.writeTo(writer);
			}
			// The writer created by the byte stream variant is never flushed elsewhere, so without
			// this buffered characters would not reach the stream.
			writer.flush();
		} catch (Exception e) {
			throw new TStreamWriteException("Problem during serialization to writer.", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#canWriteToOutputStream()
	 */
	protected boolean canWriteToOutputStream() {
		// Same condition as the preconditions of both writeTo methods.
		return (this.element != null || this.document != null);
	}

	/**
	 * Sets a property.
	 * Only a {@link TSAXDocumentDefaultHandler} given under the key
	 * {@link TSAXDocumentDefaultHandler#SPECIFIER} is taken; other properties are ignored.
	 * @param key a (case sensitive) string denoting the property.
	 * @param value the associated value.
	 */
	 protected void setProperty(String key, Object value) {
		if (key.equals(TSAXDocumentDefaultHandler.SPECIFIER)) {
			// The handler class is looked up by name once and cached. isInstance also rejects
			// null, so a null value keeps the current handler.
			if ((documentDefaultHandlerClass == null ? (documentDefaultHandlerClass = classForName("com.zallador.tamino.db.api.objectModel.sax.TSAXDocumentDefaultHandler")) : documentDefaultHandlerClass).isInstance(value)) {
				this.defaultHandler = (TSAXDocumentDefaultHandler) value;
			}
		}
	 }

	/**
	 * Tells whether a SAX document handler is available.
	 */
	private boolean providesSAXHandler() {
		return this.defaultHandler != null;
	}

	/**
	 * Keeps the parser from resolving external entities of the input.
	 * Parsers that do not know these features are left as they are.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		// Both features share one try, so if the first is rejected the second is not attempted.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Flag indicating whether adapter was built from a
	 * document.
	 * If this flag is <code>false</code> this adapter
	 * delegates alone to an element.
	 */
	private boolean isBuildFromDocument = false;
	/**
	 * An adapter can delegate to a document.
	 * The document will be set in case a using 
	 * component provided one via the appropriate constructor.
	 */
	private TSAXDocument document = null;
	/**
	 * An adapter can delegate to an element.
	 * The element will be set in case a using 
	 * component provided one via the appropriate constructor.
	 */
	private TSAXElement element = null;
	/**
	 * SAX default handler handling SAX events.
	 */
	private TSAXDocumentDefaultHandler defaultHandler = null;
    /**
     * Filled lazily on first use without synchronization; concurrent first calls just repeat the
     * same lookup.
     */
    static Class documentDefaultHandlerClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// A missing class becomes an Error, so callers need not declare
			// ClassNotFoundException.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
