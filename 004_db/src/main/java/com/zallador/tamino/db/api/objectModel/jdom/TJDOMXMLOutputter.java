package com.zallador.tamino.db.api.objectModel.jdom;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The JDOM outputter of the JDOM object model: a plain <code>XMLOutputter</code>
 * whose encoding and encoding declaration can be set directly.
 */
public class TJDOMXMLOutputter extends XMLOutputter
{
	public TJDOMXMLOutputter()
	{
		super(Format.getRawFormat());
	}

	/**
	 * Sets the encoding written into the XML declaration and used for output streams.
	 * @param encoding name of the encoding
	 */
	public void setEncoding(String encoding)
	{
		setFormat(getFormat().setEncoding(encoding));
	}

	/**
	 * Sets whether the encoding is left out of the XML declaration.
	 * @param omitEncoding true to leave it out
	 */
	public void setOmitEncoding(boolean omitEncoding)
	{
		setFormat(getFormat().setOmitEncoding(omitEncoding));
	}
}
