package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.common.TString;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;

/**
 * The <code>TDOMWriter</code> is a utility class for writing a DOM
 * Node objects as an XML document.  Here is a simple example which
 * prints out a DOM node:
 * <pre>
 *    TDOMWriter domWriter = new TDOMWriter();
 *    domWriter.write(node, new OutputStreamWriter(System.out));
 * </pre>
 * Internally it uses a small set of interface wrapper classes for writing
 * out data.
 */

public class TDOMWriter {
    ////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////

    /** Logging info. */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();

    /** Logging support */
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.17 $");
    

    ////////////////////////////////////////////////////////////////////
    // Private Members
    ////////////////////////////////////////////////////////////////////

    /** Private interface encapsulating out writing types. */
    private interface TNodeWriter {
        /** Writes out a node. */
        public void write(Node node) throws IOException;
    }

    /** Output encoding attribute. */
    private String encoding = null;

    /**
     * If set to true in writer, then EmptyElementTag as
     * <tagname attributes></tagname> will be printed instead of
     * <tagname attributes/>
     * @see TDOMWriter#setExpandEmptyElements(boolean)
     */
    private boolean expandEmptyElements = false;

    /** The writer. */
    private Writer out;

    /** The eol token. */
    private String eol = System.getProperty("line.separator", "\n");

    /** The map of all XML node writers. */
    private HashMap<Integer, TNodeWriter> nodeTypeMap;


    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////

    /** Constructs a TDOMWriter instance. */
    public TDOMWriter() {
        // By default, childless elements are written as <a/>.
        setExpandEmptyElements(false);

        // Dispatch is by DOM node type. Entity, entity reference and document fragment nodes have
        // no writer and are skipped.
        nodeTypeMap = new HashMap<Integer, TNodeWriter>();
        nodeTypeMap.put(new Integer(Node.ATTRIBUTE_NODE),                  new TAttrNodeWriter());
        nodeTypeMap.put(new Integer(Node.CDATA_SECTION_NODE),              new TCDataSectionNodeWriter());
        nodeTypeMap.put(new Integer(Node.COMMENT_NODE),                    new TCommentNodeWriter());
        nodeTypeMap.put(new Integer(Node.DOCUMENT_NODE),                   new TDocumentNodeWriter());
        nodeTypeMap.put(new Integer(Node.DOCUMENT_TYPE_NODE),              new TDocumentTypeNodeWriter());
        nodeTypeMap.put(new Integer(Node.ELEMENT_NODE),                    new TElementNodeWriter());
        nodeTypeMap.put(new Integer(Node.NOTATION_NODE),                   new TNotationNodeWriter());
        nodeTypeMap.put(new Integer(Node.PROCESSING_INSTRUCTION_NODE),     new TProcessingInstructionNodeWriter());
        nodeTypeMap.put(new Integer(Node.TEXT_NODE),                       new TTextNodeWriter());
    }

    /**
     * Sets the encoding attribute in the output XML. The encoding attribute
     * is printed out only in the outputted document the root level within 
     * the XML declaration. e.g. <?xml version="1.0" encoding="EUC-JP"?>
     *
     * @param encoding The IANA Charset name.
     */
    public void setEncodingAttribute(String encoding) {
        // A null or empty value omits the encoding from the declaration.
        this.encoding = encoding;
    }

    /**
     * Gets the Encoding Attribute
     *
     */
    public String getEncodingAttribute() {
        return encoding;
    }
    
    /** 
     * Set whether node which has no children should be printed as 
     * <node attributes></node> or <node attributes/>
     * <CODE>false</CODE> by default
     *
     * @param expandEmptyElements If set to true, empty elements are printed out as &lt;node&gt;&lt;/node&gt;.
     *			Otherwise, empty elements are printed out &lt;node /&gt; style.
     */
    public void setExpandEmptyElements(boolean expandEmptyElements) {
        this.expandEmptyElements = expandEmptyElements;
    }
    
    /**
     * Returns whether empty elements are printed out as &lt;node&gt;&lt;/node&gt;.
     */
    public boolean getExpandEmptyElements() {
        return expandEmptyElements;
    }


    ////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////

    /** Writes out DOM Node to Writer. */
    public synchronized void write(Node node, Writer writer)
            throws IOException {
        // Synchronized because out is instance state, so only one write runs per writer at a time.
        // The writer is flushed but not closed; the caller owns it.
        Precondition.check(node != null, "No DOM node given.");
        Precondition.check(writer != null, "No Writer given.");

        this.out = writer;
        writeNode(node);
        out.flush();
        this.out = null;
    }

    /** Writes out a node in the document. */
    private void writeNode(Node node)
            throws IOException {

        Precondition.check(node != null, "No DOM node given.");

        // An unregistered node type is logged, and it and its subtree are left out; writing goes
        // on.
        TNodeWriter nodeWriter = nodeTypeMap.get(new Integer(node.getNodeType()));
        
        if (nodeWriter != null) {
            nodeWriter.write(node);
        } else {

            if (logger.isLoggable(200)) {
                logger.severe("Unsuported DOM node type: "+node.getNodeType());
            }
        }
    }

    /** Writes out all the child nodes of a given node. */
    private void writeChildNodes(Node parentNode)
            throws IOException {
        writeNodeList(parentNode.getChildNodes());
    }

    /** Writes out node list. */
    private void writeNodeList(NodeList nodeList)
    throws IOException {

        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                writeNode(nodeList.item(i));
            }
        }
    }

    /** Writes out named node map */
    private void writeNamedNodeMap(NamedNodeMap namedNodeMap) throws IOException {

        if (namedNodeMap != null && namedNodeMap.getLength() > 0) {

            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                writeNode(namedNodeMap.item(i));
            }
        }
    }

    /** Writes a string to the output stream. */
    private final void writeRaw(String string) throws IOException {
        // Written unescaped; callers escape values that need it.
        out.write(string);
    }

    /** Writes a string to the output stream using entity reference. */
    private final void writeRawWithPredefinedEntities(String string)
            throws IOException {
        // A null value writes nothing.
        if (string != null) {
            int chars = string.length ();
            for (int i = 0; i < chars; i++) {
                char c = string.charAt (i);
                // All five escaped characters lie in 34..62, so characters outside that range skip
                // the comparisons. Example: a<"b" becomes a&lt;&quot;b&quot;.
                if (c >= 34 && c <= 62) {
                    if (c == '"') {
                        //c = 34 = '"'
                        writeRaw("&quot;");
                    } else if (c == '\'') {
                        //c = 39 = '\''
                        writeRaw("&apos;");
                    } else if (c == '&') {
                        //c = 38 = '&'
                        writeRaw("&amp;");
                    } else if (c == '<') {
                        //c = 60 = '<'
                        writeRaw("&lt;");
                    } else if (c == '>') {
                        //c = 62 = '>'
                        writeRaw("&gt;");
                    } else {
                        writeRaw(c);
                    }
                } else {
                    writeRaw(c);
                }
            }
        }
    }

    /** Writes out a character. */
    private final void writeRaw(char c) throws IOException {
        out.write(c);
    }

    ////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////

    /** DOM Document writer. */
    private class TDocumentNodeWriter implements TNodeWriter {
        public void write(Node document) throws IOException {
            //<?xml version="1.0" encoding="iso-8859-1"?>
            writeRaw("<?xml version=\"1.0\"");

            // The declaration always says version 1.0; encoding is added only when set.
            if (!TString.isEmpty(encoding)) {
                writeRaw(" encoding=\"" + encoding + "\"");
            }

            // eol is the platform line separator, so the output differs between systems.
            writeRaw("?>" + eol);

            // Write out all children
            if (document.hasChildNodes())
                writeChildNodes(document);
        }
    }

    /** DOM Element writer. */
    private class TElementNodeWriter implements TNodeWriter {

        /** A map for check duplicates namespace. */
        private HashMap<String, String> namespaces = null;

        /**
         * One element writer lives as long as its TDOMWriter, so a prefix declared once is not
         * declared again in later writes by the same TDOMWriter.
         */
        private TElementNodeWriter() {
            namespaces = new HashMap<String, String>();
        }
        
        /**
         * Detect whether the namespace is already declared or not.
         * 
         * @param prefix The prefix of the name space.
         * @return true if the prefix has already been declared by this writer.
         */
        private boolean isNamespaceDeclared(String prefix) {
            return namespaces.containsKey(prefix);
        }

        public void write(Node element)
        throws IOException
        {
            // Write out element start; an undeclared prefix of xq:attribute gets its namespace declaration
            String elementName = element.getNodeName();

            // A declaration is added only for a prefixed element named xq:attribute, compared
            // case-insensitively, whose prefix is not yet recorded. Example: the first
            // <xq:attribute> in "urn:q" gets xmlns:xq="urn:q". Other elements rely on xmlns
            // attributes present in the DOM.
            if (element.getNodeName().equals(element.getLocalName()) ||
                    isNamespaceDeclared(element.getPrefix()) ||
                    !element.getNodeName().equalsIgnoreCase("xq:attribute")) {
                writeRaw("<" + elementName );
            } else {
                namespaces.put(element.getPrefix(), element.getNamespaceURI());
                writeRaw("<" + elementName + " xmlns:" + element.getPrefix() + "=\"" + element.getNamespaceURI() + "\"");
            }

            // Write out attributes
            writeNamedNodeMap(element.getAttributes());

            // Write out element end
            if (!element.hasChildNodes() && !expandEmptyElements) {
                // The empty form applies only to childless elements when expansion is off;
                // otherwise <a></a> is written.
                writeRaw("/>");
            } else {
                writeRaw('>');

                // Write out all children
                writeChildNodes(element);

                // The end tag uses the same qualified name as the start tag.
                writeRaw("</" + elementName + ">");
            }
        }
    }

    /** DOM Attribute writer. */
    private class TAttrNodeWriter implements TNodeWriter {
        public void write(Node attr) throws IOException {
            // Attribute names are written raw; only the value is escaped.
            writeRaw(" " + attr.getNodeName() + "=\"");
            writeRawWithPredefinedEntities(attr.getNodeValue());
            writeRaw('"');
        }
    }

    /** DOM Text writer. */
    private class TTextNodeWriter implements TNodeWriter {
        public void write(Node txt) throws IOException {
            // Text is escaped including quotes, e.g. it's becomes it&apos;s.
            writeRawWithPredefinedEntities(txt.getNodeValue());
        }
    }

    /** DOM CDataSection writer. */
    private class TCDataSectionNodeWriter implements TNodeWriter {
        public void write(Node cdsec) throws IOException {
            // CDATA content is written unescaped.
            writeRaw("<![CDATA[" + cdsec.getNodeValue() + "]]>");
        }
    }

    /** DocumentType writer. */
    private class TDocumentTypeNodeWriter implements TNodeWriter {
        public void write(Node n) throws IOException {
            DocumentType dt = ( DocumentType ) n;
            String dtnodename = dt.getNodeName();

            writeRaw("<!DOCTYPE " + dtnodename);

            // check if the doctype declaration has a system identifier.
            String publicId = null;
            String sysId = dt.getSystemId();

            // A system id takes precedence; a public id is written only when no system id exists.
            if (!TString.isEmpty(sysId)) {
                writeRaw(" SYSTEM \"" + sysId + "\"");
            } else {
                // check if the doctype declaration has a public identifier.
                publicId = dt.getPublicId();

                if (!TString.isEmpty(publicId)) {
                    writeRaw(" PUBLIC \"" + publicId + "\"");
                }
            }

            // Notations are not written on their own: those of the internal subset are part of
            // its text, and the others belong to the external DTD named above.

            // check if the doctype declaration has an internal subset.
            String intSubset = dt.getInternalSubset();

            if (!TString.isEmpty(intSubset)) {
                // The internal subset is written verbatim between brackets.
                writeRaw("[" + intSubset + "]");
            }

            // done with the document type declaration.
            writeRaw(">" + eol);
        }
    }

    /** Notation writer. */
    private class TNotationNodeWriter implements TNodeWriter {
        public void write(Node n) throws IOException {
            String sysId        = null;
            String publicId     = null;

            Notation notation = ( Notation ) n;
            writeRaw("<!NOTATION " + notation.getNodeName());

            // check if the notation declaration has a system identifier.
            sysId = notation.getSystemId();

            if (!TString.isEmpty(sysId)) {
                writeRaw(" SYSTEM \"" + sysId + "\"");
            } else {
                // check if the notation declaration has a public identifier.
                publicId = notation.getPublicId();

                if (!TString.isEmpty(publicId)) {
                    writeRaw(" PUBLIC \"" + publicId + "\"");
                }
            }

            writeRaw(">");
        }
    }

    /** Processing Instruction writer. */
    private class TProcessingInstructionNodeWriter implements TNodeWriter {
        public void write(Node n) throws IOException {
            String target = n.getNodeName();
            String text = n.getNodeValue();

            writeRaw("<?" + target);

            // Null or empty data gives <?target?>.
            if (text != null && text.length() > 0) {
                writeRaw(" " + text);
            }
            writeRaw("?>");
        }
    }

    /** Comment node writer. */
    private class TCommentNodeWriter implements TNodeWriter {
        public void write(Node comment) throws IOException {
            // Comment text is written raw, followed by a line separator.
            writeRaw("<!--" + comment.getNodeValue() + "-->" + eol);
        }
    }
}
