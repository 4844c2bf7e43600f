/*
 * Turns a DOM tree into XML text by replaying it as SAX-style events into a TlSAX2 handler, which
 * collects the output in its outString buffer. serialize(Document) writes an XML declaration into
 * that buffer and hands the root element to serialize(Element). serialize(Element) wraps a
 * depth-first walk by serializeNode between startDocument and a start/end pair for
 * "throwAwayElement". ListOfAttributes presents a DOM NamedNodeMap through the SAX Attributes
 * interface so element attributes can be passed to startElement. Both serialize methods return the
 * handler's own buffer object.
 */
package com.zallador.tamino.db.tools.loader;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: Serializer
 * </p>
 * <p>
 * Description: Serializes DOM nodes through a TlSAX2 handler
 * </p>
 *
 */

public class Serializer {

    private TlSAX2 tlsax = null;
    private TlVars tlvars = new TlVars();
    private int    depth;

    /**
     * Constructor which creates a TlSAX2 object to use for all
     * DOM  routines.
     */
    public Serializer() throws IOException {

	// These flags are set before the handler is constructed because TlSAX2 receives this same
	// TlVars object.
	tlvars.getApiVersion = false;
	tlvars.internalDoc = false;

	tlsax = new TlSAX2(tlvars, null);
    }

    public StringBuffer serialize(Document doc) throws SAXException
    {
	// The declaration is appended directly to the buffer, ahead of any events, so it precedes the
	// wrapper element.
	tlsax.outString.append("<?xml version=\"1.0\"?>");
	serialize(doc.getDocumentElement());
	return tlsax.outString;
    }


    /**
     * Begin XML document serialization
     *
     * @param org.w3c.dom.Element
     */
    public StringBuffer serialize(Element elem) throws SAXException{

	 tlsax.startDocument();
	 // The document's real root is emitted nested inside this wrapper element, which is passed no
	 // attributes.
	 tlsax.startElement(null, null, "throwAwayElement", null);

         // The depth counter is reset here, so each call starts counting from zero.
         depth = 0;

         serializeNode(elem);

         tlsax.endElement(null, null, "throwAwayElement");

	 tlsax.endDocument();

         return tlsax.outString;
    }


    /**
     * Serialize DOM Node to Document
     */
    protected void serializeNode(Node node) throws SAXException{

        String name = null;
        String value = null;
        char temp_char_array[] = null;
        Attributes attList = null;
        NamedNodeMap attributes = null;


        // Node types not handled below, such as entity references or document types, fall through
        // the switch and produce no output.
        switch (node.getNodeType()) {

            //if node is an element
            case Node.ELEMENT_NODE:

                // depth is raised here and lowered after the end tag. After an element's whole
                // subtree has been written, it is back to its earlier value.
                depth++;

                // Get the  name of the element.
                name = node.getNodeName();

                // Get attributes for this element.
                attributes = node.getAttributes();

                // The adapter reads the live attribute map rather than a snapshot.
                attList = new ListOfAttributes(attributes);

                // Start element. Only the qualified name is passed on;
                //   namespaceURI and local name are left null.
                tlsax.startElement(null, null, name, attList);

                // Get children of this element
                NodeList children = node.getChildNodes();

                // If there are any children,
                //  serialize recursively each of them
                if ( children.getLength() > 0 ) {

                    // Children are visited in document order. The recursion goes as deep as the
                    // DOM tree.
                    for ( int i = 0; i < children.getLength(); i++ )
                        serializeNode(children.item(i));
                }

                // Close this element
                tlsax.endElement(null, null, name);

                depth--;

                break;


            //if node is a string
            case Node.TEXT_NODE:
                value = node.getNodeValue();
                if ( value != null ) {
                    // The handler takes a char array with an offset and length, so the string is
                    // copied out. An empty text node results in a call with length 0.
                    temp_char_array = new char[value.length()];
                    value.getChars(0,value.length(),temp_char_array,0);
                    tlsax.characters(temp_char_array, 0, temp_char_array.length );
                }
                break;

            // Serialize CDATA sections
            case Node.CDATA_SECTION_NODE:

                value = node.getNodeValue();
                if (value != null) {

                    // CDATA content travels through characters(), bracketed by these calls so the
                    // handler can mark it as a CDATA section.
                    tlsax.startCDATA();

                    temp_char_array = new char[value.length()];
                    value.getChars(0,value.length(),temp_char_array,0);
                    tlsax.characters(temp_char_array, 0, temp_char_array.length );

                    tlsax.endCDATA();
                }

                break;

             // Serialize comments, if the parser is asked to do so.
             case Node.COMMENT_NODE:
                // Comments are written only when parserIncludeComments is set on this Serializer's
                // own TlVars instance.
                if ( tlvars.parserIncludeComments) {

                    value = node.getNodeValue();
                    if (value != null) {
                        temp_char_array = new char[value.length()];
                        value.getChars(0,value.length(),temp_char_array,0);
                        tlsax.comment(temp_char_array, 0, temp_char_array.length);
                    }
                }
                break;


             // Serialize processing instruction
             case Node.PROCESSING_INSTRUCTION_NODE:

	             // A null data value is replaced by an empty string, so the handler always
	             // receives non-null data.
	             value = node.getNodeValue();
	             if (value == null )
                       value = "";

                tlsax.processingInstruction( node.getNodeName(), value );

                break;

        }

    }

/**
 * for sax 2
 */
    public class ListOfAttributes implements Attributes
    {

        private NamedNodeMap nnm = null;

        public ListOfAttributes(NamedNodeMap nnm)
        {
	       this.nnm = nnm;
        }

        public int getLength()
        {
	       return this.nnm.getLength();
        }

        public String getQName(int index)
        {

	         // For an out-of-range index, item() returns null and the resulting exception is
	         // caught, so the method returns null as the SAX contract expects.
	         try {
	             return this.nnm.item(index).getNodeName();
	         } catch (Exception e) {
	             return null;
	         }

        }

        public String getValue(String qName)
        {
	         try {
	             return this.nnm.getNamedItem(qName).getNodeValue();
	         } catch (Exception e) {
     	         return null;
	         }
        }

        public String getValue(int index)
        {

	         try {
	              return this.nnm.item(index).getNodeValue();
	         } catch (Exception e) {
	             return null;
	         }
        }

    public String getValue(String uri, String localName)
    {
        try {
	       return this.nnm.getNamedItemNS(uri, localName).getNodeValue();
        } catch (Exception e) {
	         return null;
        }
    }

    /**
     * Returns the index of the first attribute whose namespace and local name match, or -1 if none
     * does.
     */
    public int getIndex(String uri, String localName)
    {
        int result = -1;

	  for (int i = 0; i < this.nnm.getLength(); i++)
	  {
                Node node = this.nnm.item(i);
		if (matchesName(node, uri, localName))
	    {
                result = i;
		break;
	    }
	  }

        return result;
    }

    public int getIndex(String qName)
    {
        int result = -1;

	  for (int i = 0; i < this.nnm.getLength(); i++)
	  {
	    if (this.nnm.item(i).getNodeName().equals(qName))
	    {
                result = i;
		break;
	    }
	  }

        return result;
    }

    public String getURI(int index)
    {
         try {
	     return this.nnm.item(index).getNamespaceURI();
         } catch (Exception e) {
	     return null;
         }
    }

    public String getLocalName(int index)
    {
         try {
             return this.nnm.item(index).getLocalName();
         } catch (Exception e) {
             return null;
         }
    }

    public String getType(int index)
    {
         try {

	     // DOM gives no declared attribute type here, so every existing attribute is reported as
	     // "CDATA". A missing index yields null.
	     if (this.nnm.item(index) == null)
	         return null;
	     return "CDATA";

         } catch (Exception e) {
	         return null;
         }
    }

    public String getType(String uri, java.lang.String localName)
    {
	  for (int i = 0; i < this.nnm.getLength(); i++)
	  {
                Node node = this.nnm.item(i);
		if (matchesName(node, uri, localName))
                    return "CDATA";
        }
        return null;
    }

    public String getType(String qName)
    {
	     for (int i = 0; i < this.nnm.getLength(); i++)
             if (this.nnm.item(i).getNodeName().equals(qName)) {
                 return "CDATA";
             }

	     return null;
    }

    private boolean matchesName(Node node, String uri, String localName)
    {
        String ns = node.getNamespaceURI();
        String ln = node.getLocalName();
        // A null namespace on either side counts as the empty string. An attribute with no
        // namespace therefore matches both uri null and uri "". Nodes created without namespace
        // support have a null local name and never match.
        return (ns == null ? "" : ns).equals(uri == null ? "" : uri)
            && ln != null && ln.equals(localName);
    }

    }//ListOfAttributes

}
