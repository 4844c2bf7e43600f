package com.zallador.tamino.db.api.objectModel.stream;

import java.io.Writer;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Incorporates XML lexical relevant SAX events for output.
 *
 */
public class TStreamWritingLexicalHandler implements LexicalHandler
{

	/**
	 * Property ID this handler registers for.
	 */
	public static final String PROPERTY_ID = "http://xml.org/sax/properties/lexical-handler";


	/**
	 * Contructor knows the Writer and the Declaration SAX handler.
	 */
	public TStreamWritingLexicalHandler (
		Writer writer,
		TStreamWritingDeclHandler streamWritingDeclHandler)
	{
		// This handler writes comments, CDATA markers and the DOCTYPE. It forwards CDATA
		// boundaries to the delegate so that the delegate stops escaping text.
		this.writerHelper = new TStreamWriterHelper (writer);
		this.streamWritingDeclHandler = streamWritingDeclHandler;
	}

	/**
	 * Sets the writer, but the SAX handlers will stay the same.
	 */
	public void setWriter (TStreamWriterHelper writerHelper)
	{
		this.writerHelper = writerHelper;
	}

	/**
	 * Sets the lexical delegate handler.
	 */
	public void setDelegateHandler (LexicalHandler lexicalHandlerDelegate)
	{
		this.lexicalHandlerDelegate = lexicalHandlerDelegate;
	}

	/**
	 * Sets the writer, but the SAX handlers will stay the same.
	 */
	public void setWriter (Writer writer)
	{
		// Unlike the other setWriter (), this one builds a fresh helper around the writer.
		this.writerHelper = new TStreamWriterHelper (writer);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#comment(char[], int, int)
	 */
	public void comment (
		char[] ch,
		int start,
		int length)
	throws SAXException
	{
		this.writerHelper.write ("<!--");
		this.writerHelper.write (ch, start, length);
		this.writerHelper.write ("-->");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startCDATA()
	 */
	public void startCDATA ()
	throws SAXException
	{
		this.writerHelper.write ("<![CDATA[");
		// we just have to inform the lexical handler delegate
		if (null != this.lexicalHandlerDelegate)
		{
			// The marker is written first, so the characters that follow land inside the section.
			this.lexicalHandlerDelegate.startCDATA ();
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endCDATA()
	 */
	public void endCDATA ()
	throws SAXException
	{
		this.writerHelper.write ("]]>");
		// we just have to inform the lexical handler delegate
		if (null != this.lexicalHandlerDelegate)
		{
			this.lexicalHandlerDelegate.endCDATA ();
		}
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
		String externalSubset = "";
		if (null != publicId)
		{
			// publicId "p" with systemId "s.dtd" gives ' PUBLIC "p" "s.dtd"'. systemId alone gives
			// ' SYSTEM "s.dtd"', and neither gives nothing.
			externalSubset = externalSubset + " PUBLIC \"" + publicId + "\"";
			if (null != systemId)
			{
				externalSubset = externalSubset + " \"" + systemId + "\"";
			}
		}
		else
		{
			if (null != systemId)
			{
				externalSubset = externalSubset + " SYSTEM \"" + systemId + "\"";
			}
		}
		// The DOCTYPE is left open here; the declarations and endDTD () complete it.
		this.writerHelper.write ("<!DOCTYPE "+ name + externalSubset);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endDTD()
	 */
	public void endDTD ()
	throws SAXException
	{
		// "] " is written only if the declaration handler wrote " [ ". For example, startDTD, one
		// elementDecl and endDTD give <!DOCTYPE a SYSTEM "s.dtd" [  <!ELEMENT a (#PCDATA)> ]  >.
		if (null != this.streamWritingDeclHandler
			&& this.streamWritingDeclHandler.hasWrittenDeclEvents ())
		{
			// closes the declaration part
			this.writerHelper.write ("] ");
		}
		// closing DOCTYPE
		this.writerHelper.write (" >");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endEntity(java.lang.String)
	 */
	public void endEntity (String name)
	throws SAXException
	{
		// currently not written
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startEntity(java.lang.String)
	 */
	public void startEntity (String name)
	throws SAXException
	{
		// currently not written
	}

	// SAX handlers
	private TStreamWritingDeclHandler streamWritingDeclHandler = null;
	private LexicalHandler lexicalHandlerDelegate = null;
	// needed for an easier writing
	private TStreamWriterHelper writerHelper = null;
}
