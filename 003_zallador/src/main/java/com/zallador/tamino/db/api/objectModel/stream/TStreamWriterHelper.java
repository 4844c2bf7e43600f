package com.zallador.tamino.db.api.objectModel.stream;

import java.io.Writer;

import com.zallador.tamino.db.api.io.TXMLPredefinedEntitiesMapper;

import org.xml.sax.SAXException;

/**
 * Writes strings and characters to a Writer for the stream writing SAX handlers.
 * Without a writer the text is dropped; write failures become SAXExceptions.
 */
public class TStreamWriterHelper
{
	/**
	 * @param writer the writer to write to, may be null
	 */
	public TStreamWriterHelper (Writer writer)
	{
		this.writer = writer;
	}

	/**
	 * Writes the given string.
	 */
	public void write (String str)
	throws SAXException
	{
		if (null == this.writer)
		{
			return;
		}
		try
		{
			this.writer.write (str);
		}
		catch (Exception e)
		{
			throw new SAXException (e);
		}
	}

	/**
	 * Writes the given characters.
	 */
	public void write (char[] ch, int start, int length)
	throws SAXException
	{
		if (null == this.writer)
		{
			return;
		}
		try
		{
			this.writer.write (ch, start, length);
		}
		catch (Exception e)
		{
			throw new SAXException (e);
		}
	}

	/**
	 * Writes the given string with the five predefined XML entities replaced by their references.
	 */
	public void writeWithPredefinedEntities (String str)
	throws SAXException
	{
		write (TXMLPredefinedEntitiesMapper.getInstance ().getEntityReference (str));
	}

	/**
	 * Writes the given characters with the five predefined XML entities replaced by their references.
	 */
	public void writeWithPredefinedEntities (char[] ch, int start, int length)
	throws SAXException
	{
		writeWithPredefinedEntities (new String (ch, start, length));
	}

	/**
	 * Changes the writer written to.
	 */
	public void setWriter (Writer writer)
	{
		this.writer = writer;
	}

	/**
	 * @return the writer written to
	 */
	public Writer getWriter ()
	{
		return this.writer;
	}

	private Writer writer = null;
}
