/*
 * Serializes a W3C DOM tree as XML text to a Writer. The public write method stores the Writer in
 * the out field, then writeNode looks up a strategy for the node's type in nodeTypeMap and calls
 * it. The document, element and attribute strategies recurse back through writeChildNodes,
 * writeNamedNodeMap and writeNode, and every strategy emits text through writeRaw into the shared
 * out field. Because out is instance state used throughout one traversal, write is synchronized so
 * two calls on one instance cannot swap the Writer mid-tree.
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

/**
 * This class provides methods to write W3C DOM nodes into a stream.
 * At the moment we do not support the following node types:<br>
 * <ul>
 *   <li>ENTITY_REFERENCE_NODE</li>
 *   <li>ENTITY_NODE</li>
 *   <li>DOCUMENT_FRAGMENT_NODE</li>
 *   <li>ELEMENT_DECLARATION_NODE</li>
 *   <li>ATTRIBUTE_DECLARATION_NODE</li>
 *   <li>XML_DECLARATION_NODE</li>
 * </ul>
 */
public class TDOMWriter
{
	/**
	 * Strategy for serializing one kind of DOM node; the implementations are inner classes so they
	 * can reach the enclosing writer's out, encoding, eol and helper methods.
	 */
	private interface TNodeWriter
	{
		void write(Node node)
			throws IOException;
	}

	private class TAttrNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			// The leading space separates this attribute from the element name or the previous
			// attribute, since writeNamedNodeMap writes them back to back inside the start tag.
			writeRaw(" " + node.getNodeName() + "=\"");
			// Escaping the value turns an embedded double quote into &quot; so it cannot close the
			// value early: a value x"y becomes x&quot;y.
			writeRawWithPredefinedEntities(node.getNodeValue());
			writeRaw('\"');
		}
	} //class TAttrNodeWriter


	private class TCDataSectionNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			// CDATA content is written without entity escaping, because inside a CDATA section
			// characters such as < and & are literal.
			writeRaw("<![CDATA[" +  node.getNodeValue() + "]]>");
		}
	} //class TCDataSectionNodeWriter


	private class TCommentNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			writeRaw("<!--" + node.getNodeValue() + "-->" + eol);
		}
	} //class TCommentNodeWriter


	private class TDocumentNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			// The encoding attribute only declares an encoding; the characters themselves are
			// encoded by whatever Writer the caller supplied.
			writeRaw("<?xml version=\"1.0\"");
			if (!TString.isEmpty(encoding))
				writeRaw(" encoding=\"" + encoding + "\"");
			writeRaw("?>" + eol);
			if (node.hasChildNodes())
			{
				// A document's children include any doctype, comments, processing instructions and
				// the root element, each dispatched again through writeNode.
				writeChildNodes(node);
			}
		}
	} //class TDocumentNodeWriter


	private class TDocumentTypeNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			DocumentType dt = (DocumentType) node;
			writeRaw("<!DOCTYPE " + dt.getNodeName());
			String systemId = dt.getSystemId();
			// When both identifiers are present only the SYSTEM form is written; PUBLIC is used
			// just when the system ID is empty.
			if (!TString.isEmpty(systemId))
			{
				writeRaw(" SYSTEM \"" + systemId + "\"");
			}
			else
			{
				String publicId = dt.getPublicId();
				if (!TString.isEmpty(publicId))
					writeRaw(" PUBLIC \"" + publicId + "\"");
			} // if-else
			// Notations are not written on their own: those of the internal subset are part of
			// its text, and the others belong to the external DTD named above.
			String intSubset = dt.getInternalSubset();
			if (!TString.isEmpty(intSubset))
				writeRaw("[" + intSubset + "]");
			writeRaw(">" + eol);
		}
	} //class TDocumentTypeNodeWriter


	private class TElementNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			String nodeName = node.getNodeName();
			writeRaw("<" + nodeName);
			// Attributes go inside the start tag before the empty-or-not decision, so both forms
			// carry them.
			writeNamedNodeMap(node.getAttributes());
			// With no children and the flag off, element a becomes <a/>; with the flag on it
			// becomes <a></a>.
			if (!node.hasChildNodes() && !expandEmptyElements)
			{
				writeRaw("/>");
			}
			else
			{
				writeRaw('>');
				writeChildNodes(node);
				writeRaw("</" + nodeName + ">");
			}
		}
	} //class TElementNodeWriter


	private class TNotationNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			Notation n = (Notation) node;
			writeRaw("<!NOTATION " + n.getNodeName());
			String systemId = n.getSystemId();
			// Same system-over-public choice as for the doctype; unlike the doctype, no line
			// separator follows the closing bracket.
			if (!TString.isEmpty(systemId))
			{
				writeRaw(" SYSTEM \"" + systemId + "\"");
			}
			else
			{
				String publicId = n.getPublicId();
				if (!TString.isEmpty(publicId))
					writeRaw(" PUBLIC \"" + publicId + "\"");
			} // if-else
			writeRaw(">");
		}
	} //class TNotationNodeWriter


	private class TProcessingInstructionNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			String target = node.getNodeName();
			String data = node.getNodeValue();
			writeRaw("<?" + target);
			// Null or empty data gives <?target?> with no trailing space before the closing
			// marker.
			if (data != null && data.length() > 0)
			{
				writeRaw(" " + data);
			} // if
			writeRaw("?>");
		}
	} //class TProcessingInstructionNodeWriter


	private class TTextNodeWriter
		implements TNodeWriter
	{
		public void write(Node node)
			throws IOException
		{
			writeRawWithPredefinedEntities(node.getNodeValue());
		}
	} //class TTextNodeWriter


	/**
	 * Construct a TDOMWriter object.
	 */
	public TDOMWriter()
	{
		// Default is the compact <a/> form for childless elements.
		setExpandEmptyElements(false);
		// Keys are boxed node-type codes from Node, values the matching strategy; writeNode looks
		// up with a fresh Integer, so matching relies on Integer equality.
		nodeTypeMap = new HashMap();
		nodeTypeMap.put(new Integer(Node.ATTRIBUTE_NODE), new TAttrNodeWriter());
		nodeTypeMap.put(new Integer(Node.CDATA_SECTION_NODE), new TCDataSectionNodeWriter());
		nodeTypeMap.put(new Integer(Node.COMMENT_NODE), new TCommentNodeWriter());
		nodeTypeMap.put(new Integer(Node.DOCUMENT_NODE), new TDocumentNodeWriter());
		nodeTypeMap.put(new Integer(Node.DOCUMENT_TYPE_NODE), new TDocumentTypeNodeWriter());
		nodeTypeMap.put(new Integer(Node.ELEMENT_NODE), new TElementNodeWriter());
		nodeTypeMap.put(new Integer(Node.NOTATION_NODE), new TNotationNodeWriter());
		nodeTypeMap.put(new Integer(Node.PROCESSING_INSTRUCTION_NODE), new TProcessingInstructionNodeWriter());
		nodeTypeMap.put(new Integer(Node.TEXT_NODE), new TTextNodeWriter());
	}

	/**
	 * Sets the encoding of the XML output.
	 * @param encodingArg
	 */
	public void setEncodingAttribute(String encodingArg)
	{
		encoding = encodingArg;
	}

	/**
	 * Returns the encoding of the XML output.
	 */
	public String getEncodingAttribute()
	{
		return encoding;
	}

	/**
	 * Sets the flag indicatig whether empty elements are expanded. Default: expandEmptyElements = FALSE<br>
	 * e.g. expandEmptyElements = TRUE: &lt;book&gt;&lt;/book&gt;<br>
	 * e.g. expandEmptyElements = FALSE: &lt;book/&gt;
	 * @param expandEmptyElementsArg
	 */
	public void setExpandEmptyElements(boolean expandEmptyElementsArg)
	{
		expandEmptyElements = expandEmptyElementsArg;
	}

	/**
	 * Returns whether empty elements are expanded or not.<br>
	 * e.g. expandEmptyElements = TRUE: &lt;book&gt;&lt;/book&gt;<br>
	 * e.g. expandEmptyElements = FALSE: &lt;book/&gt;
	 */
	public boolean getExpandEmptyElements()
	{
		return expandEmptyElements;
	}

	/**
	 * Writes the DOM structure into the Writer that should be used.
	 * @param node
	 * @param out_arg
	 */
	synchronized public void write(Node node, Writer out_arg)
		throws IOException
	{
		Precondition.check(node != null, "No DOM node given.");
		Precondition.check(out_arg != null, "No Writer given.");

		// The strategies write to this field, so it must be set before the traversal starts.
		out = out_arg;
		writeNode(node);
		out.flush();
		// Clearing out after the flush drops the reference to the caller's Writer between calls.
		out = null;
	}

	private void writeNode(Node node)
		throws IOException
	{
		Precondition.check(node != null, "No DOM node given.");

		// A type code with no entry yields null here.
		TNodeWriter nodeWriter = (TNodeWriter) nodeTypeMap.get(new Integer(node.getNodeType()));

		if (nodeWriter != null)
		{
			nodeWriter.write(node);
		} //if
		else
		{
			// An unsupported node produces no output, and nothing beneath it is visited either.
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning("Unsuported DOM node type: " + node.getNodeType());
			}
		}
	}

	private void writeChildNodes(Node node)
		throws IOException
	{
		writeNodeList(node.getChildNodes());
	}

	private void writeNodeList(NodeList nodes)
		throws IOException
	{
		// A null or empty list returns at once; otherwise each child is written in list order.
		if (nodes == null || nodes.getLength() <= 0)
			return;
		for (int i = 0; i < nodes.getLength(); i++)
			writeNode(nodes.item(i));
	}

	private void writeNamedNodeMap(NamedNodeMap nodes)
		throws IOException
	{
		// Attributes are written in the map's index order; DOM does not define any particular
		// order for a NamedNodeMap.
		if (nodes == null || nodes.getLength() <= 0)
			return;
		for (int i = 0; i < nodes.getLength(); i++)
			writeNode(nodes.item(i));
	}

	private final void writeRaw(String str)
		throws IOException
	{
		out.write(str);
	}

	private final void writeRawWithPredefinedEntities(String str)
		throws IOException
	{
		int stringLen = str.length();
		for (int i = 0; i < stringLen; i++)
		{
			char c = str.charAt(i);
			// All five escaped characters lie within 34 to 62 (" 34, & 38, ' 39, < 60, > 62), so
			// anything outside that range is written without further comparisons; for example 'a'
			// (97) goes straight out, while '=' (61) enters the range, matches none and is written
			// unchanged.
			if (c >= 34 && c <= 62)
			{
				if (c == '\"')
					writeRaw("&quot;");
				else
				if (c == '\'')
					writeRaw("&apos;");
				else
				if (c == '&')
					writeRaw("&amp;");
				else
				if (c == '<')
					writeRaw("&lt;");
				else
				if (c == '>')
					writeRaw("&gt;");
				else
					writeRaw(c);
			}
			else
				writeRaw(c);
		} //for i
	}

	/**
	 * Single-character overload used by the escaping loop for characters that need no entity.
	 */
	private final void writeRaw(char c)
		throws IOException
	{
		out.write(c);
	}


// data members

	private String encoding = null;
	private boolean expandEmptyElements = false;
	private Writer out;
	/**
	 * Taken from the line.separator system property, defaulting to \n; it follows only the XML
	 * declaration, comments and the doctype.
	 */
	private String eol = System.getProperty("line.separator", "\n");
	/**
	 * Filled in the constructor and only read afterwards, by writeNode.
	 */
	private HashMap nodeTypeMap;
	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.13 $");
	static Class tdomWriterClass;
	/**
	 * The ternary loads this class once and caches it in tdomWriterClass, so the POST_CHECK
	 * initializer below reuses it.
	 */
	private static final boolean PRE_CHECK = Precondition.isEnabled(tdomWriterClass == null ? tdomWriterClass = loadClass("com.zallador.tamino.db.api.objectModel.dom.TDOMWriter") : tdomWriterClass);
	private static final boolean POST_CHECK = Postcondition.isEnabled(tdomWriterClass == null ? tdomWriterClass = loadClass("com.zallador.tamino.db.api.objectModel.dom.TDOMWriter") : tdomWriterClass);


	/**
	 * Turns the checked ClassNotFoundException into an Error so the method can be called from the
	 * static field initializers.
	 */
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
}
