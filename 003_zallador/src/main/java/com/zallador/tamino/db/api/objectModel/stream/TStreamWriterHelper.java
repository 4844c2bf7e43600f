package com.zallador.tamino.db.api.objectModel.stream;

import java.io.Writer;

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

	private Writer writer = null;
}
