package jp.go.norvonia.Ankou;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ファイル入出力: settings (targets and the trees of each UIElement and UISelect) as an XML file,
 * results as XML or as a table with separated values. All files are UTF-8.
 * <PRE>
 * &lt;config&gt;
 *   &lt;destination&gt;doc("/data/a.xml")&lt;/destination&gt;
 *   &lt;ui name="UIElement" place="1,0"&gt;&lt;TreeNode tag="(条件)"&gt;...&lt;/TreeNode&gt;&lt;/ui&gt;
 * &lt;/config&gt;
 * </PRE>
 */
public class IOFile {

	/** Saves the settings to a file the user chooses. */
	public static void saveConfig(Vector destList, Vector configList, Vector nodeNameList, Vector placeList,
			Component parent) throws Exception {
		writeConfig(chooseFile(parent, true), destList, configList, nodeNameList, placeList);
	}

	/**
	 * Reads the settings from a file the user chooses.
	 * @return {targets, nodes, node names, places}
	 */
	public static Vector loadConfig(Component parent) throws Exception {
		return readConfig(chooseFile(parent, false));
	}

	/** Saves a string (the XML result) to a file the user chooses. */
	public static void outputFileFromString(String s, Component parent) throws IOException {
		writeString(chooseFile(parent, true), s);
	}

	/** Saves a table to a file the user chooses, a line per row, the first line the column names. */
	public static void outputFileFromTable(TableModel model, Component parent, String separator) throws IOException {
		writeTable(chooseFile(parent, true), model, separator);
	}

	private static File chooseFile(Component parent, boolean save) throws IOException {
		JFileChooser fc = new JFileChooser();
		int answer = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
		if (answer != JFileChooser.APPROVE_OPTION)
			throw new IOException("ファイルが選択されていません。");
		return fc.getSelectedFile();
	}

	private static void writeConfig(File file, Vector destList, Vector configList, Vector nodeNameList, Vector placeList)
			throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("config");
		doc.appendChild(root);
		for (int i = 0; i < destList.size(); i++) {
			Element dest = doc.createElement("destination");
			dest.setTextContent((String)destList.get(i));
			root.appendChild(dest);
		}
		for (int i = 0; i < configList.size(); i++) {
			Element ui = doc.createElement("ui");
			ui.setAttribute("name", (String)nodeNameList.get(i));
			ui.setAttribute("place", (String)placeList.get(i));
			ui.appendChild(doc.importNode((Node)configList.get(i), true));
			root.appendChild(ui);
		}
		writeString(file, toXMLString(doc));
	}

	private static Vector readConfig(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
		Vector destList = new Vector(), configList = new Vector(), nodeNameList = new Vector(),
			placeList = new Vector();
		NodeList dests = root.getElementsByTagName("destination");
		for (int i = 0; i < dests.getLength(); i++)
			destList.add(dests.item(i).getTextContent());
		NodeList uis = root.getElementsByTagName("ui");
		for (int i = 0; i < uis.getLength(); i++) {
			Element ui = (Element)uis.item(i);
			configList.add(ui.getElementsByTagName("TreeNode").item(0));
			nodeNameList.add(ui.getAttribute("name"));
			placeList.add(ui.getAttribute("place"));
		}
		Vector total = new Vector();
		total.add(destList);
		total.add(configList);
		total.add(nodeNameList);
		total.add(placeList);
		return total;
	}

	private static void writeTable(File file, TableModel model, String separator) throws IOException {
		StringBuffer s = new StringBuffer();
		for (int c = 0; c < model.getColumnCount(); c++)
			s.append(c == 0 ? "" : separator).append(quote(model.getColumnName(c)));
		s.append("\n");
		for (int r = 0; r < model.getRowCount(); r++) {
			for (int c = 0; c < model.getColumnCount(); c++) {
				Object v = model.getValueAt(r, c);
				s.append(c == 0 ? "" : separator).append(quote(v == null ? "" : v.toString()));
			}
			s.append("\n");
		}
		writeString(file, s.toString());
	}

	/** A value in double quotes, its own double quotes doubled. */
	private static String quote(String value) {
		return "\"" + value.replaceAll("\"", "\"\"") + "\"";
	}

	private static void writeString(File file, String s) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(s);
		} finally {
			w.close();
		}
	}

	/** A DOM document as indented UTF-8 XML text. */
	static String toXMLString(Document doc) throws IOException {
		StringWriter w = new StringWriter();
		try {
			// the JDK's own serializer: the Xalan on the class path comes without its serializer
			Transformer t = TransformerFactory.newInstance(
				"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null).newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(w));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		return w.toString();
	}
}
