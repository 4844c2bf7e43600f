package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.tamino.db.api.common.TString;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is intended to be used to write the Java IO stream to an output stream.
 * The case is that we parse the given Java IO stream in order to get an SAX api to write.
 * On this level a parsing error is possible, but the InputSource was parsed by the
 * SAX parser already, so it should be alright.
 *
 */
public class TStreamWritingDefaultHandler extends DefaultHandler implements LexicalHandler
{
	/**
	 * The standard constructor.
	 */
	public TStreamWritingDefaultHandler (Writer writer)
	{
		// This handler writes the content events back as XML text. Comments are ignored here
		// because the lexical handler writes them, and startCDATA () and endCDATA () arrive only
		// through that handler's delegation.
		this.writerHelper = new TStreamWriterHelper (writer);
	}

	/**
	 * Sets the encoding attribute for the XML declaration part.
	 */
	public void setEncodingAttribute (String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Returns the encoding attribute.
	 */
	public String getEncodingAttribute ()
	{
		return this.encoding;
	}

	/**
	 * In some cases only the writer will be changed.
	 */
	public void setWriter (Writer writer)
	{
		this.writerHelper.setWriter (writer);
	}

	/**
	 * Sets the root element that is written to the XML document instead.
	 */
	public void setRootElement (String rootElement)
	{
		// An empty string counts as no replacement, so the original start tag is written.
		this.rootElement
			= (null == rootElement || rootElement.equals (""))
			? null
			: rootElement;
	}

	public synchronized void setLocale (Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale ()
	{
		return this.locale;
	}

	//=============================================================================
	// ContentHandler code.
	// These are the methods needed to implement the org.xml.sax.ContentHandler
	// interface.
	//=============================================================================

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument ()
	throws SAXException
	{
		// This marks that the next start tag is the root one. startElement () clears it after any
		// tag, so at most the first element is replaced.
		this.documentHasStarted = true;
		// With encoding "UTF-8" this writes <?xml version="1.0" encoding="UTF-8"?>. An empty
		// encoding leaves the attribute out.
		this.writerHelper.write ("<?xml version=\"1.0\"");
		if (!TString.isEmpty (this.encoding))
		{
			this.writerHelper.write (" encoding=\"" + this.encoding + "\"");
		}
		this.writerHelper.write ("?>");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(
		String target,
		String data)
	throws SAXException
	{
		// A single space is always written, so target "t" with empty data gives "<?t ?>".
		this.writerHelper.write ("<?" + target + " " + (data == null ? "" : data) + "?>");
	}

	// inherits javadoc
	public void startElement (
		String namespaceURI,
		String localName,
		String qName,
		Attributes atts)
	throws SAXException
	{
		if (this.documentHasStarted && null != this.rootElement)
		{
			// the given root element is written
			this.writerHelper.write (this.rootElement);
		}
		else
		{
			// write a normal element start tag
			if (atts.getLength () > 0)
			{   
				this.writerHelper.write ("<" + qName);
				for (int i = 0; i < atts.getLength (); i++)
				{
					this.writerHelper.write (" " + atts.getQName(i) + "=\"");
					// Attribute values are escaped with the predefined entities, but attribute
					// names are written as they are.
					this.writerHelper.writeWithPredefinedEntities (atts.getValue (i));
					this.writerHelper.write ("\"");
				}

				this.writerHelper.write (">");
			}
			else
			{      
				this.writerHelper.write ("<" + qName + ">");
			}
		}
		this.documentHasStarted = false;
	}
		
	// inherits javadoc
	public void endElement (
		String namespaceURI,
		String localName,
		String qName)
	throws SAXException
	{
		// Every element gets an explicit end tag, so <a/> is copied as <a></a>.
		this.writerHelper.write ("</" + qName + ">");
	}
	
	// inherits javadoc
	public void characters (
		char[] ch,
		int start,
		int length)
	throws SAXException
	{
		// Inside CDATA the text is written raw, because escaping it would change the content
		// between the markers the lexical handler writes.
		if (this.withinCDATA)
		{
			this.writerHelper.write (ch, start, length);
		}
		else
		{
			this.writerHelper.writeWithPredefinedEntities (ch, start, length);
		}
	}

	// inherits javadoc
	public void endDocument ()
	throws SAXException
	{
		try
		{
			this.writerHelper.getWriter ().flush ();
		}
		catch (IOException ex)
		{
			// A failed flush becomes a SAXException with a message in this handler's locale.
			throw new SAXException (new TStreamMessages ()
				.createTResourceId (getLocale(), "TAJSTE1006")
				.getResourceMessage ().getMessageContent (), ex);
		}
	}

	// inherits javadoc
	public void ignorableWhitespace (char[] ch, int start, int length)
	throws SAXException
	{
		// just write it out, it is harmless
		this.writerHelper.write (ch, start, length);
	}

	//=============================================================================
	// LexicalHandler code.
	// These are the methods needed to implement the
	// org.xml.sax.ext.LexicalHandler interface.
	//=============================================================================

	// inherits javadoc   
	public void comment (
		char[] ch,
		int start,
		int length)
	throws SAXException
	{
	}

	// inherits javadoc
	public void startCDATA ()
	throws SAXException
	{
		this.withinCDATA = true;
	}

	// inherits javadoc
	public void endCDATA ()
	throws SAXException
	{
		this.withinCDATA = false;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startDTD(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void startDTD (
		String name,
		String publicId,
		String systemId)
	throws SAXException
	{
	}
	
	// inherits javadoc
	public void endDTD ()
	throws SAXException
	{
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endEntity(java.lang.String)
	 */
	public void endEntity (String name)
	throws SAXException
	{
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startEntity(java.lang.String)
	 */
	public void startEntity (String name)
	throws SAXException
	{
	}

	// the encoding used in the XML declaration
	private String encoding = "";
	// this is needed for an easier writing
	private TStreamWriterHelper writerHelper = null;
	// true from the document start until the first element start tag was written
	private boolean documentHasStarted = false;
	// will be set to true, if the handler is within a CDATA section
	private boolean withinCDATA = false;
	// the root element to be written instead of the existing one
	private String rootElement = null;
	// for NLS messages
	private Locale locale = Locale.getDefault ();
}
