package com.zallador.tamino.db.api.objectModel.jdom;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamReadException;
import com.zallador.tamino.db.api.io.TStreamWriteException;
import com.zallador.tamino.db.api.namespace.TInoNamespace;
import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * The adapter for JDOM object handling.
 */
public class TJDOMAdapter extends TXMLObject
	                            implements Serializable
{
// data members

	private boolean isBuildFromDocument = false;
	/**
	 * This can be null even when element is set, since an element not attached to a document has
	 * no document.
	 */
	private Document 				document = null;
	private Element 				element = null; // The wrapped element; the root element of the document after reading.
	private TJDOMXMLOutputter outputter = null;

	//Tamino XML-Namespace, which can be added to a document.
	private static Namespace inoNamespace = Namespace.getNamespace(TInoNamespace.getInstance().getPrefix(),
																															 TInoNamespace.getInstance().getUri());


// Logging support

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.21 $");
	static Class tjdomAdapterClass;
	private static final boolean PRE_CHECK = Precondition.isEnabled(tjdomAdapterClass == null ? tjdomAdapterClass = loadClass("com.zallador.tamino.db.api.objectModel.jdom.TJDOMAdapter") : tjdomAdapterClass);
	private static final boolean POST_CHECK = Postcondition.isEnabled(tjdomAdapterClass == null ? tjdomAdapterClass = loadClass("com.zallador.tamino.db.api.objectModel.jdom.TJDOMAdapter") : tjdomAdapterClass);

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfex)
		{
			throw new NoClassDefFoundError(cnfex.getMessage());
		}
	}


// Constructors

	/**
		 * Default constructor to create or store an object.
		 */
	public TJDOMAdapter()
	{

		// With no element, docname and id are held by the superclass instead of by attributes.
		this((Element)null);
	}

	/**
		 * A constructor to store an object based on the given JDOM document.
		 * @param document_arg The JDOM document of the object.
		 */
	public TJDOMAdapter(Document document_arg)
	{
		// Setting isBuildFromDocument makes writeTo output the whole document rather than only the
		// root element. This flag is set even when document_arg is null.
		this(document_arg != null ? document_arg.getRootElement() : (Element) null);
		isBuildFromDocument = true;
	}

	/**
		 * A constructor to store an object based on the given JDOM element.
		 * @param element_arg The JDOM element of the object.
		 * @see TJDOMAdapter#TJDOMAdapter(Document document_arg)
		 */
	public TJDOMAdapter(Element element_arg)
	{
		// isBuildFromDocument stays false here, so writeTo outputs only this element.
		if (element_arg != null)
		{
			document = element_arg.getDocument();
			element = element_arg;
		}

		initializeIOHelpers();
	}


// Methods
	/**
	 * Stores the document name of the object.<br>
	 * If the object has been build from an element, the ino docname attribute
	 * of the element is modified.
	 * @param docname_arg Document name of this object.
	 */
	public void setDocname(String docname_arg)
	{
		// Null or "" clears the docname. When an element is wrapped, the docname lives in the ino
		// docname attribute, so it is written out with the XML.
		if (docname_arg != null && !docname_arg.equals("")) 
		{
			if (element == null) 
			{
				super.setDocname(docname_arg);
			}
			else
			{
				Attribute att = element.getAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
				if (att != null) 
				{
					att.setValue(docname_arg);
				}
				else
				{
					att = new Attribute(TInoNamespace.DOCNAME.getName(), docname_arg, inoNamespace);
					element.setAttribute(att);
				}
			}
		}
		else
		{
			if (element == null) 
			{
				super.setDocname(null);
			}
			else
			{
				element.removeAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
			}
		}
	}


	/**
	 * Stores the document id of the object.<br>
	 * If the object has been build from an element, the ino:id attribute
	 * of the element is modified.
	 * @param id_arg Document id of this object.
	 */
	public void setId(String id_arg)
	{
		// Same rule as setDocname: null or "" removes the id. With an element, the id is held as
		// an attribute in the ino namespace.
		if (id_arg != null && id_arg.length() != 0)
		{
			if (element == null)
			{
				super.setId(id_arg);
			}
			else
			{
				Attribute att = element.getAttribute(TInoNamespace.ID.getName(), inoNamespace);
				if (att != null)
				{
					att = att.setValue(id_arg);
				}
				else
				{
					att = new Attribute(TInoNamespace.ID.getName(), id_arg, inoNamespace);
					element.setAttribute(att);
				}
			}
		}
		else
		{
			if (element == null)
			{
				super.setId(null);
			}
			else
			{
				element.removeAttribute(TInoNamespace.ID.getName(), inoNamespace);
			}
		}
	}

	/**
	 * Returns the document name.
	 * @return document name.
	 */
	public String getDocname()
	{
		if(element == null)
		{
			return super.getDocname();
		}
		else
		{
			Attribute att = element.getAttribute(TInoNamespace.DOCNAME.getName(), inoNamespace);
			// A missing attribute gives "" rather than null.
			return att != null ? att.getValue() : "";
		}
	}


	/**
	 * Returns the document id.
	 * @return document id.
	 */
	public String getId()
	{
		if (element == null)
		{
			return super.getId();
		}
		else
		{
			Attribute att = element.getAttribute(TInoNamespace.ID.getName(), inoNamespace);
			return att != null ? att.getValue() : "";
		}
	}


	/**
	 * Returns the document type. If none is set, the qualified name of the element is returned.
	 * @return Document type of this object.
	 */
	public String getDoctype()
	{
		String rc = super.getDoctype();
		// If the superclass has no doctype, the element's qualified name (prefix:local) is used
		// instead. super.getDoctype() must not return null when an element is set.
		if (element != null && rc.equals(""))
		{
			rc = element.getQualifiedName();
		}
		return rc;
	}

	/**
	 * Returns an document representation of the object.
	 * @return The JDOM document of this object.
	 */
	public Object getDocument()
	{ 
		return document;
	}

	/**
	 * Returns an structure representation of the object.
	 * @return The JDOM element of this object.
	 */
	public Object getElement()
	{ 
		return element;
	}


	/**
	 * Reads the JDOM document from the given input stream.<br>
	 * @param input_arg input stream.
	 */
	public void readFrom(InputStream input_arg)
		throws TStreamReadException
	{
		readFrom(input_arg, getSystemId());
	}

	/**
	 * Reads the JDOM document from the given input stream.<br>
	 * @param input_arg input stream.
	 * @param systemId System Identifier of the document. This is the base for all relative URIs of the document.
	 */
	public void readFrom(InputStream input_arg, String systemId)
		throws TStreamReadException
	{
		try
		{
			// Create a new instance of the SAXBuilder.
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// An empty systemId means no base URI is passed to the parser for resolving relative
			// URIs.
			document = TString.isEmpty(systemId) ? builder.build(input_arg) : builder.build(input_arg, systemId);
			// From here on, docname and id are read from the new root element's attributes.
			// Clearing the superclass copies keeps old values from coming back if the element is
			// later unset.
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
			// Any parse or I/O failure is wrapped. Because build throws before the assignments,
			// document and element keep their earlier values.
			throw new TStreamReadException(TJDomMessages.TAJJDE0801, e);
		}
	}

	/**
	 * Reads the document from the given raw data.<br>
	 * @param input_arg Input reader.
	 */
	public void readFrom(Reader input_arg)
		throws com.zallador.tamino.db.api.io.TStreamReadException
	{
		readFrom(input_arg, getSystemId());
	}

	/**
	 * Reads the document from the given raw data.<br>
	 * @param input_arg Input reader.
	 * @param systemId System Identifier of the document. This is the base for all relative URIs of the document.
	 */
	public void readFrom(Reader input_arg, String systemId)
		throws com.zallador.tamino.db.api.io.TStreamReadException
	{
		try
		{
			// Create a new instance of the SAXBuilder.
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Same steps as readFrom(InputStream, String); keep the two in step.
			document = TString.isEmpty(systemId) ? builder.build(input_arg) : builder.build(input_arg, systemId);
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
			throw new TStreamReadException(TJDomMessages.TAJJDE0801, e);
		}
	}

	/**
	 * Writes the document or element to the given stream.
	 * @param output_arg OutputStream
	 * @param encoding Output encoding; ignored if empty.
	 */
	public void writeTo(OutputStream output_arg, String encoding)
		throws TStreamWriteException
	{
		// This fails if no element has been set or read.
		Precondition.check(getElement() != null, "No DOM element is given. Writing to output stream not possible!");

		// The encoding stays set on the shared outputter, so it also applies to later writes that
		// pass an empty encoding.
		if (!TString.isEmpty(encoding))	{
			outputter.setEncoding(encoding);
		}

		try
		{
			if (isBuildFromDocument)
				outputter.output(document, output_arg);
			else
				outputter.output(element, output_arg);
		}
		catch (IOException e)
		{
			throw new TStreamWriteException(e);
		}
	}

	/**
	 * Writes the document or element to the given writer.
	 * @param output_arg Writer
	 * @param encoding Output encoding; ignored if empty.
	 */
	public void writeTo(Writer output_arg, String encoding)
		throws TStreamWriteException
	{
		Precondition.check(getElement() != null, "No DOM element is given. Writing to output stream not possible!");

		if (!TString.isEmpty(encoding))	{
			outputter.setEncoding(encoding);
		}
		try
		{
			if(isBuildFromDocument)
				outputter.output(document, output_arg);
			else
				outputter.output(element, output_arg);
		}
		catch (IOException e)
		{
			throw new TStreamWriteException(e);
		}
	}

	/**
	 * Returns true if an element exists.
	 */
	protected boolean canWriteToOutputStream()
	{
		return  (getElement() != null);
	}

	/**
	 * Writes the state of this object to the given output stream.
	 **/
	private void writeObject(ObjectOutputStream os) throws IOException
	{
		super.writeStateTo(os);
	}


	/**
	 * @see com.zallador.tamino.db.api.objectModel.TXMLObject#writeDocumentStateTo
	 **/
	protected void writeDocumentStateTo(ObjectOutputStream os) throws IOException
	{
	    // Stream format: a Boolean saying whether a document exists, then the document, the wrapped
	    // element and isBuildFromDocument. readDocumentStateFrom must read them in the same order.
	    // An element with no document is written inside a new document that holds a copy of it.
	    Document doc = (document == null && element != null) ? new Document((Element) element.clone()) : document;
	    os.writeObject( new Boolean( doc != null) );
	    if (doc != null)
	    {
		os.writeObject( doc );
		os.writeObject( document != null ? element : doc.getRootElement() );
		os.writeObject( new Boolean( isBuildFromDocument) );
	    }
	}



	/**
	 * Reads the state of this object from the given input stream.
	 **/
	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		// Field initializers and constructors do not run during deserialization, so the outputter
		// must be created here before it is used.
		initializeIOHelpers();
		super.readStateFrom(is);
	}


    /**
     * @see com.zallador.tamino.db.api.objectModel.TXMLObject#readDocumentStateFrom
     **/
    protected void readDocumentStateFrom(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
	boolean documentIsGiven = ((Boolean)is.readObject()).booleanValue();
	if(documentIsGiven)
	{
	    document = (Document) is.readObject();
	    // The wrapped element, which need not be the root, is restored within the document.
	    element = (Element) is.readObject();
	    isBuildFromDocument = ((Boolean)is.readObject()).booleanValue();
	}
	else
	{
	    document = null;
	    element = null;
	    isBuildFromDocument = false;
	}
    }


	private String getStartTag(Element elem)
	{
		StringBuffer result = new StringBuffer("<" + elem.getQualifiedName());
		StringBuffer endtag = new StringBuffer("</" + elem.getQualifiedName() + ">");
		Attribute attrib;
		List attributes;
		attributes = elem.getAttributes();
		if (attributes != null)
		{
			Iterator iter = attributes.iterator();
			while(iter.hasNext())
			{
				attrib = (Attribute)iter.next();
				result.append(" " + attrib.getQualifiedName() + "=\"");
				result.append(attrib.getValue() + "\"");
			}
		}
		result.append(">");
		return result.toString();
	}

	private String getEndTag(Element elem)
	{
		StringBuffer result = new StringBuffer("</" + elem.getQualifiedName() + ">");
		return result.toString();
	}

	/**
	 * Creates the outputter, which writes the encoding declaration.
	 */
	private void initializeIOHelpers()
	{
		outputter = new TJDOMXMLOutputter();
		outputter.setOmitEncoding(false);
	}
}
