/*
 * Edits one query element's condition as a tree of and/or groups and comparison nodes, shown
 * behind a toggle button in the main window. The constructor builds the button, a read-only
 * summary area and a separate frame. That frame holds the tree, an attribute list, a value field,
 * a negation box and an operator menu, and this object listens to every one of them. Edits in the
 * controls rewrite the selected node's text through updateTreeElement. Selecting a node copies its
 * parts back into the controls under isTreeLocked, so those copies are not written back. After
 * each change toXQueryString flattens the tree into the summary text, and toNode and loadNode move
 * the tree to and from a DOM node.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One instance is the listener for every control it creates, so each handler first tells the
 * sources apart by identity or by action command.
 */
public class UIElement implements
	ActionListener,
	TreeSelectionListener,
	ListSelectionListener,
	ItemListener,		
	DocumentListener {
	static Logger logger = Logger.getLogger(UIElement.class);
	final static String ROOT_NAME = "(条件)";
	/**
	 * Raised while a tree selection is being copied into the controls. updateTreeElement and the
	 * list handler return at once while it is set, so filling the controls does not rewrite the
	 * node that was just selected.
	 */
	boolean isTreeLocked = false;
	/**
	 * Raised while the value field's document is reporting an edit. refreshItems and the and/or
	 * branch then leave the field's text alone, because setting it from inside its own document
	 * notification would mutate the document during notification, which Swing rejects.
	 */
	boolean isCursorInText = false;

	// dialog 全体;
	JFrame dialog;
	// 以下メインウィンドウのボタンに表示する文字。
	String elementString = "";
	String elementTextString = "";
		
	// 以下メインウィンドウのボタンとテキストエリア
	JToggleButton elementButton = null;
	JTextArea attributeArea = null;
	JScrollPane inputArea = null;

	// 以下ダイアログでのオブジェクト
	JTree tree = null;
	JList list = null;
	JTextField textField = null;
	Document text = null;
	JCheckBox not = null;
	JComboBox select = null;
	/**
	 * Comparison operators offered in the combo box; the chosen one sits between attribute and
	 * value in a condition string.
	 */
	String selectMenu[] = {"=", ">", "<", "!=", ">=", "<="};
	DefaultTreeModel treeModel;

	// 属性一覧
	Vector attributes = null;
	
	// 親木のリスト番号
	int depth = 0;
	int number = 0;

	// 初期化
	public UIElement(
		int depth,
		int number,
		String elementString,
		String elementTextString,
		Vector attributeValue,
		Vector attributeName) {
		logger.debug(
			"UIElement - entering " + elementString + " " + elementTextString);

		this.depth = depth;
		this.number = number;
		this.elementString = elementString;
		this.elementTextString = elementTextString;

		// button montage
		elementButton = new JToggleButton(this.elementTextString);
		elementButton.addActionListener(this);

		// text area for attributes
		attributeArea = new JTextArea();
		attributeArea.setRows(2);
		attributeArea.setColumns(10);
		attributeArea.setEditable(false);
		inputArea = new JScrollPane(attributeArea);

		// 属性のリスト作成
		attributes = new Vector();
		// The tooltip and the attribute rows after and/or are built only when both vectors exist
		// and have the same size. Otherwise the list holds just and/or, and Add refuses with a
		// message.
		String tooltip = "<html>属性一覧";
		attributes.addElement("and");
		attributes.addElement("or");
		if (attributeValue != null
			&& attributeName != null
			&& attributeValue.size() == attributeName.size()) {
			for (int i = 0; i < attributeValue.size(); i++) {
				// Each row reads name(value): name id with value ID gives id(ID), and this whole
				// string is later used as the attribute in a condition.
				attributes.addElement(
					(String) attributeName.get(i)
						+ "("
						+ (String) attributeValue.get(i)
						+ ")");
				tooltip =
					tooltip
						+ "<p>"
						+ (String)attributeName.get(i)
						+ "("
						+ (String)attributeValue.get(i)
						+ ")";
			}
			tooltip = tooltip + "</html>";
			elementButton.setToolTipText(tooltip);
		}

		// The dialog must be built after the attributes vector is filled, because its list is
		// created on that vector.
		makeDialog();
		logger.debug("UIElement - exiting");
	}

	// turning condition dialog on and off
	private void toggleDialog() {
		// Follows the toggle button's state, so a second click hides the frame again.
		if (elementButton.isSelected()) {
			dialog.setVisible(true);
		} else {
			dialog.setVisible(false);
		}
	}

	// Condition setting dialog
	private void makeDialog() {
		// dialog setting
		dialog = new JFrame();
		dialog.setTitle(
			"条件式設定 - "
				+ elementTextString
				+ "("
				+ elementString
				+ ")");
		dialog.setSize(900, 500);

		// 木の生成
		DefaultMutableTreeNode root =
			new DefaultMutableTreeNode(ROOT_NAME);
		// The tree starts with only the root. Conditions are added under it by the buttons handled
		// in actionPerformed, or the whole tree is replaced by loadNode.
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		tree.addTreeSelectionListener(this);
		tree.setRootVisible(true);
		tree.setEditable(false);
		JScrollPane treeView = new JScrollPane();
		(treeView.getViewport()).setView(tree);

		// 属性リスト
		list = new JList(attributes);
		list.addListSelectionListener(this);
		JScrollPane listView = new JScrollPane();
		(listView.getViewport()).setView(list);

		// 値のテキストエリア
		textField = new JTextField("");
		textField.setEditable(true);
		// The listener sits on the document rather than the field, so every inserted or deleted
		// character reaches changedUpdate.
		text = textField.getDocument();
		text.addDocumentListener(this);
		textField.setFont(new Font("SansSerif", Font.PLAIN, 20));
		JScrollPane textView = new JScrollPane(
			textField,
			JScrollPane.VERTICAL_SCROLLBAR_NEVER,
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );

		// window layout
		GridBagLayout gridbag = new GridBagLayout();
		dialog.getContentPane().setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		// 木の配置
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		// The tree spans all eleven rows of column 0. The other controls stack beside it in
		// columns 1 to 3, from the buttons in row 0 to negation, operator and close in row 10.
		c.gridheight = 11;
		c.weightx = 2.0;
		c.weighty = 0.6;
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(treeView, c);
		dialog.getContentPane().add(treeView);

		// 属性リストの添え書き的ラベル
		JLabel label = new JLabel("属性の種類");
		label.setFont(new Font("SansSerif", Font.PLAIN, 14));
		label.setOpaque(false);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.4;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(label, c);
		dialog.getContentPane().add(label);

		// 属性リスト
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 3;
		c.gridheight = 5;
		c.weightx = 0.4;
		c.weighty = 3.6;
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(listView, c);
		dialog.getContentPane().add(listView);
		
		// 属性の値 ラベル
		JLabel label2 = new JLabel("属性の値");
		label2.setFont(new Font("SansSerif", Font.PLAIN, 14));
		label2.setOpaque(false);
		c.gridx = 1;
		c.gridy = 7;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.4;
		c.weighty = 0.6;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(label2, c);
		dialog.getContentPane().add(label2);
		
		JLabel label3 = new JLabel("数値／文字列は自動識別しますがなるべく文字列は'と'とで囲んで下さい。");
		label3.setFont(new Font("SansSerif", Font.PLAIN, 12));
		label3.setOpaque(false);
		c.gridx = 1;
		c.gridy = 8;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 0.4;
		c.weighty = 0.6;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(label3, c);
		dialog.getContentPane().add(label3);		
		
		// 属性の値 テキスト
		c.gridx = 1;
		c.gridy = 9;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 0.4;
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(textView, c);
		dialog.getContentPane().add(textView);

		// NOT 演算子
		c.weightx = 0.4;
		c.fill = GridBagConstraints.NONE;
		not = new JCheckBox("条件の否定");
		not.addItemListener(this);
		c.gridx = 1;
		c.gridy = 10;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 4, 4);
		gridbag.setConstraints(not, c);
		dialog.getContentPane().add(not);

		// 等価比較演算子選択
		select = new JComboBox(selectMenu);
		select.addActionListener(this);
		select.setEditable(false);
		c.gridx = 2;
		c.gridy = 10;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 4, 4);
		gridbag.setConstraints(select, c);
		dialog.getContentPane().add(select);

		// dialog を閉じるボタン
		JButton button = new JButton("閉じる");
		// actionPerformed checks these commands. The combo box sends its own default command, so
		// it cannot be mistaken for one of these buttons.
		button.setActionCommand("Ok");
		button.addActionListener(this);
		c.gridx = 3;
		c.gridy = 10;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 4, 4);
		gridbag.setConstraints(button, c);
		dialog.getContentPane().add(button);
		
		// 条件を追加するボタン
		JButton button2 = new JButton("新しく条件を追加");
		button2.setActionCommand("Add");
		button2.addActionListener(this);
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 4, 4);
		gridbag.setConstraints(button2, c);
		dialog.getContentPane().add(button2);
		
		// AND/OR の木を追加するボタン
		JButton button3 = new JButton("木(AND/OR)を追加");
		button3.setActionCommand("AddTree");
		button3.addActionListener(this);
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 4, 4);
		gridbag.setConstraints(button3, c);
		dialog.getContentPane().add(button3);
		
		// 条件式を削除するボタン
		JButton button4 = new JButton("削除");
		button4.setActionCommand("Delete");
		button4.addActionListener(this);
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 4, 4);
		gridbag.setConstraints(button4, c);
		dialog.getContentPane().add(button4);
		

		// 画面の中央に配置
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		// The frame size is clamped to the screen before centring, so the offsets cannot go
		// negative: a 900x500 frame on a 1920x1080 screen lands at (510, 290).
		Dimension labelSize = dialog.getSize();
		if (labelSize.height > screenSize.height)
			labelSize.height = screenSize.height;
		if (labelSize.width > screenSize.width)
			labelSize.width = screenSize.width;
		dialog.setLocation(
			(screenSize.width - labelSize.width) / 2,
			(screenSize.height - labelSize.height) / 2);

		// dialog を閉じるときにメイン画面のボタンを外す設定
		dialog.addWindowListener(new WindowAdapter() {
			// Unselecting the toggle button keeps it in step with the hidden frame, so the next
			// click shows the frame instead of hiding it.
			public void windowClosing(WindowEvent e) {
				elementButton.setSelected(false);
				dialog.setVisible(false);
			}
		});
	}
	/**
	 * Copies the selected node into the controls. refreshItems parses a condition node, and the
	 * root as well. An and/or node selects its own list row (0 or 1) and clears the value and the
	 * negation. Both branches hold isTreeLocked, so the list, field and checkbox events they cause
	 * do not write back.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) (((JTree) e.getSource()).getLastSelectedPathComponent());
		if (node == null)
			return;
		if ((!((String) node.getUserObject()).equals("or")) 
				&& (!((String) node.getUserObject()).equals("and"))) {
			isTreeLocked = true;
			refreshItems(node);
			isTreeLocked =false;
		} else {
			isTreeLocked = true;
			int i = attributes.indexOf((String) node.getUserObject());
			list.setSelectedIndex(i);
			if (!isCursorInText)
				textField.setText("");
			not.setSelected(false);
			isTreeLocked =false;
		}
	}

	/**
	 * Dispatches in this order: the main toggle button, the close button, the operator menu, then
	 * Add, AddTree and Delete. The last three share the node lookup below and end by refreshing
	 * the summary.
	 */
	public void actionPerformed(ActionEvent e) {
    	if (e.getSource() == elementButton) {
			toggleDialog();
			return;
		}
    	String act = e.getActionCommand();
		if (act.equals("Ok")) {
			elementButton.setSelected(false);
			dialog.setVisible(false);
			return;
		}
		if (e.getSource() == select) {
			// メニュー選択のアクションイベント
			valueChanged();
			return;
		} 

		TreePath treePath = tree.getSelectionPath();
		// With nothing selected, Delete falls back to the last visible row, and the add commands
		// fall back to row 0, the root.
		if (treePath == null) {
			if (act.equals("Delete")) {
				tree.setSelectionPath(tree.getPathForRow(tree.getRowCount()-1));
			} else {
				tree.setSelectionPath(tree.getPathForRow(0));
			}
			treePath = tree.getSelectionPath();
		}
		DefaultMutableTreeNode target =
			(DefaultMutableTreeNode) treePath.getLastPathComponent();
		if (!act.equals("Delete")) {
			// 選択位置から最も近い AND/OR またはルートまで遡る
			int pathNum = treePath.getPathCount();
			Object pathComponents =
				treePath.getPathComponent(pathNum - 1).toString();
			while ((!pathComponents.equals("and"))
				&& (!pathComponents.equals("or"))
				&& (!pathComponents.equals(ROOT_NAME))) {
				pathNum = pathNum - 1;
				pathComponents =
					treePath.getPathComponent(pathNum - 1).toString();
			}
			target =
				(DefaultMutableTreeNode) treePath.getPathComponent(pathNum - 1);
		}

		if (act.equals("Delete")) {
			// Delete acts on the selected node itself and removes its whole subtree.
			target.removeFromParent();
			treeModel.reload();
		} else if (act.equals("Add")) {
			// Index 2 is the first real attribute after and/or, so fewer than three entries means
			// there is nothing to compare.
			if (attributes.size() < 3) {
				JOptionPane.showMessageDialog(
					dialog.getContentPane(),
					"加えられる属性が見つかりません。\n");
				return;
			}
			// A new condition uses the first attribute with = and a quoted blank, e.g. @id(ID) = '
			// ', and is meant to be edited afterwards.
			DefaultMutableTreeNode newLeaf =
				new DefaultMutableTreeNode(
					"@" + (String) attributes.get(2) + " = ' '");
			target.add(newLeaf);
			treeModel.reload();
		} else if (act.equals("AddTree")) {
			DefaultMutableTreeNode newTree =
				new DefaultMutableTreeNode("or");
			target.add(newTree);
			treeModel.reload();
		}
		updateText();
	}
	
    /**
     * Turns a new attribute choice into a node update, after guarding against changes that would
     * lose data.
     */
    public void valueChanged(ListSelectionEvent e) {
		if (isTreeLocked)
			return;
		if (e.getValueIsAdjusting())
			return;
		JList lt = (JList) e.getSource();
		// An empty selection is replaced by row 0 (and), so getSelectedValue below is never null.
		if (lt.isSelectionEmpty())
			lt.setSelectedIndex(0);

		DefaultMutableTreeNode selectedTree;
		selectedTree = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if ((list.getSelectedValue().equals("and"))
			|| (list.getSelectedValue().equals("or")) ) {
			// Switching a condition to and/or discards its value, so the user confirms first.
			// Declining restores the row of the node's current attribute.
			if (!textField.getText().equals("") && selectedTree != null)
				if (JOptionPane.showConfirmDialog(
					dialog.getContentPane(),
					"ANDかORを選ぶと属性の値が空文字列になります。\n続けますか。",
					"注意",
					JOptionPane.YES_NO_OPTION)
					!= JOptionPane.YES_OPTION) {
					String nam =
						QueryCompiler.getAttributeName(
							(String) (selectedTree.getUserObject()));
					int num = attributes.indexOf(nam);
					list.setSelectedIndex(num);
					return;
				}
		}
		if (tree.getSelectionPath() == null) {
			JOptionPane.showMessageDialog(
				dialog.getContentPane(),
				"要素が選択されていません。\n要素を選択してください。\n");
				return;
		} else if ((!list.getSelectedValue().equals("and"))
					&& (!list.getSelectedValue().equals("or"))
						&& (!selectedTree.isLeaf())) {
			JOptionPane.showMessageDialog(
				dialog.getContentPane(),
				"すでに子があるのでORかAND以外に変更できません。\n");
			String nam =
				QueryCompiler.getAttributeName(
					(String) (selectedTree.getUserObject()));
			int num = attributes.indexOf(nam);
			list.setSelectedIndex(num);
			return;
		}
		updateTreeElement();
	}

	/**
	 * Each edit of the value field rewrites the selected node at once. The flag stays up while
	 * that update selects the node again, so refreshItems does not write into the document during
	 * the notification.
	 */
	public void changedUpdate(DocumentEvent dte) {
		isCursorInText = true;
		if (dte.getDocument() == text) {
			updateTreeElement();		
			isCursorInText = false;
		}
	}

	public void removeUpdate(DocumentEvent dte) {
		changedUpdate(dte);
	}
	public void insertUpdate(DocumentEvent dte) {
		changedUpdate(dte);
	}

	/**
	 * Only the negation box is registered, so this rewrites the node whenever the box is ticked or
	 * cleared.
	 */
	public void itemStateChanged(ItemEvent e) {
		if ((JCheckBox) (e.getItemSelectable()) == not)
			updateTreeElement();
	}
	/**
	 * Reached from operator menu changes in actionPerformed.
	 */
	public void valueChanged() {
		updateTreeElement();
	}

	// 数値でなければ ' で囲む
	private String autoConvertString(String value) {
		// Quotes any value that Double.parseDouble rejects, adding only the quote that is missing
		// at each end: 12.5 stays 12.5, abc becomes 'abc', and 'abc becomes 'abc'.
		String result = "";
		if (value.length() < 1)
			return "''";
		// A lone quote would pass both end checks unchanged, so it is mapped to an empty quoted
		// string instead.
		if (value.length() == 1)
			if (value.charAt(0) == '\'')
				return "''";
		try {
			Double.parseDouble(value);
			result = value;
		} catch (NumberFormatException ne) {
			if (value.charAt(0) != '\'')
				result = "'" + value;
			else
				result = value;
			if (value.charAt(value.length() - 1) != '\'')
				result = result + "'";
		}
		return result;
	}

	/**
	 * Splits a node's text with QueryCompiler into attribute, value, negation and operator, and
	 * sets the list, field, checkbox and menu from them. The field is skipped while the user is
	 * typing in it.
	 */
	private void refreshItems(DefaultMutableTreeNode node) {
		String attributeName = QueryCompiler.getAttributeName((String) (node.getUserObject()));
		int number = attributes.indexOf(attributeName);
		list.setSelectedIndex(number);
		if (!isCursorInText) {
			String attributeValue = QueryCompiler.getValue((String) (node.getUserObject()));
			textField.setText(attributeValue);
		}
		String nnot = QueryCompiler.checkNotString((String) (node.getUserObject()));
		if (nnot.equals("not")) {
			not.setSelected(true);
		} else {
		not.setSelected(false);
		}
		String nselect = QueryCompiler.getExpression((String) (node.getUserObject()));
		select.setSelectedItem(nselect);
	}

	/**
	 * Rebuilds the selected node's text from the controls, then refreshes the summary. Every
	 * control edit reaches the tree through this method.
	 */
	private void updateTreeElement() {
		if (isTreeLocked)
			return;
		DefaultMutableTreeNode selectedTree = null;
		TreePath treeList = tree.getSelectionPath();
		if (treeList == null) {
			JOptionPane.showMessageDialog(
						dialog.getContentPane(),
						"要素が選択されていません。\n要素を選択してください。\n");
			return;
		}			
		// Joining the path with slashes gives exactly ROOT_NAME only when the root itself is
		// selected, because every deeper path contains a slash.
		int pathNum = treeList.getPathCount();
		StringBuffer pathComponents = new StringBuffer();
		for (int i = 0; i < pathNum; i++) {
			pathComponents.append(
				treeList.getPathComponent(i).toString());
			if (i + 1 != pathNum)
				pathComponents.append("/");
		}
		if (pathComponents.toString().equals(ROOT_NAME)) {
			JOptionPane.showMessageDialog(
				dialog.getContentPane(),
				"ルートに対する操作はできません。\n子を選択してください。\n");
			return;
		}
		
		String element = "";
		if ((list.getSelectedValue().equals("and"))
			|| (list.getSelectedValue().equals("or"))) {
			element = (String) list.getSelectedValue();
		} else if (not.isSelected()) {
			// With negation the comparison is wrapped, as in not (@id(ID) >= 10); without it the
			// same node reads @id(ID) >= 10. An and/or choice stores just that word.
			element = "not (@"
								+ list.getSelectedValue()
								+ " "
								+ (String) select.getSelectedItem()
								+ " "
								+ autoConvertString(textField.getText())
								+ ")";
		} else {
			element = "@"
							+ list.getSelectedValue()
							+ " "
							+ (String) select.getSelectedItem()
							+ " "
							+ autoConvertString(textField.getText());
		}
		selectedTree = (DefaultMutableTreeNode) (treeList.getLastPathComponent());
		selectedTree.setUserObject(element);
		// Reloading the model loses the selection, so the same path is selected again. That fires
		// the tree handler, which refills the controls under isTreeLocked.
		treeModel.reload();
		tree.setSelectionPath(treeList);
		updateText();
	}

	private void updateText() {
		
		String writeText = toXQueryString("");
		attributeArea.setText(writeText);
		attributeArea.setToolTipText(writeText);
	}
	/**
	 * Flattens the whole tree and hands prefix to every condition. A tree with no conditions gives
	 * an empty string.
	 */
	public String toXQueryString(String prefix) {
		return  toXQueryString(
					prefix,
					(DefaultMutableTreeNode) treeModel.getRoot() );
	}

	/**
	 * Recursive step. The root counts as and, and condition nodes go to
	 * QueryCompiler.getEngExpression. Groups join their non-empty children with their own word and
	 * add parentheses: a root holding or(A, B) gets (A or B) from the group, then ((A or B)) at
	 * the root. A group with no usable child returns an empty string, and its parent skips it.
	 */
	private String toXQueryString(
		String prefix,
		DefaultMutableTreeNode root) {
		String retval = "";
		String currentNode = (String)root.getUserObject();
		if (currentNode.equals(ROOT_NAME))
			currentNode = "and";
		if ((!currentNode.equals("or")) && (!currentNode.equals("and"))) {
			retval = QueryCompiler.getEngExpression(currentNode, prefix);
			return retval;
		}
		if (!root.isLeaf()) {
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode child =
						(DefaultMutableTreeNode)(root.getChildAt(i));
				if (child == null)
					continue;
				String children = toXQueryString(prefix, child);
				if (children.equals(""))
					continue;
				if (!retval.equals(""))
					retval = retval + " " + currentNode + " ";
				retval = retval + children;
			}
		}
		if (!retval.equals(""))
			retval = "(" + retval + ")";
		return retval;
	}

	public Element toNode() {
		// 木を DOM ノードに変換
		return new TreeDOM().treeNodeToNode(
					(DefaultMutableTreeNode) treeModel.getRoot());
	}

	/**
	 * Replaces the root, dropping the previous tree, then refreshes the summary. The controls are
	 * refilled only when a node is selected.
	 */
	public void loadNode(Node node) {
		// DOM ノードを木に変換
		TreeDOM convertor = new TreeDOM();
		treeModel.setRoot(
			convertor.nodeToTreeNode(node));
		treeModel.reload();
		updateText();
	}
	
	/**
	 * Gives the same text as the summary area, with an empty prefix.
	 */
	public String toString() {
		return toXQueryString("");
	}

}
