package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TBufferedByteArrayInputStream;
import com.zallador.tamino.db.api.io.TBufferedReader;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.logging.TTimeLogger;
import com.zallador.tamino.db.api.logging.TTimekeeper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Given a Java IO stream, this class manages all needed handlers to write the given stream to
 * an output stream.
 *
 */
/* Implementation note: A usual Java XML parser is able to work on an InputStream
 * as well as on a Reader.
 */
public class TStreamWriter
{

	/**
	 * Xerces-specific feature name. newSAXParser () switches it off only when the preference asks
	 * for that, and a parser that does not know it only logs a warning.
	 */
	private static final String APACHE_LOAD_EXTERNAL_DTD =
        "http://apache.org/xml/features/nonvalidating/load-external-dtd";

	/**
	 * Contructor
	 * @throws Exception 
	 */
	public TStreamWriter () throws Exception
	{
		// No stream is parsed here, so hasWritableStream () stays false until setWritableStream ()
		// succeeds.
		initialize (null, null, null, -1);
	}

	/**
	 * Constructor for initialization with an InputStream.
	 * @throws Exception 
	 */
	public TStreamWriter (
		InputStream inputStream,
		int bufferSize)
	throws Exception
	{
		initialize (inputStream, null, null, bufferSize);
	}

	/**
	 * Constructor for initialization with an InputStream.
	 * @throws Exception 
	 */
	public TStreamWriter (InputStream inputStream)
	throws Exception
	{
		initialize (inputStream, null, null, -1);
	}

	/**
	 * Constructor for initialization with a Reader.
	 * @throws Exception 
	 */
	public TStreamWriter (
		Reader reader,
		int bufferSize)
	throws Exception
	{
		initialize (null, reader, null, bufferSize);
	}

	/**
	 * Constructor for initialization with a Reader.
	 * @throws Exception 
	 */
	public TStreamWriter (Reader reader)
	throws Exception
	{
		initialize (null, reader, null, -1);
	}

	/**
	 * Constructor for initialization with an InputStream.
	 * @throws Exception 
	 */
	public TStreamWriter (
		InputStream inputStream,
		String systemId,
		int bufferSize)
	throws Exception
	{
		initialize (inputStream, null, systemId, bufferSize);
	}

	/**
	 * Constructor for initialization with an InputStream.
	 * @throws Exception 
	 */
	public TStreamWriter (
		InputStream inputStream,
		String systemId)
	throws Exception
	{
		initialize (inputStream, null, systemId, -1);
	}

	/**
	 * Constructor for initialization with an Reader.
	 * @throws Exception 
	 */
	public TStreamWriter (
		Reader reader,
		String systemId,
		int bufferSize)
	throws Exception
	{
		initialize (null, reader, systemId, bufferSize);
	}

	/**
	 * Constructor for initialization with a Reader.
	 * @throws Exception 
	 */
	public TStreamWriter (
		Reader reader,
		String systemId)
	throws Exception
	{
		initialize (null, reader, systemId, -1);
	}

	/**
	 * Sets the Tamino document name.
	 */
	public void setDocname (String docname)
	{
		this.streamRootElementHandler.setDocname (docname);
	}

	/**
	 * Sets the Tamino document id.
	 */
	public void setId (String id)
	{
		this.streamRootElementHandler.setId (id);
	}

	/**
	 * Gets the Tamino document name.
	 */
	public String getDocname ()
	{
		return this.streamRootElementHandler.getDocname ();
	}

	/**
	 * Gets the Tamino document id.
	 */
	public String getId ()
	{
		return this.streamRootElementHandler.getId ();
	}

	/**
	 * Gets the element name of the Tamino start tag.
	 */
	public String getStartTag ()
	{
		return this.streamRootElementHandler.getTagName ();
	}

	/**
	 * Sets the stream to write into an XML stream.
	 */
	public void setWritableStream (InputStream inputStream)
	throws Exception
	{
		setWritableStream (inputStream, null);
	}

	/**
	 * The locale is passed to the writing handler on every writeTo () and is used for the messages
	 * of TStreamWriteException.
	 */
	public synchronized void setLocale (Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale ()
	{
		return this.locale;
	}

	/**
	 * Sets the stream that should be read, parsed and written to an XML stream in a later
	 * step.
	 * @throws Exception 
	 */
	/* Implementation note: Parsing stops as soon as the root element has ended, which is
	 * signalled by TStreamRootElementEnded.
	 * The application should ask via hasWritableStream () whether a writable stream
	 * exists and only in this case call the method writeTo ().
	 */
	public void setWritableStream (
		InputStream inputStream,
		String systemId)
	throws Exception
	{
		boolean rootElementEndFound = false;

		// The whole input is buffered and marked at its start so it can be parsed twice. The first
		// pass here finds the root element, and the second pass in writeTo () copies it out.
		this.bufferedInputStream = new TBufferedByteArrayInputStream (inputStream, true);
		this.bufferedInputStream.mark (Integer.MAX_VALUE);
		try
		{
			InputSource inputSource = new InputSource (this.bufferedInputStream);
			if (!TString.isEmpty (systemId))
			{
				inputSource.setSystemId (systemId);
			}
			parse (inputSource, this.streamRootElementHandler);
		}
		catch (SAXException saxException)
		{
			// The root element handler stops parsing by throwing one shared exception object. When
			// the parser wraps it, comparing identity with that object separates the expected stop
			// from a real parse error.
			if (TStreamRootElementHandler.getRootElementEndedException () == saxException.getException ())
			{
				rootElementEndFound = true;
			}
			else
			{
				if (logger.isLoggable (200))
				{
					logger.severe ("SAX Parser reports error:" + saxException);
				}
				// Any parse error other than the expected stop reaches the caller, and
				// hasWritableStream is left as it was.
				throw saxException;
			}
		}
		catch (TStreamRootElementEnded streamRootEndedException)
		{
			// The same stop signal may also escape the parser unwrapped.
			rootElementEndFound = true;
		}

		// A document whose parse ends without the stop signal is not made writable.
		if (rootElementEndFound)
		{
			// This rewinds to the mark so the writing pass starts again at the first byte.
			this.bufferedInputStream.reset ();
			this.inputSource = new InputSource (this.bufferedInputStream);
			this.hasWritableStream = true;
		}
	}

	/**
	 * Sets the Reader to write into an XML stream.
	 * @throws Exception 
	 */
	public void setWritableStream (Reader reader)
	throws Exception
	{
		setWritableStream (reader, null);
	}

	/**
	 * Sets the Reader that should be read, parsed and written to an XML stream in a later
	 * step.
	 * @throws Exception 
	 */
	public void setWritableStream (
		Reader reader,
		String systemId)
	throws Exception
	{
		boolean rootElementEndFound = false;

		// This uses the same two-pass scheme as the InputStream variant, with characters instead
		// of bytes.
		this.bufferedReader = new TBufferedReader (reader, true);
		this.bufferedReader.mark (Integer.MAX_VALUE);
		try
		{
			InputSource inputSource = new InputSource (this.bufferedReader);
			if (!TString.isEmpty (systemId))
			{
				inputSource.setSystemId (systemId);
			}
			parse (inputSource, this.streamRootElementHandler);
		}
		catch (SAXException saxException)
		{
			if (TStreamRootElementHandler.getRootElementEndedException () == saxException.getException ())
			{
				rootElementEndFound = true;
			}
			else
			{
				if (logger.isLoggable (200))
				{
					logger.severe ("SAX Parser reports error:" + saxException);
				}
				throw saxException;
			}
		}
		catch (TStreamRootElementEnded streamRootEndedException)
		{
			rootElementEndFound = true;
		}

		if (rootElementEndFound)
		{
			this.bufferedReader.reset ();
			this.inputSource = new InputSource (this.bufferedReader);
			this.hasWritableStream = true;
		}
	}

	/* Parse the document - the part that is needed starting with the
	 * root element.
	 */
	private void parse (
		InputSource inputSource,
		TStreamRootElementHandler streamRootElementHandler)
	throws SAXException, IOException, Exception
	{
		// The timekeeper is ended in finally because the normal outcome of this parse is an
		// exception.
		if (timeLogger.isLoggingOn ())
		{
			TTimekeeper timekeeper = timeLogger.getParserTimekeeper ();
			try
			{
				SAXParser saxParser = newSAXParser ();
				saxParser.parse (inputSource, streamRootElementHandler);
			}
			finally
			{
				timekeeper.end ();
			}
		}
		else
		{
			SAXParser saxParser = newSAXParser ();
			saxParser.parse (inputSource, streamRootElementHandler);
		}
	}

	/* Parse the document in order to write the existing XML fragment
	 * to an XML stream. Needed are DefaultHandler and LexicalHandler.
	 */
	private void parse (
		InputSource inputSource,
		TStreamWritingDefaultHandler streamWritingDefaultHandler)
	throws SAXException, IOException, Exception
	{
		// guarantees to parse from the very beginning
		if (null != inputSource.getByteStream ())
		{
			// Rewinding here lets writeTo () run more than once on the same input. A byte stream
			// is used in preference to a character stream when both are set.
			inputSource.getByteStream ().reset ();
		}
		else
		{
			inputSource.getCharacterStream ().reset ();
		}
		if (timeLogger.isLoggingOn ())
		{
			TTimekeeper timekeeper = timeLogger.getParserTimekeeper ();
			try
			{
				SAXParser saxParser = newSAXParser ();
				// The lexical and declaration handlers are registered as parser properties. A
				// parser that does not recognise them fails here, and writeTo () wraps that
				// failure.
				saxParser.getXMLReader ().setProperty (TStreamWritingLexicalHandler.PROPERTY_ID,
					this.streamWritingLexicalHandler);
				saxParser.getXMLReader ().setProperty (TStreamWritingDeclHandler.PROPERTY_ID,
					this.streamWritingDeclHandler);
				streamWritingDefaultHandler.setLocale (this.locale);
				saxParser.parse (inputSource, streamWritingDefaultHandler);
			}
			finally
			{
				timekeeper.end ();
			}
		}
		else
		{
			SAXParser saxParser = newSAXParser ();
			saxParser.getXMLReader ().setProperty (TStreamWritingLexicalHandler.PROPERTY_ID,
				this.streamWritingLexicalHandler);
			saxParser.getXMLReader ().setProperty (TStreamWritingDeclHandler.PROPERTY_ID,
				this.streamWritingDeclHandler);
			streamWritingDefaultHandler.setLocale (this.locale);
			saxParser.parse (inputSource, streamWritingDefaultHandler);
		}
	}

	/**
	 * Write the input stream or reader to the given Writer.
	 */
	public void writeTo (Writer writer, String encoding)
	throws TStreamWriteException
	{
		Precondition.check (this.hasWritableStream, "No consumable stream is given!");

		// The handlers are created on the first call and reused afterwards, with only the writer
		// switched. The declaration handler clears its buffers on that switch, so each document
		// opens its own DTD bracket.
		if (null == this.streamWritingDefaultHandler)
		{
			this.streamWritingDefaultHandler = new TStreamWritingDefaultHandler (writer);
			this.streamWritingDefaultHandler.setLocale (this.locale);
			this.streamWritingDeclHandler = new TStreamWritingDeclHandler (writer);
			this.streamWritingLexicalHandler
				= new TStreamWritingLexicalHandler (writer, this.streamWritingDeclHandler);
			// CDATA boundaries reach the default handler through the lexical handler, so text
			// inside CDATA is written unescaped.
			this.streamWritingLexicalHandler.setDelegateHandler (this.streamWritingDefaultHandler);
		}
		else
		{
			this.streamWritingDefaultHandler.setWriter (writer);
			this.streamWritingDefaultHandler.setLocale (this.locale);
			this.streamWritingLexicalHandler.setWriter (writer);
			this.streamWritingDeclHandler.setWriter (writer);
		}

		this.streamWritingDefaultHandler.setEncodingAttribute (encoding);
		this.streamWritingDefaultHandler.setLocale (this.locale);
		// The string from the root element handler replaces the first start tag of the copy. An
		// empty or null string keeps the original tag.
		this.streamWritingDefaultHandler.setRootElement (
			this.streamRootElementHandler.getRootElementAsString ());

		try
		{
			parse (this.inputSource, this.streamWritingDefaultHandler);
			if (null != writer)
			{
				writer.flush ();
			}
		}
		// TStreamWriteException is a wrapping exception for different
		// exceptions that could occur
		catch (Exception exception)
		{
			// Any failure of the second pass, including an I/O error on the writer, surfaces as a
			// TStreamWriteException with the original exception as its cause.
			throw new TStreamWriteException (exception.getLocalizedMessage (),
				exception, getLocale ());
		}
	}

	/**
	 * Write the input stream or reader to the OutputStream.
	 */
	public void writeTo (OutputStream outputStream, String encoding)
	throws TStreamWriteException
	{
		Precondition.check (this.hasWritableStream, "No consumable stream is given!");

		Writer writer = null;
		try
		{
			// The same encoding names the output charset and is written into the XML declaration,
			// so the two agree. The writer is flushed but not closed, so the output stream stays
			// open for the caller.
			writer = new OutputStreamWriter (outputStream, encoding);
		}
		catch (UnsupportedEncodingException unsupportedEncodingException)
		{
			throw new TStreamWriteException (unsupportedEncodingException, getLocale ());
		}
		writeTo (writer, encoding);
	}

	/**
	 * Returns true, if an input stream should exist and could be written to an output
	 * stream via the method writeTo ().
	 */
	public boolean hasWritableStream ()
	{
		return this.hasWritableStream;
	}

	/**
	 * The InputSource could be used to set as input to the SAX parser.
	 */
	public InputSource getInputSource ()
	{
		// This is null until a parse has reached the end of the root element.
		return this.inputSource;
	}

	// initialization code
	private void initialize (
		InputStream inputStream,
		Reader reader,
		String systemId,
		int bufferSize)
	throws Exception
	{
		// create the important XML handler
		if (null == this.streamRootElementHandler)
		{
			this.streamRootElementHandler = new TStreamRootElementHandler ();
		}

		// An InputStream takes precedence over a Reader. With neither, only the root element
		// handler is set up.
		if (null != inputStream)
		{
			setWritableStream (inputStream, systemId);
		}
		else if (null != reader)
		{
			setWritableStream (reader, systemId);
		}
    }
    
	/* Returns a SAXParser with specific features and properties.
	 */
	private SAXParser newSAXParser ()
	throws Exception
	{
		// A new factory and parser are created for every parse, and external general and parameter
		// entities are not resolved. A feature the factory does not support throws here and is not
		// caught.
		SAXParserFactory factory = SAXParserFactory.newInstance ();
		factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser ();
		saxParser.getXMLReader ().setFeature ("http://xml.org/sax/features/validation", false);

        if (!TPreference.getInstance ().useApacheLoadExternalDTD ())
        {
            try
            {
                // avoid loading the external DTD
                saxParser.getXMLReader ().setFeature (APACHE_LOAD_EXTERNAL_DTD, false);
            }
            catch (Exception exception)
            {
                // If this feature cannot be switched off, the parser may still fetch the external
                // DTD.
                if (logger.isLoggable (300))
                {
                    logger.warning ("SAX Parser does not understand load-external-dtd");
                }
            }
        }

        return saxParser;
	}

	// buffered copy of the InputStream, marked so that it can be parsed again
	private TBufferedByteArrayInputStream bufferedInputStream = null;
	// buffered copy of the Reader, marked so that it can be parsed again
	private TBufferedReader bufferedReader = null;
	// is set to true, if the input stream was seen by the stream parser and
	// could be written again to an output stream
	private boolean hasWritableStream = false;
	// this is needed for the SAX parser to know where to read
	private InputSource inputSource = null;
	// the XML SAX handler used in order to get the start tag
	private TStreamRootElementHandler streamRootElementHandler = null;
	// the XML SAX handler used to write the stream
	private TStreamWritingDefaultHandler streamWritingDefaultHandler = null;
	// the XML SAX handler used to write the stream
	private TStreamWritingLexicalHandler streamWritingLexicalHandler = null;
	// the XML SAX handler used to write the stream
	private TStreamWritingDeclHandler streamWritingDeclHandler = null;
	// for debugging purposes
	private static final String LOG_NAME = LoggerUtil.getThisClassName ();
	private static Logger logger = LoggerFactory.getLogger (LOG_NAME, "$Revision: 1.25 $");
	private static TTimeLogger timeLogger = TTimeLogger.getInstance ();
	private Locale locale = Locale.getDefault ();
}
