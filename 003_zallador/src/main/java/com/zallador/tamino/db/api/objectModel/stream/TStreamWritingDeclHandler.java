package com.zallador.tamino.db.api.objectModel.stream;

import java.io.Writer;

import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;

/**
 * Incorporates XML declaration relevant SAX events for output.
 *
 */
public class TStreamWritingDeclHandler implements DeclHandler 
{

	/**
	 * Property ID this handler registers for.
	 */
	public static final String PROPERTY_ID = "http://xml.org/sax/properties/declaration-handler";

	/**
	 * Contructor knows the Writer.
	 */
	public TStreamWritingDeclHandler (Writer writer)
	{
		// This handler writes the element and attribute declarations of the internal DTD subset.
		// The two buffers also record whether anything was written, which endDTD () of the lexical
		// handler uses to decide on the closing bracket.
		this.writerHelper = new TStreamWriterHelper (writer);
		this.elementDecl = new StringBuffer ();
		this.attlist = new StringBuffer ();
	}

	/**
	 * Sets the writer, but the SAX handlers will stay the same.
	 */
	public void setWriter (Writer writer)
	{
		this.writerHelper.setWriter (writer);
		// Clearing both buffers resets hasWrittenDeclEvents (), so the next document opens its own
		// " [ ".
		this.elementDecl.delete (0, this.elementDecl.length ());
		this.attlist.delete (0, this.attlist.length ());
	}

	/**
	 * Sets the writer, but the SAX handlers will stay the same.
	 */
	public void setWriter (TStreamWriterHelper writerHelper)
	{
		this.writerHelper = writerHelper;
		this.elementDecl.delete (0, this.elementDecl.length ());
		this.attlist.delete (0, this.attlist.length ());
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.DeclHandler#attributeDecl(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void attributeDecl (
		String eName,
		String aName,
		String type,
		String valueDefault,
		String value)
	throws SAXException
	{
		// " [ " is written only before the first declaration. After that, at least one buffer
		// stays non-empty until setWriter () is called.
		if (false == hasWrittenDeclEvents ())
		{
			// opens the declaration part
			this.writerHelper.write (" [ ");
		}
		this.attlist.delete (0, this.attlist.length ());
		// With eName "a", aName "id", type "CDATA", valueDefault "#REQUIRED" and value null, this
		// gives " <!ATTLIST a id CDATA #REQUIRED> ".
		this.attlist.append (" <!ATTLIST " + eName + " " + aName + " " + type);
		if (null != valueDefault)
		{
			this.attlist.append (" " + valueDefault);
		}
		if (null != value)
		{
			this.attlist.append (" \"" + value.replace ("&", "&amp;").replace ("<", "&lt;").replace ("\"", "&quot;") + "\"");
		}
		this.attlist.append ("> ");
		// writing
		this.writerHelper.write (this.attlist.toString ());
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.DeclHandler#elementDecl(java.lang.String, java.lang.String)
	 */
	public void elementDecl (
		String name,
		String model)
	throws SAXException
	{
		if (false == hasWrittenDeclEvents ())
		{
			// opens the declaration part
			this.writerHelper.write (" [ ");
		}
		this.elementDecl.delete (0, this.elementDecl.length ());
		this.elementDecl.append (" <!ELEMENT ");
		this.elementDecl.append (name + " " + model + "> ");
		// writing
		this.writerHelper.write (this.elementDecl.toString ());
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.DeclHandler#externalEntityDecl(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void externalEntityDecl (
		String name,
		String publicId,
		String systemId)
	throws SAXException
	{
		// currently unsupported
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.DeclHandler#internalEntityDecl(java.lang.String, java.lang.String)
	 */
	public void internalEntityDecl (String name, String value)
	throws SAXException
	{
		// currently unsupported
	}

	/**
	 * Returns true, if some declaration events like elementDecl() or attributeDecl() were seen
	 * by this class and could be written.
	 */
	public boolean hasWrittenDeclEvents ()
	{
		// This becomes true once either buffer holds text.
		return !(0 == this.elementDecl.length () && 0 == this.attlist.length ());
	}

	// needed for an easier writing
	private TStreamWriterHelper writerHelper = null;
	// buffers for intra data structures
	private StringBuffer elementDecl = null;
	private StringBuffer attlist = null;
}
