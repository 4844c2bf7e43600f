package com.zallador.tamino.db.api.objectModel.stream;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.io.TXMLPredefinedEntitiesMapper;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 Parser Handler to process the root element. The handler aborts SAX processing
 * as soon as the root element has been processed successfully.<br><br>
 * The handler stores the given root element (and all its attributes) and
 * provides a way to write that data to a given {@link java.io.Writer}.
 * Further, it provides convenience style access to its processed data, like the "id" attribute and the document name "docname".
 */
public class TStreamRootElementHandler extends DefaultHandler {

	/**
	 * Exception thrown as soon as root element has been processed.
	 */
	private static final RuntimeException ROOT_ELEMENT_ENDED = new TStreamRootElementEnded(
			"End of start element reached, aborting sax event handling now!");

	/**
	 * StringBuffer storing the root element.
	 */
	private StringBuffer rootElementBuffer = null;

	/**
	 * Temporarily used as String to create <code>String</code> definitions
	 * of class members.
	 */
	private StringBuffer temporaryBuffer = null;

	/**
	 * StringBuffer used to store attribute values of <code>id</code> and
	 * <code>docname</code>.
	 */
	private StringBuffer idAttributes = null;

	/**
	 * Tag name of processed root element.
	 */
	private String startTag = "";

	/**
	 * The value of the <code>id</code> attribute of the underlying XML
	 * document.
	 */
	private String id = "";

	/**
	 * The value of the <code>docname</code> attribute of the underlying
	 * XML document.
	 */
	private String docname = "";

	/**
	 * Entities map used to replace entities (XML predefined entities only and no others)
	 * with their corresponding XML entity references.
	 */
	private TXMLPredefinedEntitiesMapper entitiesMapper = null;

	/*
	 * Whether precondition checks are enabled for this class.
	 */
	private static final boolean PRE_CHECK = Precondition.isEnabled(TStreamRootElementHandler.class);

	/*
	 * Whether postcondition checks are enabled for this class.
	 */
	private static final boolean POST_CHECK = Postcondition.isEnabled(TStreamRootElementHandler.class);
	/**
	 * Creates an instance of this class. Prepared buffers and objects are
	 * created and instantiated only once to save initialization time overhead.
	 */
	public TStreamRootElementHandler() {
		// The buffers are created once and reused by every call, so one handler instance must not
		// be shared between concurrent parses.
		temporaryBuffer = new StringBuffer();
		idAttributes = new StringBuffer();
		rootElementBuffer = new StringBuffer();
		// use XML predefined parsed entity mapper to replace entities like &lt; etc. with their XML entity reference:
		entitiesMapper = TXMLPredefinedEntitiesMapper.getInstance();
	}

	/**
	 * Getter for abort exception used to indicate SAX parser to abort as soon
	 * as the document's start element (or root element) has been processed.
	 * @return the singleton exception instance this handler throws to abort parsing
	 * as soon as the start element has been processed.
	 */
	public static Exception getRootElementEndedException() {
		// Every handler throws this one static instance, so a caller can recognise the deliberate
		// abort by identity rather than by type.
		return ROOT_ELEMENT_ENDED;
	}

	/**
	 * Setter for <code>docname</code> attribute value of XML document. The
	 * parameter is allowed to be the empty string or null. In this case, the document
	 * name of this class instance will be reset to the empty string.
	 * @param docname the value for the <code>docname</code> attribute of this XML document.
	 */
	public void setDocname(String docname) {
		// Normalising null to "" lets getIdAttributes call equals on id and docname without a null
		// check.
		this.docname = docname != null ? docname : "";
	}

	/**
	 * Setter for <code>id</code> attribute value of XML document. The
	 * parameter is allowed to be the empty string or null. In this case, the document id
	 * of this class instance will be reset to the empty string.
	 * @param id the value for the <code>id</code> attribute of this XML document.
	 */
	public void setId(String id) {
		this.id = id != null ? id : "";
	}

	/**
	 * Getter for the <code>docname</code> attribute value.
	 * @return the attribute value of <code>docname</code> in the actual document or
	 * the empty string if that attribute had not been defined in this document.
	 */
	public String getDocname() {
		return docname;
	}

	/**
	 * Getter for the <code>id</code> attribute value.
	 * @return the attribute value of <code>id</code> in the actual document or the
	 * empty string if that attribute had not been defined in this document.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Getter for the qualified start tag name of processed root element, which
	 * is, even if element is processed already, still available, as tag name
	 * is the first element's data read.
	 * @return the root element's start tag.
	 */
	public String getTagName() {
		return startTag;
	}

	/**
	 * Checks whether the root element is available for processing and can be
	 * written using {@link #writeRootElementTo(Writer)} or
	 * {@link #getRootElementAsString()}. The returned method value is false, if
	 * the underlying SAX parser did not process the document yet using this
	 * handler.
	 * @return true if the root element is available for processing and set inside
	 * this instances.
	 */
	public boolean hasRootElement() {
		// After construction the buffer is never null. It is non-empty only once a root element
		// has been processed, since that always appends at least "<".
		return rootElementBuffer != null && rootElementBuffer.length() > 0;
	}

	/**
	 * Writes the root element (with all its attributes) to a given writer. If
	 * root element is not yet processed, the precondition check fails. Predefined
	 * XML entities like &lt; are replaced with their corresponding entity references like &amp;lt; in
	 * attribute values. The start tag is written to the writer as is.
	 * @param writer the writer that will store the root element.
	 * @throws IOException if an I/O error occured.
	 */
	public void writeRootElementTo(Writer writer) throws IOException {
		Precondition.check(hasRootElement(), "No root element is given to write to Writer!");
		// A null writer is silently ignored. The buffer has no closing ">"; getIdAttributes
		// appends it after the id and docname attributes.
		if (writer != null) {
			writer.write(rootElementBuffer.toString());
			writer.write(getIdAttributes());
		}
	}

	/**
	 * Gets the root element (including all its attributes) as <code>String</code>.
	 * @return the root element of this instance.
	 */
	public String getRootElementAsString() {
		// The shared buffer is cleared first, so repeated calls don't accumulate earlier output.
		temporaryBuffer.delete(0, temporaryBuffer.length());
		temporaryBuffer.append(rootElementBuffer.toString());
		temporaryBuffer.append(getIdAttributes());
		return temporaryBuffer.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		// release old root element data:
		releaseRootElement();
		// release old ID attributes of processed XML document:
		setId(null);
		// Resetting here keeps the id and docname of a previously parsed document from leaking
		// into the next one.
		setDocname(null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// establish pre-condition: method must be called only once for each document:
		if (!hasRootElement()) {
			// Throwing right after the root start tag stops the parser, so child content is never
			// read. The caller has to catch this exception as the normal end of processing.
			processRootElement(namespaceURI, localName, qName, atts);
			// last value to process; abort parsing:
			throw ROOT_ELEMENT_ENDED;
		}
		else {
			Precondition.check(false, "Start element has already been consumed. No more elements processable!");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Parsing is aborted at the root start tag, so this callback being reached means the abort
		// did not take effect.
		Precondition.check(false, "Start element has already been consumed. No more elements processable!");
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		Precondition.check(false, "Start element has already been consumed. No more elements processable!");
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		Precondition.check(false, "Start element has already been consumed. No more elements processable!");
	}

	/**
	 * The id and docname attributes are matched by exact qualified name, so the same namespace
	 * under another prefix is copied as an ordinary attribute. Both are held apart and emitted by
	 * getIdAttributes, so later setId and setDocname calls take effect.
	 */
	private void processRootElement(
		String namespaceURI,
		String localName,
		String qName,
		Attributes atts)
		throws SAXException {
		// all element names need to be converted into 'qName's for storing
		// the entire element including attribute data:
		rootElementBuffer.append("<" + qName);
		// store start tag name:
		startTag = qName;
		// value of the current attribute with predefined entities replaced:
		String attributeValue = null;
		// process all attributes:
		if (atts.getLength() > 0) {
			for (int i = 0; i < atts.getLength(); i++) {
				// treat the attributes "id" and "docname" specially:
				if (atts.getQName(i).equals(TInoNamespace.ID.getQualifiedName()))
					id = atts.getValue(i);
				else if (atts.getQName(i).equals(TInoNamespace.DOCNAME.getQualifiedName()))
					docname = atts.getValue(i);
				else {
					// replace predefined XML entities with their entity references;
					// any other entities are not resolved:
					attributeValue = entitiesMapper.getEntityReference(atts.getValue(i));
					// Ordinary attributes keep their order and qualified name; the value is
					// double-quoted. For example, a="x<y" is stored as a="x&lt;y".
					rootElementBuffer.append(" " + atts.getQName(i) + "=\"" + attributeValue + "\"");
				}
			}
		}
	}

	/**
	 * Only the buffer is cleared; startTag keeps its value until the next root element overwrites
	 * it.
	 */
	private void releaseRootElement() {
		rootElementBuffer.delete(0, rootElementBuffer.length());
	}

	/**
	 * The output order is id, then docname, then the closing ">". Empty values are left out. With
	 * id "12" and empty docname this gives the id attribute as ="12" followed by ">".
	 */
	private String getIdAttributes() {
		idAttributes.delete(0, idAttributes.length());
		if (!id.equals(""))
			idAttributes.append(" " + TInoNamespace.ID.getQualifiedName() + "=\"" + entitiesMapper.getEntityReference(id) + "\"");
		if (!docname.equals(""))
			idAttributes.append(" " + TInoNamespace.DOCNAME.getQualifiedName() + "=\"" + entitiesMapper.getEntityReference(docname) + "\"");
		idAttributes.append(">");
		return idAttributes.toString();
	}
}
