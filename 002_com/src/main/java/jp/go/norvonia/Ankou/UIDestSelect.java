/*
 * Builds and runs a Swing window for editing a list of search targets, where each entry is either
 * a doc("file") expression or a bare Tamino URI string. Selecting a row loads it into the type
 * combo box and the text field. After that, each edit of the text or change of type rewrites the
 * selected row, if any, through updateListElement, so the row and the controls stay in step.
 * Buttons add a blank doc("") row, delete the selected row, fill the text field from a file
 * chooser, or hide the window. Other code loads the entries from a Vector and reads them back,
 * either whole or split by type.
 */
package jp.go.norvonia.Ankou;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * 検索対象設定用のダイアログを表すクラス
 */
public class UIDestSelect implements DocumentListener, ListSelectionListener, ActionListener {
    boolean isCursorInText = false;
    /**
     * Mirrors whether the window is shown. toggleDialog flips it and the close handler clears it,
     * so the next toggle after a close shows the window again.
     */
    boolean isVisible = false;

    JFrame dialog = null;
    /**
     * Holds the entries as Strings; the String casts in the readers below rely on nothing else
     * being added.
     */
    DefaultListModel destination = null;
    JList list = null;
    JTextField textField = null;
    Document text = null;
    JComboBox select = null;

    /**
     * Index 0 is Tamino and index 1 is doc. valueChanged(ListSelectionEvent) selects by these
     * indexes, and updateListElement and detectType compare against these same strings.
     */
    String[] selectMenu = { "Tamino", "doc" };

    /**
     * コンストラクタ
     */
    public UIDestSelect() {
	// dialog フレーム
	dialog = new JFrame();
	dialog.setTitle("検索対象設定");
	dialog.setSize(400, 500);

	//リスト部分
	destination = new DefaultListModel();
	list = new JList(destination);
	list.addListSelectionListener(this);
	JScrollPane listScrollPane = new JScrollPane();
	listScrollPane.getViewport().setView(list);

	//テキストフィールド部分 + セレクタ
	textField = new JTextField("");
	textField.setEditable(true);
	text = textField.getDocument();
	text.addDocumentListener(this);
	textField.setFont(new Font("SansSerif", Font.PLAIN, 16));
				      
	// The field never scrolls vertically, and the horizontal bar is always shown so that long
	// paths can be scrolled.
	JScrollPane textScrollPane = new JScrollPane(textField,
						     JScrollPane.VERTICAL_SCROLLBAR_NEVER,
						     JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

// GridBagCondtraint -----------------------------------------------------//
	GridBagLayout gbl = new GridBagLayout();
    	dialog.getContentPane().setLayout(gbl);

	// One constraints object is reused for every component, so any field not reset carries over
	// from the component before. The combo box inherits fill NONE from its label, and the file
	// button inherits fill BOTH from the text field.
	GridBagConstraints gbc = new GridBagConstraints();
	//Constraints, リスト部分
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 3;
	gbc.gridheight = 3;
	gbc.weightx = 1;
	// The list spans rows 0 to 2 across all three columns. Its weight of 1.7 is the largest, so it
	// takes most of the extra height when the window grows.
	gbc.weighty = 1.7;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbc.fill = GridBagConstraints.BOTH;
	gbl.setConstraints(listScrollPane, gbc);
	dialog.getContentPane().add(listScrollPane);

	//Constraints, エディットセレクタ設定用ラベル
	gbc.fill = GridBagConstraints.NONE;
	JLabel configLabel = new JLabel("検索対象の種類");
	configLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
	configLabel.setOpaque(false);
	gbc.gridx = 1;
	gbc.gridy = 3;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.3;
	gbc.insets = new Insets(0, 0, 0, 0);
	gbc.fill = GridBagConstraints.NONE;
	gbl.setConstraints(configLabel, gbc);
	dialog.getContentPane().add(configLabel);
	
	//Constraints, エディットセレクタ(コンボボックス)
	select = new JComboBox(selectMenu);
	// Type changes reach actionPerformed, which tells them apart by source and routes them to
	// valueChanged().
	select.addActionListener(this);
	select.setEditable(false);
	gbc.gridx = 2;
	gbc.gridy = 3;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;	
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.3;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbl.setConstraints(select, gbc);
	dialog.getContentPane().add(select);
	
	//Constraints, テキスト部分用ラベル
	JLabel selectLabel = new JLabel("ファイル名／TaminoのURI");
	selectLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
	selectLabel.setOpaque(false);
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.gridwidth = 3;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.4;
	gbc.insets = new Insets(0, 0, 0, 0);
	gbc.fill = GridBagConstraints.NONE;
	gbl.setConstraints(selectLabel, gbc);
	dialog.getContentPane().add(selectLabel);

	//Constraints, テキスト部分
	gbc.gridx = 0;
	gbc.gridy = 5;
	gbc.gridwidth = 3;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.2;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbc.fill = GridBagConstraints.BOTH;
	gbl.setConstraints(textScrollPane, gbc);
	dialog.getContentPane().add(textScrollPane);

	//Constraints, 参照ボタン
	JButton refButton = new JButton("ファイル名を参照");
	refButton.setActionCommand("Ref");
	refButton.addActionListener(this);
	gbc.gridx = 2;
	gbc.gridy = 6;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.1;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbl.setConstraints(refButton, gbc);
	dialog.getContentPane().add(refButton);

	//Constraints, 新規ボタン
	JButton addButton = new JButton("検索対象を追加");
	addButton.setActionCommand("AddTree");
	addButton.addActionListener(this);
	gbc.gridx = 0;
	gbc.gridy = 7;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.1;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbl.setConstraints(addButton, gbc);
	dialog.getContentPane().add(addButton);

	//Constraints, 削除ボタン
	JButton deleteButton = new JButton("削除");
	deleteButton.setActionCommand("Delete");
	deleteButton.addActionListener(this);
	gbc.gridx = 1;
	gbc.gridy = 7;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.1;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbl.setConstraints(deleteButton, gbc);
	dialog.getContentPane().add(deleteButton);

	//Constraints, ok ボタン
	JButton okButton = new JButton("閉じる");
	okButton.setActionCommand("Ok");
	okButton.addActionListener(this);
	gbc.gridx = 2;
	gbc.gridy = 7;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 0.1;
	gbc.insets = new Insets(4, 4, 4, 4);
	gbl.setConstraints(okButton, gbc);
	dialog.getContentPane().add(okButton);


	// dialog  -----------------------------------------------------------//
	// 画面中央に配置する
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Clamping the 400x500 size to the screen keeps both offsets non-negative; on a 1920x1080
	// screen the window lands at (760, 290).
	Dimension size = dialog.getSize();

	if (size.height > screenSize.height)
	    size.height = screenSize.height;
	if (size.width > screenSize.width)
	    size.width = screenSize.width;

	dialog.setLocation((screenSize.width - size.width)  / 2,
			   (screenSize.height - size.height) / 2);

	// フレームをクローズする処理に関しては、クローズでなくダイアログを隠すだけとする
	dialog.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		isVisible = false;
		dialog.setVisible(false);
	    }
	});
    }


    /**
     * リストの内容を Vector で返す
     */
    public Vector getConfigAsVector() {
	// Copies the entries in list order; an empty list gives an empty Vector.
	Vector ret = new Vector();
	for (int i = 0; i < destination.getSize(); i++)
	    ret.add((String)destination.getElementAt(i));
	return ret;
    }


    /**
     * Vector からリストの内容を読み込む
     */
    public void loadConfigFromVector(Vector vec) throws IllegalArgumentException {
	// A null argument is rejected before the clear, so the old entries stay. Elements that are not
	// Strings fail the cast part way through, after the list has been cleared.
	if (vec == null)
	    throw new IllegalArgumentException();

	destination.clear();

	for (int i = 0; i < vec.size(); i++)
	    destination.addElement((String)vec.get(i));
    }
    


    /**
     * ダイアログの表示/非表示
     */
    public void toggleDialog() {
	if (isVisible == false) {
	    isVisible = true;
	    dialog.setVisible(true);
	} else {
	    isVisible = false;
	    dialog.setVisible(false);
	}
    }

    /**
     * アクションイベントハンドラ
     */    
    public void actionPerformed(ActionEvent e) {
	// Combo events are caught by source before the command string is read, so they never reach the
	// button command checks below.
	if (e.getSource() == select) {
	    valueChanged();
	    return;
	}

	String cmd = e.getActionCommand();

	if (cmd.equals("Ref")) {
	    String target = null;
	    JFileChooser fd = new JFileChooser();

	    // With no row selected the element is null, detectType reports Tamino, and the chooser
	    // opens with no preset file.
	    String element = (String)list.getSelectedValue();
	    if (detectType(element).equals("doc")) {
		target = getFilename(element);
		fd.setSelectedFile(new File(target));
	    }

	    // If the user cancels, target keeps the selected doc row's file name, which is written
	    // back to the field. For a Tamino row or no selection it stays null and the field is left
	    // alone.
	    if (JFileChooser.APPROVE_OPTION == fd.showOpenDialog(dialog))
		target = fd.getSelectedFile().getPath();

	    // setText fires document events, so the chosen path is also written into the selected row
	    // by updateListElement.
	    if (target != null) textField.setText(target);

	} else if (cmd.equals("Ok")) {
	    toggleDialog();

	} else if (cmd.equals("AddTree")) {
	    // The new row is appended at the end and not selected, so text edits do not reach it until
	    // the user selects it.
	    destination.addElement("doc(\"\")");

	} else if (cmd.equals("Delete")) {
	    // Index -1 means no selection; the user is told and nothing is removed.
	    int idx = list.getSelectedIndex();
	    if (idx == -1) {
		JOptionPane.showMessageDialog(dialog.getContentPane(),
					      "要素が選択されていません。\n" +
					      "要素を選択してください。\n");
		return;
	    }
		
	    destination.remove(idx);
	}
    }

    /**
     * コンボボックスの選択が変わったときの処理
     */    
    public void valueChanged() {
	updateListElement();
    }

    /**
     * DocumentListener メソッド
     */    
    public void changedUpdate(DocumentEvent e) {
	isCursorInText = true;
	// insertUpdate and removeUpdate forward here, so each keystroke, paste or setText rewrites the
	// selected row.
	updateListElement();
	isCursorInText = false;
    }

    /**
     * DocumentListener メソッド
     */
    public void removeUpdate(DocumentEvent e) {
	changedUpdate(e);
    }
    /**
     * DocumentListener メソッド
     */
    public void insertUpdate(DocumentEvent e) {
	changedUpdate(e);
    }

    /**
     * ListSelectionListener メソッド
     */
    public void valueChanged(ListSelectionEvent e) {
	// Skips the intermediate events of a drag, so the controls are loaded once, for the final
	// selection.
	if (e.getValueIsAdjusting()) return;

	String element = (String)list.getSelectedValue();
	// The type is set before the text. The combo change and then the text change each run
	// updateListElement, so the selected row is rewritten from these controls while they are being
	// loaded.
	if (detectType(element).equals("doc")) {
	    select.setSelectedIndex(1);
	    textField.setText(getFilename(element));
	} else {
	    select.setSelectedIndex(0);
	    textField.setText(element);
	}
    }

    /*
     * 選択中の要素を更新する
     */
    private void updateListElement() {
	String s = textField.getText();
	String y = (String)select.getSelectedItem();
	String r;
	
	// An empty Tamino entry is stored as two quote characters rather than as an empty string.
	if (s.equals("") && y.equals("Tamino")) {
	    s = "\"\"";
	}

	if (y.equals("doc")) {
	    select.setSelectedItem("doc");
	    // For the text a.xml this gives doc("a.xml"), the form that getFilename takes apart.
	    r = "doc(\"" + s + "\")";
	} else if (y.equals("Tamino")) {
	    select.setSelectedItem("Tamino");
	    r = s;
	} else {
	    // Reached only if the combo holds no item or an item other than the two known ones; the
	    // row is left unchanged.
	    JOptionPane.showMessageDialog(dialog.getContentPane(),
					  "要素が選択されていません。\n" +
					  "要素を選択してください。\n");
	    return;
	}

	// With no row selected, the built value is discarded.
	int idx = list.getSelectedIndex();
	if (idx != -1)
	    destination.set(idx, r);
    }


    /**
     * リストの内容のタイプを識別する
     */
    public String detectType(String s) {
	if (s == null)
	    return "Tamino";

	// Null and strings shorter than four characters cannot carry the doc( prefix, so they count as
	// Tamino. As a result, each entry falls in exactly one of the two types.
	if (s.length() < 4)
	    return "Tamino";

	if (s.substring(0, 4).equals("doc("))
	    return "doc";
	else
	    return "Tamino";
    }


    /**
     * doc() で設定されたファイル名の取り出し
     */
    public String getFilename(String s) {
	// The match is greedy and not anchored, so it spans from the first doc(" to the last ")
	// anywhere in the string.
	Pattern p = Pattern.compile("doc\\(\".*\"\\)");
	Matcher m = p.matcher(s);

	if (m.find()) {
	    String ret = m.group(0);
	    // Drops the five leading characters doc(" and the two closing ones: doc("a.xml") gives
	    // a.xml, and doc("") gives an empty string.
	    return ret.substring(5, ret.length()-2);
	}
	// No match, as for a Tamino URI, gives null.
	return null;
    }


// Vector を返すメソッド
    /**
     * doc() タイプの値のみを Vector で返す
     */
    public Vector getDocVector() {
	// Keeps the full doc(...) strings, not just the file names, in list order.
	Vector ret = new Vector();

	for (int i = 0; i < destination.getSize(); i++) {
	    String element = (String)destination.getElementAt(i);
	    if (detectType(element).equals("doc"))
		ret.add(element);
	}
	return ret;
    }

    /**
     * Tamino タイプの値のみを Vector で返す
     */
    public Vector getTaminoVector() {
	// Collects exactly the entries that getDocVector leaves out, because detectType returns only
	// these two types; together the two Vectors cover the whole list.
	Vector ret = new Vector();
	for (int i = 0; i < destination.getSize(); i++) {
	    String element = (String)destination.getElementAt(i);
	    if (detectType(element).equals("Tamino"))
		ret.add(element);
	}
	return ret;
    }
}
