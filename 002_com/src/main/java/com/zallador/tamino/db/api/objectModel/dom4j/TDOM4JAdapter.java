package com.zallador.tamino.db.api.objectModel.dom4j;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The adapter for DOM4J object handling.
 */
public class TDOM4JAdapter extends TXMLObject
{
// data members

	private boolean isBuildFromDocument = false;
	private Document document = null;
	private Element element = null; // The wrapped element; the root element of the document after reading.

	//Tamino XML-Namespace, which can be added to a document.
	private static Namespace inoNamespace = Namespace.get(TInoNamespace.getInstance().getPrefix(),
	                                                      TInoNamespace.getInstance().getUri());
	private static QName inoId = QName.get(TInoNamespace.ID.getName(), inoNamespace);
	private static QName inoDocname = QName.get(TInoNamespace.DOCNAME.getName(), inoNamespace);

// Constructors

	/**
	 * Default constructor to create or store an object.
	 */
	public TDOM4JAdapter()
	{
	}

	/**
	 * A constructor to store an object based on the given DOM4J document.
	 * @param document_arg The DOM4J document of the object.
	 */
	public TDOM4JAdapter(Document document_arg)
	{
		this(document_arg.getRootElement());
		isBuildFromDocument = true;
	}

	/**
	 * A constructor to store an object based on the given DOM4J element.
	 * @param element_arg The DOM4J element of the object.
	 */
	public TDOM4JAdapter(Element element_arg)
	{
		document = element_arg.getDocument();
		element = element_arg;
	}

// Methods

	/**
	 * Stores the document name of the object; with an element, in its ino:docname attribute.
	 * @param docname_arg Document name of this object; null or "" removes it.
	 */
	public void setDocname(String docname_arg)
	{
		if (element == null)
			super.setDocname(docname_arg);
		else
			element.addAttribute(inoDocname, TString.isEmpty(docname_arg) ? null : docname_arg);
	}

	/**
	 * Stores the document id of the object; with an element, in its ino:id attribute.
	 * @param id_arg Document id of this object; null or "" removes it.
	 */
	public void setId(String id_arg)
	{
		if (element == null)
			super.setId(id_arg);
		else
			element.addAttribute(inoId, TString.isEmpty(id_arg) ? null : id_arg);
	}

	/**
	 * Returns the document name.
	 * @return document name.
	 */
	public String getDocname()
	{
		return element == null ? super.getDocname() : inoValue(inoDocname);
	}

	/**
	 * Returns the document id.
	 * @return document id.
	 */
	public String getId()
	{
		return element == null ? super.getId() : inoValue(inoId);
	}

	private String inoValue(QName name)
	{
		Attribute att = element.attribute(name);
		return att != null ? att.getValue() : "";
	}

	/**
	 * Returns the document type. If none is set, the qualified name of the element is returned.
	 * @return Document type of this object.
	 */
	public String getDoctype()
	{
		String rc = super.getDoctype();
		if (element != null && rc.equals(""))
		{
			rc = element.getQualifiedName();
		}
		return rc;
	}

	/**
	 * @return The DOM4J document of this object.
	 */
	public Object getDocument()
	{
		return document;
	}

	/**
	 * @return The DOM4J element of this object.
	 */
	public Object getElement()
	{
		return element;
	}

	/**
	 * Reads the DOM4J document from the given input stream.
	 * @param input_arg input stream.
	 */
	public void readFrom(InputStream input_arg) throws TStreamReadException
	{
		readFrom(input_arg, null);
	}

	/**
	 * Reads the DOM4J document from the given input stream.
	 * @param input_arg input stream.
	 * @param encoding encoding of the stream; the parser finds it if empty.
	 */
	public void readFrom(InputStream input_arg, String encoding) throws TStreamReadException
	{
		read(input_arg, encoding);
	}

	/**
	 * Reads the DOM4J document from the given reader.
	 * @param input_arg Input reader.
	 */
	public void readFrom(Reader input_arg) throws TStreamReadException
	{
		read(input_arg, null);
	}

	/**
	 * Reads the DOM4J document from the given reader; the encoding is the reader's.
	 * @param input_arg Input reader.
	 */
	public void readFrom(Reader input_arg, String encoding) throws TStreamReadException
	{
		read(input_arg, null);
	}

	private void read(Object input_arg, String encoding) throws TStreamReadException
	{
		try
		{
			SAXReader reader = new SAXReader();
			// Do not resolve external entities.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			if (!TString.isEmpty(encoding))
				reader.setEncoding(encoding);
			document = input_arg instanceof Reader ? reader.read((Reader) input_arg) : reader.read((InputStream) input_arg);
			// From here on, docname and id are read from the new root element's attributes.
			if (element == null)
			{
				super.setDocname(null);
				super.setId(null);
			}
			element = document.getRootElement();
			isBuildFromDocument = true;
		}
		catch (Exception e)
		{
			throw new TStreamReadException(TDOM4JMessages.TAJD4E0801, e);
		}
	}

	/**
	 * Writes the document or element to the given stream.
	 * @param output_arg OutputStream
	 * @param encoding Output encoding; UTF-8 if empty.
	 */
	public void writeTo(OutputStream output_arg, String encoding) throws TStreamWriteException
	{
		try
		{
			write(new XMLWriter(output_arg, format(encoding)));
		}
		catch (IOException e)
		{
			throw new TStreamWriteException(e);
		}
	}

	/**
	 * Writes the document or element to the given writer.
	 * @param output_arg Writer
	 * @param encoding Encoding named in the XML declaration; UTF-8 if empty.
	 */
	public void writeTo(Writer output_arg, String encoding) throws TStreamWriteException
	{
		try
		{
			write(new XMLWriter(output_arg, format(encoding)));
		}
		catch (IOException e)
		{
			throw new TStreamWriteException(e);
		}
	}

	private OutputFormat format(String encoding)
	{
		OutputFormat format = new OutputFormat();
		if (!TString.isEmpty(encoding))
			format.setEncoding(encoding);
		return format;
	}

	private void write(XMLWriter writer) throws IOException
	{
		Precondition.check(element != null, "No DOM4J element is given. Writing to output stream not possible!");
		if (isBuildFromDocument)
			writer.write(document);
		else
			writer.write(element);
		writer.flush();
	}

	/**
	 * Returns true if an element exists.
	 */
	protected boolean canWriteToOutputStream()
	{
		return element != null;
	}
}
