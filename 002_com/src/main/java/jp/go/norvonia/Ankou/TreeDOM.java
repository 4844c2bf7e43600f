/*
 * Converts between Swing tree nodes and DOM elements. Each tree node's user object is stored as
 * one attribute (default "tag") on an element with one tag name (default "TreeNode").
 * nodeToTreeNode rebuilds a tree recursively from a DOM node and skips any child without that
 * attribute. treeNodeToNode builds a new document whose root already has the tag name, attaches
 * the converted tree under that root, and returns the tree's top element.
 */
package jp.go.norvonia.Ankou;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/** ツリーノードとDOMノードとの相互変換を行うためのクラス
 */
public class TreeDOM {
	private String attrName = null;
	private String tagName = null;

	TreeDOM(){
		this("tag","TreeNode");
	}

	TreeDOM(String attrName, String tagName){
		this.attrName = attrName;
		this.tagName = tagName;
	}

	public DefaultMutableTreeNode nodeToTreeNode(Node a_node){
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();

		NamedNodeMap attr_list = a_node.getAttributes();
		// Text and comment nodes have no attributes, so they return null and the recursive caller
		// skips them; an element lacking the attribute is dropped along with its whole subtree.
		if(attr_list == null) return null;
		Node node_name = attr_list.getNamedItem(attrName);
		if(node_name == null) return null;
		root.setUserObject(node_name.getNodeValue());

		if(a_node.hasChildNodes()){
			NodeList nl = a_node.getChildNodes();
			for(int i = 0;i<nl.getLength();i++){
				DefaultMutableTreeNode child = nodeToTreeNode(nl.item(i));
				if(child == null) continue;
				root.add(child);
			}
		}
		return root;
	}

	public Element treeNodeToNode(DefaultMutableTreeNode a_node){

		Document doc = null;
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = dbfactory.newDocumentBuilder();
			DOMImplementation impl = documentBuilder.getDOMImplementation();
			// The document element is only a wrapper with the same tag name; the converted tree
			// hangs beneath it and is taken back out with getFirstChild.
			doc = impl.createDocument("", tagName, null);

		} catch (ParserConfigurationException e) {
			return null;
		}
		Element rtnelem = treeNodeToNode(a_node,doc,doc.getDocumentElement());
		return (Element)rtnelem.getFirstChild();
	}

	private Element treeNodeToNode(DefaultMutableTreeNode a_node,Document doc,Element parentElem){
		Element rootElem = null;
		rootElem = doc.createElement(tagName);
		Attr set_attr = null;
		set_attr = doc.createAttribute(attrName);
		// User objects must be Strings, or this cast throws ClassCastException.
		set_attr.setValue((String) a_node.getUserObject());
		rootElem.setAttributeNode(set_attr);
		parentElem.appendChild(rootElem);
		if (!a_node.isLeaf()){
			for (int i= 0;i < a_node.getChildCount();i++){
				DefaultMutableTreeNode cchild = (DefaultMutableTreeNode) a_node.getChildAt(i);
				if (cchild != null){
					treeNodeToNode(cchild,doc,rootElem);
				}
			}
		}
		// Returns the parent rather than the new element, which is why the public overload reads
		// getFirstChild of the result.
		return parentElem;
	}


}
