package jp.go.norvonia.Ankou;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 結果表: one row per &lt;item&gt; of a search result, one column per "element/@attribute" its
 * children carry. Children marked hidden="yes" (the document name and the IPU times) are kept
 * per row for the row actions instead of being shown.
 */
public class CompileResults {
	static Logger logger = Logger.getLogger(CompileResults.class);

	DefaultTableModel model = null;
	JTable table = null;
	/** Per row, the hidden values by "element/@attribute". */
	Vector hiddenRows = new Vector();

	public CompileResults() {
		model = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
	}

	/**
	 * Fills the table from results, the rows of each in turn:
	 * &lt;result&gt;&lt;item&gt;&lt;IPU IPUID="3"/&gt;...&lt;/item&gt;...&lt;/result&gt;.
	 */
	public void registerResults(String... xml) throws Exception {
		Vector columns = new Vector();
		Vector rows = new Vector();
		hiddenRows = new Vector();
		for (int x = 0; x < xml.length; x++) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml[x]))).getDocumentElement();
			NodeList items = root.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				HashMap shown = new HashMap();
				HashMap hidden = new HashMap();
				for (Node n = items.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() != Node.ELEMENT_NODE) continue;
					Element e = (Element)n;
					boolean isHidden = e.getAttribute("hidden").equals("yes");
					NamedNodeMap attrs = e.getAttributes();
					for (int a = 0; a < attrs.getLength(); a++) {
						String name = attrs.item(a).getNodeName();
						if (isHidden && name.equals("hidden")) continue;
						String column = e.getTagName() + "/@" + name;
						if (isHidden) {
							hidden.put(column, attrs.item(a).getNodeValue());
						} else {
							if (!columns.contains(column)) columns.add(column);
							shown.put(column, attrs.item(a).getNodeValue());
						}
					}
				}
				rows.add(shown);
				hiddenRows.add(hidden);
			}
		}
		Vector data = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			Vector row = new Vector();
			for (int c = 0; c < columns.size(); c++)
				row.add(((HashMap)rows.get(i)).get(columns.get(c)));
			data.add(row);
		}
		logger.debug("registerResults - " + data.size() + " row(s), columns " + columns);
		model.setDataVector(data, columns);
	}

	/**
	 * @param name "element/@attribute", e.g. "DOC/@name"
	 * @return the hidden value of that row, or null when the row has none
	 */
	public String getHiddenAttribute(String name, int row) {
		return (String)((HashMap)hiddenRows.get(row)).get(name);
	}
}
