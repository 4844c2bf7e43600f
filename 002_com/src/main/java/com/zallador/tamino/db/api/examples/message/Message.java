package com.zallador.tamino.db.api.examples.message;

import com.zallador.tamino.db.api.objectModel.sax.TSAXDocument;
import com.zallador.tamino.db.api.objectModel.sax.TSAXElement;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class holds the data representing an XML element of type Message identified by the qualified
 * tag name &lt;Message&gt;. The tag name is stored in variable TAG_NAME. 
 * 
 * It represents the document root element of an XML document, because it implements 
 * <code>com.zallador.tamino.db.api.objectModel.sax.TSAXDocument</code>.
 * 
 * Message contains the following information:
 * <ul>
 * <li>id: the unique identification of this Message, valid only if present in the
 * XML representation
 * <li>docname: the document name of this Message, valid only if present in the XML
 * representation
 * <li>doctype: the document type of this Message
 * <li>content: the contents of the &lt;Message&gt; element as Strings.
 * </ul>
 * 
 */
public class Message implements TSAXElement, TSAXDocument {
	/**
	 * The fully qualified tag name of this element
	 */
	public static final String TAG_NAME = "Message";

	// Values of attribute id, docname, doctype are only valid if present in the
	// XML representation of a Message
	
	// Value of the attribute "id"
	private String id = "";

	// Value of the attribute "docname"
	private String docname = "";

	// Value of the attribute "doctype", which is the fully qualified tag name
	// of this element, defaults to "Message"
	private String doctype = TAG_NAME;

	// All attribute names which are present in the element &lt;Message&gt; (this list
	// does not contain ino:id and ino:docname)
	private ArrayList attributeNames = new ArrayList();

	// All attribute values of the respective names in index attributeNames!
	private ArrayList attributeValues = new ArrayList();

	// All contents (character data) of the &lt;Message&gt; element which were
	// present in the XML representation.
	private StringBuffer content = new StringBuffer();

	/**
	 * Constructor creating an uninitialized empty instance.
	 */
	public Message() {
	}

	/**
	 * Appends a string to the existing content.
	 *
	 * @param contentString 
	 * 			   the contents to append.
	 * 
	 */
	public void appendContent(String contentString) {
		// Appends the passed value to the content buffer
		content.append(contentString);
	}

	/**
	 * Appends a character array to the existing content. 
	 *
	 * @param ch the characters to append.
	 * @param offset the offset within the array of characters
	 * @param length the number of characters to use
	 */
	public void appendContent(char[] ch, int offset, int length) {
		content.append(ch, offset, length);
	}

	/**
	 * Adds an attribute to an existing element. If <code>attributeName</code>
	 * contains one of the values of "ino:id" or "ino:docname" the attribute is
	 * added as the respective value of the message (id, docname).
	 * <br><br>
	 * If <code>attributeName</code> is <code>null</code> an appropriate
	 * exception occurs immediately (this is a programmer's faillure).
	 *
	 * @param attributeName
	 *            The name of the attribute.
	 * @param attributeValue
	 *            The value of the attribute.
	 */
	public void appendAttribute(String attributeName, String attributeValue) {

		// ino:id and ino:docname go into their own fields and never into the attribute lists. So
		// getAttribute("ino:id") returns null, and writeTo writes these two separately and before
		// all other attributes.
		if (attributeName.equals("ino:id")) {
			setId(attributeValue);
		} else if (attributeName.equals("ino:docname")) {
			setDocname(attributeValue);
		} else {
			// Names and values are added in step, so the same index links a name to its value.
			// Duplicate names are kept, and getAttribute returns only the first one's value.
			attributeNames.add(attributeName);
			attributeValues.add(attributeValue);
		}
	}

	/**
	 * Returns all contents (character data) of the <code>Message</code>
	 * element which were present in the XML representation. If no contents are
	 * present the method returns "".
	 *
	 * @return the contents
	 */
	public String getContent() {
		return content.toString();
	}

	/**
	 * Returns the attribute value of the attribute identified by the
	 * qualified tagname <code>qName</code> of the <code>Message</code>
	 * element. If no such attribute is present the method returns
	 * <code>null</code>.
	 *
	 * @param qName
	 *            The qualified tagname of the attribute.
	 *            
	 * @return The value of the attribute [null if qName is not an attribute of Message's tag name].
	 * 
	 */
	public String getAttribute(String qName) {
		int i = attributeNames.indexOf(qName);

		if (i != -1) {
			return (String) attributeValues.get(i);
		} else {
			return null;
		}
	}

	/**
	 * Returns all attribute names of the <code>Message</code> element
	 * which were present in the XML representation.
	 * <br><br>
	 * If no attributes were present, the returned <code>Iterator</code> is
	 * empty.
	 * 
	 * @return A {@link java.util.Iterator Iterator} holding Strings, where each is an attribute name
	 */
	public Iterator getAttributeNames() {
		return attributeNames.iterator();
	}

	/**
	 * Clears all content and attributes of the message.
	 */
	public void clear() {
		clearContent();
		clearAttributes();
	}

	/**
	 * Clears all contents of the message.
	 */
	public void clearContent() {
		// Only the content is emptied here. Attributes, id and docname are kept, which is why
		// performUpdate can replace just the text.
		content.delete(0, content.length());
	}

	/**
	 * Clears all attributes of the message and sets the id and docname to
	 * an empty string.
	 */
	public void clearAttributes() {
		// Names and values are cleared together so that their indexes stay matched.
		attributeNames.clear();
		attributeValues.clear();
		setId("");
		setDocname("");
	}

	/**
	 * Gets this instance in order the Message could be used as an object
	 * out of the objectModel module.
	 * 
	 * @return the root element.
	 * 
	 * @see com.zallador.tamino.db.api.objectModel.sax.TSAXDocument TSAXDocument
	 * @see com.zallador.tamino.db.api.objectModel.sax.TSAXElement TSAXElement
	 */
	public TSAXElement getRootElement() {
		// The document and its root element are the same object, so a change made through either
		// is seen by both.
		return this;
	}

	/**
	 * Sets the document name of this document.

	 * @param docname The new document name
	 * @see #getDocname()
	 */
	public void setDocname(String docname) {
		// A null docname is stored as "". This keeps the length() checks in writeTo from failing,
		// and an unset docname is not written at all.
		this.docname = (docname != null ? docname : "");
	}
	
	/**
	 * Sets the document id of this document.
	 * 
	 * @param id The new document id
	 * @see #getId()
	 */
	public void setId(String id) {
		// A null id is stored as "", for the same reason: an empty id is left out of the output.
		this.id = (id != null ? id : "");
	}
	
	/**
	 * Returns the document type of this document
	 * @return The doctype of the document
	 */
	public String getDoctype() {
		return doctype;
	}

	/**
	 * Returns the document name of this document. Valid only if present in the
	 * XML representation of a message
	 * @return The document name
	 */
	public String getDocname() {
		return docname;
	}
	
	/**
	 * Returns the document id of this document. Valid only if present in the
	 * XML representation of a message.
	 * @return The document id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Writes the XML representation of this object to an instance of
	 * <code>Writer</code>. The operation is intended to write the message to
	 * an instance of <code>StringWriter</code>, because the byte encoding of
	 * a <code>StringWriter</code> is UTF-16 Unicode wich is suitable for
	 * passing a correct document.
	 * @param writer The place to write into
	 */
	public void writeTo(Writer writer) {
		// Any IOException ends the write at that point without being reported. The writer may then
		// hold a partial element.
		try {
			// write the document type (which is the fully qualified tag name)
			writer.write("<" + getDoctype());

			// write the attributes id and docname if their value was non empty
			if (id.length() > 0) {
				writeAttributeTo(writer, "ino:id", getId());
			}
			if (docname.length() > 0) {
				writeAttributeTo(writer, "ino:docname", getDocname());
			}

			// write all remaining attributes
			String attributeName;
			Iterator iterator = getAttributeNames();
			while (iterator.hasNext()) {
				attributeName = (String) iterator.next();
				writeAttributeTo(writer, attributeName, getAttribute(attributeName));
			}

			writer.write(">");

			// write the content of element <Message>
			String content = getContent();
			if (content.length() > 0) {
				// Content is escaped the same way as attribute values. An empty content gives an
				// element with nothing between the start and end tags.
				writer.write(escape(content));
			}

			// write the end tag
			writer.write("</" + getDoctype() + ">");
		} catch (IOException iox) {
			// Note that <code>StringWriter</code> does neither
			// throw <code>FileNotFoundException</code> nor
			// <code>IOException</code> on <code>write()</code>
			// because it is written in memory!
		}
	}

	/**
	* Writes an attribute name and value to the specified <code>Writer</code>.
	*/
	private void writeAttributeTo(Writer writer, String attributeName, String attributeValue) throws IOException {
		writer.write(" " + attributeName + "=\"" + escape(attributeValue) + "\"");
	}

	/**
	 * Replaces the XML markup characters of a text by their entity references.
	 */
	private static String escape(String text) {
		// A null text is returned as null. When a caller concatenates it, Java writes the four
		// letters null.
		if (text == null) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		// Each markup character is replaced by its entity, one character at a time. For example,
		// a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
