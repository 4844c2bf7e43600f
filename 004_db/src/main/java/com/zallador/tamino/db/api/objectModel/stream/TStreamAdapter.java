package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.xml.sax.InputSource;

/**
 * Support class wrapping an XML document or element with the internal stream
 * supporting class <code>TStreamWriter</code>. It gives access to the root
 * element's start tag as well as to the id and docname attributes of the
 * underlying XML document.</br></br> The stream adapter is
 * <code>Serializable</code>, so the state of instances of this class is
 * serializable.</br></br> If no doctype is set, {@link #getDoctype()} returns
 * the root element's start tag.
 *
 */
public class TStreamAdapter extends TXMLObject implements Serializable {

	/**
	 * Internal writable stream instance.
	 */
	private TStreamWriter streamWriter = null;
	
	/*
	 * Whether precondition checks are enabled for this class.
	 */
	private static final boolean PRE_CHECK = Precondition.isEnabled(TStreamAdapter.class);

	/*
	 * Whether postcondition checks are enabled for this class.
	 */
	private static final boolean POST_CHECK = Postcondition.isEnabled(TStreamAdapter.class);

	/**
	 * Creates an empty <code>Document</code> support instance to setup the
	 * resource through <code>readFrom(...)</code> methods.
	 */
	public TStreamAdapter() {
		// The cast picks the Reader overload; a bare null would match the InputSource, Reader and
		// InputStream constructors and not compile. It ends in initialize(null, null, null), which
		// gives an empty writer to be filled by readFrom.
		this((Reader) null);
	}

	/**
	 * Creates a <code>Document</code> support instance and reads the XML data
	 * contained in the given {@link org.xml.sax.InputSource}.
	 * 
	 * @param inputSource
	 *            the XML data to setup the resource with.
	 */
	public TStreamAdapter(InputSource inputSource) {
		// The input source must not be null. If it holds both a byte and a character stream,
		// initialize uses the byte stream. Its own system id is not used; the system id passed on
		// is null.
		initialize(inputSource.getByteStream(), inputSource.getCharacterStream(), null);
	}

	/**
	 * Creates a <code>Document</code> support instance and reads XML data from
	 * the given {@link org.xml.sax.InputSource} as well as it sets the "system
	 * id" for further references. The internal system id is set to the given
	 * parameter.
	 * 
	 * @param inputSource
	 *            the XML data to setup the resource with.
	 * @param systemId
	 *            the "system id" this resource refers to.
	 */
	public TStreamAdapter(InputSource inputSource, String systemId) {
		// The system id comes from the parameter, never from the input source. The byte stream
		// takes precedence over the character stream, as in initialize.
		initialize(inputSource.getByteStream(), inputSource.getCharacterStream(), systemId);
	}

	/**
	 * Creates a <code>Document</code> support instance and reads the XML data
	 * contained in the given {@link java.io.Reader}.
	 * 
	 * @param reader
	 *            the XML data to setup the resource with.
	 */
	public TStreamAdapter(Reader reader) {
		initialize(null, reader, null);
	}

	/**
	 * Creates a <code>Document</code> support instance and reads XML data from
	 * the given {@link java.io.Reader} as well as it sets the "system id" for
	 * further references. The internal system id is set to the given parameter.
	 * 
	 * @param reader
	 *            the XML data to this instance with.
	 * @param systemId
	 *            the "system id" this resource refers to.
	 */
	public TStreamAdapter(Reader reader, String systemId) {
		initialize(null, reader, systemId);
	}

	/**
	 * Creates a <code>Document</code> support instance and reads the XML data
	 * contained in the given {@link java.io.InputStream}.
	 * 
	 * @param inputStream
	 *            the XML data to setup the resource with.
	 */
	public TStreamAdapter(InputStream inputStream) {
		initialize(inputStream, null, null);
	}

	/**
	 * Creates a <code>Document</code> support instance and reads XML data from
	 * the given {@link java.io.InputStream} as well as it sets the "system id"
	 * for further references. The internal system id is set to the given
	 * parameter.
	 * 
	 * @param inputStream
	 *            the XML data to setup the resource with.
	 * @param systemId
	 *            the "system id" this resource refers to.
	 */
	public TStreamAdapter(InputStream inputStream, String systemId) {
		initialize(inputStream, null, systemId);
	}

	/**
	 * Setting a document name to the resource. This method does not access
	 * any database, the value given is just stored until
	 * <code>getDocname</code> is called.
	 * 
	 * @param docname
	 *            the docname to store.
	 */
	public void setDocname(String docname) {
		streamWriter.setDocname(docname);
	}

	/**
	 * Setting the document id to the resource. This method does not access
	 * any database, the value given is just stored until <code>getId</code>
	 * is called.
	 * 
	 * @param id
	 *            the id to store.
	 */
	public void setId(String id) {
		streamWriter.setId(id);
	}

	/**
	 * Gets the document name value stored inside this support instance.
	 * Interpretation of the value is the application's business. The
	 * <code>getDocname</code> method does not access any connected database, it
	 * just returns the values of the <code>docname</code> attribute if present
	 * in the underlying XML document.
	 * 
	 * @return the doc name value stored in the document.
	 */
	public String getDocname() {
		return streamWriter.getDocname();
	}

	/**
	 * Gets the document id value stored inside this instance. Interpretation of
	 * the value is the application's business. This method does not access any
	 * connected database, it just returns the values of the <code>t:id</code>
	 * attribute if present in the underlying XML document.
	 * 
	 * @return the id value stored in the document.
	 */
	public String getId() {
		return streamWriter.getId();
	}

	/**
	 * Gets the doctype associated with this document. If doctype is not set
	 * with this instance, this method returns the root object's start tag.
	 * 
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDoctype()
	 */
	public String getDoctype() {
		// The start tag is used only when the superclass returns an empty string. An explicitly
		// set doctype always wins.
		String doctype = super.getDoctype();
		if (doctype.length() == 0)
			doctype = streamWriter.getStartTag();
		return doctype;
	}

	/**
	 * Provides access to the data set represented by this resource, using SAX
	 * 2.0 capable APIs.
	 * 
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getDocument()
	 */
	public Object getDocument() {
		// getDocument and getElement return the same input source, so both give the whole document
		// read so far.
		return streamWriter.getInputSource();
	}

	/**
	 * Provides access to this document instance represented by this instance,
	 * using SAX 2.0 capable APIs.
	 * 
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#getElement()
	 */
	public Object getElement() {
		return streamWriter.getInputSource();
	}

	/**
	 * Reads XML data from a given InputStream, using the current system id of
	 * this instance.
	 * 
	 * @param inputStream
	 *            source of XML data
	 * @throws TStreamReadException
	 *             if the stream could not be read.
	 */
	public void readFrom(java.io.InputStream inputStream) throws TStreamReadException {
		// This reuses the system id stored in this instance. The two-argument overload passes its
		// system id only to the writer and does not change the instance's own system id.
		readFrom(inputStream, getSystemId());
	}

	/**
	 * Reads XML data from a given InputStream using the given system id.
	 * 
	 * @param inputStream
	 *            source of XML data.
	 * @param systemId
	 *            system id of a XML document, can be arbitrary.
	 * @throws TStreamReadException
	 *             if the stream could not be read.
	 */
	public void readFrom(java.io.InputStream inputStream, String systemId) throws TStreamReadException {
		try {
			// Every exception raised by the writer, checked or not, is wrapped under the
			// byte-stream read message, with the original as the cause.
			streamWriter.setWritableStream(inputStream, systemId);
		} catch (Exception exc) {
			throw new TStreamReadException(TStreamMessages.TAJSTE1001, exc);
		}
	}

	/**
	 * Reads XML data from a given Reader, using the current system id of this
	 * instance.
	 * 
	 * @param reader
	 *            source of XML data
	 * @throws TStreamReadException
	 *             if the reader could not be read.
	 */
	public void readFrom(Reader reader) throws TStreamReadException {
		readFrom(reader, getSystemId());
	}

	/**
	 * Reads XML data from a given Reader using the given system id.
	 * 
	 * @param reader
	 *            source of XML data.
	 * @param systemId
	 *            system id to use for a XML document source, can be arbitrary.
	 * @throws TStreamReadException
	 *             if the reader could not be read.
	 */
	public void readFrom(Reader reader, String systemId) throws TStreamReadException {
		try {
			// Same wrapping as the byte-stream variant, but under the character-stream read
			// message.
			streamWriter.setWritableStream(reader, systemId);
		} catch (Exception exc) {
			throw new TStreamReadException(TStreamMessages.TAJSTE1002, exc);
		}
	}

	/**
	 * Writes the contents of the document, using the supplied
	 * {@link java.io.OutputStream}. The encoding used for serialization is
	 * provided by the <code>encoding</code> parameter, for instance, "UTF8" or
	 * "Cp1252".
	 * 
	 * @param outputStream
	 *            the stream to write stream data to.
	 * @param encoding
	 *            the encoding to use for serialization.
	 * @throws TStreamWriteException
	 *             if writing the XML data failed.
	 */
	public void writeTo(OutputStream outputStream, String encoding) throws TStreamWriteException {
		// A resource must have been supplied, either through a constructor or readFrom. An
		// instance built with no stream fails here before anything is written.
		Precondition.check(streamWriter.hasWritableStream(),
				"There is currently no consumable XML resource given! Provide consumable resource first!");
		try {
			streamWriter.writeTo(outputStream, encoding);
		} catch (Exception exc) {
			// Every failure during writing is wrapped with its cause kept. The char-writer variant
			// differs only in the message id.
			throw new TStreamWriteException(TStreamMessages.TAJSTE1003, exc);
		}
	}

	/**
	 * Writes the contents of the document, using the supplied {@link java.io.Writer}. The
	 * encoding used for serialization is provided by the <code>encoding</code>
	 * parameter, for instance, "UTF8" or "Cp1252".
	 * 
	 * @param writer
	 *            the writer to write character data to.
	 * @param encoding
	 *            the encoding to use for serialization.
	 * @throws TStreamWriteException
	 *             if writing the XML data failed.
	 */
	public void writeTo(Writer writer, String encoding) throws TStreamWriteException {
		Precondition.check(streamWriter.hasWritableStream(),
				"There is currently no consumable XML resource given! Provide consumable resource first!");
		try {
			streamWriter.writeTo(writer, encoding);
		} catch (Exception exc) {
			throw new TStreamWriteException(TStreamMessages.TAJSTE1004, exc);
		}
	}

	/**
	 * Used by <code>XMLObject</code> to check whether this instance of
	 * <code>XMLObject</code> is able to provide and write to an output stream.
	 *
	 * @return true if this instance is able to provide and write to an output
	 *         stream.
	 */
	protected boolean canWriteToOutputStream() {
		return streamWriter.hasWritableStream();
	}

	/* 
	 * State serialization methods:
	 */

	/**
	 * Writes the entire state of the <code>TStreamAdapter</code> to
	 * ObjectOutput output.
	 *
	 * @param out the ObjectOutput where the data is written to.
	 * @throws IOException if an I/O error occured.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Because defaultWriteObject is never called, the streamWriter field is not written by
		// default serialization. All persisted state goes through the superclass.
		super.writeStateTo(out);
	}

	/**
	 * Writes the XML document represented by this class to the given stream
	 * as a single <code>String</code> object.
	 *
	 * @param out the stream to serialize the document to.
	 * @throws IOException if an I/O error occured.
	 */
	protected void writeDocumentStateTo(ObjectOutputStream out) throws IOException {
		try {
			StringWriter stringWriter = new StringWriter();
			// The whole document is buffered in memory and stored as a single String, so its size
			// is bounded by the heap on both ends.
			writeTo(stringWriter);
			out.writeObject(stringWriter.toString());
		} catch (TStreamWriteException streamWriteException) {
			// Only the message is kept; the cause of the write failure is dropped.
			throw new IOException(streamWriteException.getMessage());
		}
	}

	/**
	 * Reads the entire state of the <code>TStreamAdapter</code> from
	 * ObjectInput input.
	 *
	 * @param in the ObjectInput where data is read from.
	 * @throws IOException if an I/O error occured.
	 * @throws ClassNotFoundException if class (de-)serialization failed.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// defaultReadObject is not called, so streamWriter would be null after deserialization. It
		// must be created empty here, before the superclass restores state that may read the
		// document back into it.
		initialize(null, null, null);
		super.readStateFrom(in);
	}

	/**
	 * Reads the XML document represented by this class from the given stream,
	 * where it is stored as a single <code>String</code> object.
	 *
	 * @param in the stream containing the serialized resource.
	 * @throws IOException if an I/O error occured.
	 * @throws ClassNotFoundException if class (de-)serialization failed.
	 */
	protected void readDocumentStateFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			// A serialized object that is not a String fails with ClassCastException, not
			// IOException.
			String xml = (String) in.readObject();
			StringReader reader = new StringReader(xml);
			readFrom(reader);
		} catch (TStreamReadException streamReadException) {
			// The message is fixed, and the underlying read failure is not attached.
			throw new IOException(TStreamMessages.TAJSTE1005.getResourceMessage().getMessageContent());
		}
	}

	/*
	 * Initializes the current instance with one of the given values.
	 * @param inputStream the stream containing the XML document.
	 * @param reader provides access to a character based XML document.
	 * @param systemId the system ID assigned to this resource.
	 */
	private void initialize(InputStream inputStream, Reader reader, String systemId) {
		// set the system ID for this XMLObject instance:
		setSystemId(systemId);
		// The system id is set before this block, so it stays even if creating the writer fails.
		try {
			// The byte stream takes precedence. A reader is used only when there is no stream, and
			// with neither an empty writer is created.
			if (inputStream != null) {
				streamWriter = new TStreamWriter(inputStream, systemId);
			} else if (reader != null) {
				streamWriter = new TStreamWriter(reader, systemId);
			} else {
				streamWriter = new TStreamWriter();
			}
		} catch (Exception exc) {
			// Construction failures surface through the precondition facility instead of a checked
			// exception; the cause is only appended to the message text.
			Precondition.check(false,
					"TStreamAdapter could not be intitialized with underlying input stream. "
							+ "Check for XML stream correctness! Cause: " + exc);
		}
	}
       
}
