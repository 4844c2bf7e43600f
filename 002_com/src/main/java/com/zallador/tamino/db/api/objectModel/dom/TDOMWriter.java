/*
 * Serializes a W3C DOM node tree as XML text to a caller-supplied Writer. The public write method
 * stores the Writer in a field, hands the root node to writeNode, flushes, and clears the field
 * again. writeNode picks a per-node-type inner writer from a map built in the constructor, and
 * those writers recurse back through writeChildNodes, writeNodeList and writeNamedNodeMap, so
 * every step writes to the same shared Writer. Attribute values and text are escaped through
 * writeRawWithPredefinedEntities, while CDATA, comment and processing-instruction content is
 * written unchanged.
 */
package com.zallador.tamino.db.api.objectModel.dom;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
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

public class TDOMWriter {
    /**
     * Value for the encoding pseudo-attribute of the XML declaration; null by default, and the
     * declaration omits it when TString.isEmpty reports it empty.
     */
    private String encoding;

    /**
     * When false, a childless element is written as <a/>; when true, as <a></a>.
     */
    private boolean expandEmptyElements;

    /**
     * Set only for the length of one write call and read by every inner node writer; it is null
     * between calls.
     */
    private Writer out;

    /**
     * Maps a node type code, boxed as Integer, to the TNodeWriter that serializes nodes of that
     * type.
     */
    private HashMap nodeTypeMap;

    /**
     * Line break written after the XML declaration, the DOCTYPE and each comment, taken from the
     * line.separator property with "\n" as fallback.
     */
    private String eol = System.getProperty("line.separator", "\n");

    private static final String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.14 $");

    /**
     * writerClass has no value yet when this initializer runs, so it loads the class and stores
     * it; POST_CHECK below then finds it set and reuses it.
     */
    private static final boolean PRE_CHECK = Precondition
            .isEnabled((TDOMWriter.writerClass == null ? TDOMWriter.writerClass = TDOMWriter
                    .loadClass("com.zallador.tamino.db.api.objectModel.dom.TDOMWriter")
                    : TDOMWriter.writerClass));

    private static final boolean POST_CHECK = Postcondition
            .isEnabled((TDOMWriter.writerClass == null ? TDOMWriter.writerClass = TDOMWriter
                    .loadClass("com.zallador.tamino.db.api.objectModel.dom.TDOMWriter")
                    : TDOMWriter.writerClass));

    /**
     * Caches the Class object shared by the PRE_CHECK and POST_CHECK initializers.
     */
    static Class writerClass;

    public TDOMWriter() {
        this.encoding = null;
        this.setExpandEmptyElements(false);

        // Nine node types are registered; a node of any other type, such as a document fragment or
        // entity reference, reaches writeNode's else branch and is skipped.
        this.nodeTypeMap = new HashMap();
        this.nodeTypeMap.put(new Integer(Node.ATTRIBUTE_NODE), new TAttrNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.CDATA_SECTION_NODE), new TCDataSectionNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.COMMENT_NODE), new TCommentNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.DOCUMENT_NODE), new TDocumentNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.DOCUMENT_TYPE_NODE), new TDocumentTypeNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.ELEMENT_NODE), new TElementNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.NOTATION_NODE), new TNotationNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.PROCESSING_INSTRUCTION_NODE),
                new TProcessingInstructionNodeWriter());
        this.nodeTypeMap.put(new Integer(Node.TEXT_NODE), new TTextNodeWriter());
    }

    public void setEncodingAttribute(String encoding) {
        this.encoding = encoding;
    }

    public String getEncodingAttribute() {
        return this.encoding;
    }

    public void setExpandEmptyElements(boolean expandEmptyElements) {
        this.expandEmptyElements = expandEmptyElements;
    }

    public boolean getExpandEmptyElements() {
        return this.expandEmptyElements;
    }

    /**
     * Synchronized because the out field is shared instance state that nested node writers use, so
     * two concurrent calls would interleave output on one Writer.
     */
    public synchronized void write(Node node, Writer out) throws java.io.IOException {
        Precondition.check(node != null, "No DOM node given.");
        Precondition.check(out != null, "No Writer given.");
        this.out = out;
        writeNode(node);
        // Flushes before out is cleared, so buffered output reaches the caller's Writer when the
        // call returns.
        this.out.flush();
        this.out = null;
    }

    private void writeNode(Node node) throws IOException {
        Precondition.check(node != null, "No DOM node given.");
        // Looks up the writer by the node's type code; a missing entry yields null and the node is
        // only logged at SEVERE, without output and without an exception.
        TNodeWriter nodeWriter = (TNodeWriter) nodeTypeMap.get(new Integer(node.getNodeType()));
        if (nodeWriter != null) {
            nodeWriter.write(node);
        } else if (logger.isLoggable(Level.SEVERE)) {
            logger.severe("Unsuported DOM node type: " + node.getNodeType());
        }
    }

    private void writeChildNodes(Node parentNode) throws IOException {
        writeNodeList(parentNode.getChildNodes());
    }

    /**
     * A null or empty list writes nothing; otherwise each node is written in list order, so child
     * order in the output matches the DOM.
     */
    private void writeNodeList(NodeList nodeList) throws IOException {
        if (nodeList == null || nodeList.getLength() <= 0) {
            return;
        } else {
            for (int i = 0; i < nodeList.getLength(); ++i) {
                writeNode(nodeList.item(i));
            }
        }
    }

    /**
     * Used for element attributes: each entry goes through writeNode to TAttrNodeWriter, which
     * writes it with a leading space, in the map's index order.
     */
    private void writeNamedNodeMap(NamedNodeMap nodeMap) throws IOException {
        if (nodeMap == null || nodeMap.getLength() <= 0) {
            return;
        } else {
            for (int i = 0; i < nodeMap.getLength(); ++i) {
                writeNode(nodeMap.item(i));
            }
        }
    }

    private final void writeRaw(String str) throws IOException {
        out.write(str);
    }

    /**
     * Escapes the five predefined XML entities. Any char outside the range '"' to '>' cannot be
     * one of them and is copied as is, so a<b&c becomes a&lt;b&amp;c.
     */
    private final void writeRawWithPredefinedEntities(String str) throws IOException {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c < '\"' || c > '>') {
                writeRaw(c);
                continue;
            }
            switch (c) {
                case '\"':
                    writeRaw("&quot;");
                    break;
                case '\'':
                    writeRaw("&apos;");
                    break;
                case '&':
                    writeRaw("&amp;");
                    break;
                case '<':
                    writeRaw("&lt;");
                    break;
                case '>':
                    writeRaw("&gt;");
                    break;
                // Characters inside the '"'..'>' range that are not entities, such as '#', digits
                // or ';', are copied unchanged.
                default:
                    writeRaw(c);
                    break;
            }
        }
    }

    private final void writeRaw(char ch) throws IOException {
        out.write(ch);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so a failed lookup surfaces as
     * an Error while the static fields are initialized.
     */
    static Class loadClass(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    /**
     * Inner-class implementations are non-static, so they reach out, encoding, eol and
     * expandEmptyElements of the enclosing TDOMWriter.
     */
    private interface TNodeWriter {
        public void write(Node node) throws IOException;
    }

    private class TAttrNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            // Writes the name as is and encloses the escaped value in double quotes; a value of
            // a"b becomes x="a&quot;b".
            writeRaw(" " + node.getNodeName() + "=\"");
            writeRawWithPredefinedEntities(node.getNodeValue());
            writeRaw('"');
        }
    }

    private class TCDataSectionNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            // The node value is written without escaping, inside the CDATA delimiters.
            writeRaw("<![CDATA[" + node.getNodeValue() + "]]>");
        }
    }

    private class TCommentNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            // The comment text is written without escaping and followed by eol.
            writeRaw("<!--" + node.getNodeValue() + "-->" + eol);
        }
    }

    private class TDocumentNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            // The declaration always states version 1.0; with encoding "UTF-8" the output is <?xml
            // version="1.0" encoding="UTF-8"?> and then eol.
            writeRaw("<?xml version=\"1.0\"");
            if (!TString.isEmpty(encoding)) {
                writeRaw(" encoding=\"" + encoding + "\"");
            }
            writeRaw("?>" + eol);
            if (node.hasChildNodes()) {
                writeChildNodes(node);
            }
        }
    }

    private class TDocumentTypeNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            DocumentType documentType = (DocumentType) node;

            // The node name of a DocumentType is the document's root element name.
            writeRaw("<!DOCTYPE " + documentType.getNodeName());

            String systemId = documentType.getSystemId();
            // A system id takes priority: when both ids are present only SYSTEM and the system id
            // are written, and the public id is dropped.
            if (!TString.isEmpty(systemId)) {
                writeRaw(" SYSTEM \"" + systemId + "\"");

            } else {
                String publicId = documentType.getPublicId();
                if (!TString.isEmpty(publicId)) {
                    writeRaw(" PUBLIC \"" + publicId + "\"");
                }
            }

            // Notations are not written on their own: those of the internal subset are part of
            // its text, and the others belong to the external DTD named above.
            String internalSubset = documentType.getInternalSubset();
            if (!TString.isEmpty(internalSubset)) {
                // The internal subset text is copied between brackets as given, without escaping.
                writeRaw("[" + internalSubset + "]");

            }

            writeRaw(">" + eol);
        }
    }

    private class TElementNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            String name = node.getNodeName();
            writeRaw("<" + name);

            NamedNodeMap attrMap = node.getAttributes();
            writeNamedNodeMap(attrMap);

            // Checks children, not attributes, so an element that has only attributes still
            // collapses, for example <a x="1"/>.
            if (!node.hasChildNodes() && !expandEmptyElements) {
                writeRaw("/>");
            } else {
                writeRaw('>');
                writeChildNodes(node);
                // The end tag reuses the start tag's name, so prefixed names such as p:a stay
                // matched.
                writeRaw("</" + name + ">");
            }
        }
    }

    private class TNotationNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            Notation notation = (Notation) node;

            writeRaw("<!NOTATION " + notation.getNodeName());

            String systemId = notation.getSystemId();
            // Same choice as for the DOCTYPE: the system id wins over the public id, and with
            // neither present only the name is written.
            if (!TString.isEmpty(systemId)) {
                writeRaw(" SYSTEM \"" + systemId + "\"");
            } else {
                String publicId = notation.getPublicId();
                if (!TString.isEmpty(publicId)) {
                    writeRaw(" PUBLIC \"" + publicId + "\"");
                }
            }

            writeRaw(">");
        }
    }

    private class TProcessingInstructionNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            String target = node.getNodeName();
            String data = node.getNodeValue();

            writeRaw("<?" + target);
            // With null or empty data only the target is written, as <?target?>; otherwise one
            // space separates target and data.
            if (data != null && data.length() > 0) {
                writeRaw(" " + data);
            }

            writeRaw("?>");
        }
    }

    private class TTextNodeWriter implements TNodeWriter {
        public void write(Node node) throws IOException {
            // Text content is escaped, so a<b becomes a&lt;b.
            writeRawWithPredefinedEntities(node.getNodeValue());
        }
    }
}
