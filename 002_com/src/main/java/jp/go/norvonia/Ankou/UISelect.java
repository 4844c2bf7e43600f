/*
 * A toggle button opens a frame where the user builds a tree of attribute picks under a fixed root
 * node. The tree's children are turned into text for a read-only area and its tooltip. The
 * constructor builds "name(type)" labels from two parallel vectors, and makeDialog then lays out
 * the tree, the attribute list and the Add, Delete and close buttons. Selecting a tree node moves
 * the list selection to match, with isTreeLocked set so the list listener does not write back.
 * Picking a list entry rewrites the selected node's label and refreshes the text. toNode and
 * loadNode convert the whole tree to and from DOM through TreeDOM.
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UISelect implements ActionListener, TreeSelectionListener, ListSelectionListener {
   static Logger logger = Logger.getLogger( UIElement.class);
   /**
    * True only while the tree-selection callback pushes a node's label into the list, so the list
    * callback and updateTreeElement return early instead of rewriting that node.
    */
   boolean isTreeLocked = false;
   /**
    * Label of the root node; Add and updateTreeElement compare against it to tell the root from
    * attribute nodes.
    */
   final static String ROOT_NAME = "(表示するもの)";

   JFrame dialog;
   String elementString = "";
   String elementTextString = "";
   JToggleButton elementButton = null; //メニュー名として利用する。
   JTextArea attributeArea = null; //現在の属性集合を表す。
   JScrollPane inputArea = null; //上の領域。
   JTree tree = null;
   JList list = null;
   JComboBox select = null;
   DefaultTreeModel treeModel;
   /**
    * Holds "name(type)" labels and backs the JList; entry 0 is the label given to each newly added
    * node.
    */
   Vector attributes = null;
   int depth = 0;
   int number = 0;

   public UISelect( int depth, int number, String elementString, String elementTextString, Vector types, Vector names){
      // 大枠を設定する
      logger.debug( "UISelect - entering " + elementString + " " + elementTextString);

      this.depth = depth;
      this.number = number;
      
      this.elementString = elementString;
      this.elementTextString = elementTextString;
      this.elementButton = new JToggleButton( this.elementTextString );
      this.elementButton.addActionListener( this );

      this.attributeArea = new JTextArea();
      this.attributeArea.setRows( 2 );
      this.attributeArea.setColumns( 10 );
      this.attributeArea.setEditable( false );
      this.inputArea = new JScrollPane( this.attributeArea );

      // 得られる属性名と型のペアのリストを表示する。
      this.attributes = new Vector();
      String comment = "<html>属性一覧";
      // Labels are built only when both vectors exist and have equal size, e.g. names [id] and
      // types [int] give "id(int)"; otherwise the list stays empty, no tooltip is set and Add
      // later shows a warning.
      if( types != null && names != null && types.size() == names.size()){
	 for( int i=0; i<types.size(); i++){
	    this.attributes.addElement( (String)names.get(i) + "(" + (String)types.get(i) + ")");
	    comment += "<p>" + (String)names.get(i) + "(" + (String)types.get(i) + ")";
	 }
	 comment += "</html>";
	 this.elementButton.setToolTipText( comment );
      }

      // Must come after the attributes vector is filled, because makeDialog builds the JList from
      // it.
      this.makeDialog();
      logger.debug( "UISelect - exiting");
   }


   //メインコンポーネントとダイアログの表示切替
   private void toggleDialog(){
      // Frame visibility follows the toggle button's selected state.
      if(this.elementButton.isSelected()){
	 this.dialog.setVisible( true);
      }else{
	 this.dialog.setVisible( false);
      }
   }

   private void makeDialog(){
      this.dialog  = new JFrame();
      this.dialog.setTitle( "表示するもの設定 - " + this.elementTextString + "(" + this.elementString + ")");
      this.dialog.setSize( 500,600);

      //Treeの領域を設定する。
      
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode( UISelect.ROOT_NAME );
      this.treeModel = new DefaultTreeModel( rootNode);
      this.tree = new JTree( treeModel );
      this.tree.addTreeSelectionListener( this);
      // The root row is shown so it can be selected as the target for Add.
      this.tree.setRootVisible( true);
      this.tree.setEditable( false);

      JScrollPane treeView = new JScrollPane();
      treeView.getViewport().setView( this.tree );
      
      //Modeula List領域を生成する。
      this.list = new JList( this.attributes );
      this.list.addListSelectionListener( this);
      JScrollPane attributesView = new JScrollPane();
      attributesView.getViewport().setView( this.list );
      
      //レイアウトマネージャの設定
      GridBagLayout gridbag  = new GridBagLayout();
      this.dialog.getContentPane().setLayout( gridbag );
      GridBagConstraints gbc = new GridBagConstraints();

     
      //木構造を表すTreeの領域を作成する
      gbc.gridx=0; gbc.gridy=0;
      gbc.gridwidth=2; gbc.gridheight=5;
      gbc.weightx=2.0; gbc.weighty=1.0;
      gbc.insets = new Insets( 4,4,4,4);
      gbc.fill = GridBagConstraints.BOTH;
      gridbag.setConstraints( treeView, gbc);
      this.dialog.getContentPane().add( treeView );

      JLabel attributesLabel = new JLabel( "表示する属性の種類" );
      attributesLabel.setFont( new Font( "SansSerif", Font.PLAIN, 14));
      attributesLabel.setOpaque( false );
      gbc.gridx=2; gbc.gridy=1;
      gbc.gridwidth=2; gbc.gridheight=1;
      gbc.weightx=1.0; gbc.weighty=0.1;
      gbc.insets = new Insets( 0,0,0,0);
      gbc.fill = GridBagConstraints.NONE;
      gridbag.setConstraints( attributesLabel, gbc);
      this.dialog.getContentPane().add( attributesLabel );
      
      //属性名だけが並ぶリスト領域を作成する。
      gbc.gridx=2; gbc.gridy=2;
      gbc.gridwidth=2; gbc.gridheight=2;
      gbc.weightx=1.0; gbc.weighty=2.0;
      gbc.insets = new Insets( 4,4,4,4);
      gbc.fill = GridBagConstraints.BOTH;
      gridbag.setConstraints( attributesView, gbc);
      this.dialog.getContentPane().add( attributesView);

      //「OK」ボタンの追加
      JButton closeButton = new JButton( "閉じる" );
      closeButton.setActionCommand( "Ok" );
      closeButton.addActionListener( this );
      gbc.gridx=3; gbc.gridy=4;
      gbc.gridwidth=1; gbc.gridheight=1;
      gbc.weightx=1.0; gbc.weighty=0.1;
      gbc.insets = new Insets( 4,4,4,4);
      gridbag.setConstraints( closeButton, gbc );
      this.dialog.getContentPane().add( closeButton );

      //「登録」ボタン
      JButton addButton = new JButton( "表示するものを追加" );
      addButton.setActionCommand( "Add" );
      addButton.addActionListener( this );
      gbc.gridx=2; gbc.gridy=0;
      gbc.gridwidth=1; gbc.gridheight=1;
      gbc.weightx=1.0; gbc.weighty=0.1;
      gbc.insets = new Insets( 4,4,4,4);
      gridbag.setConstraints( addButton, gbc );
      this.dialog.getContentPane().add( addButton );

      //「削除」ボタン(登録ボタンの右)
      JButton removeButton = new JButton( "削除" );
      removeButton.setActionCommand( "Delete" );
      removeButton.addActionListener( this );
      gbc.gridx=3; gbc.gridy=0;
      gbc.gridwidth=1; gbc.gridheight=1;
      gbc.weightx=1.0; gbc.weighty=0.1;
      gbc.insets = new Insets( 4,4,4,4);
      gridbag.setConstraints( removeButton, gbc );
      this.dialog.getContentPane().add( removeButton );


      //ダイアログの中心設定。
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = this.dialog.getSize();
      // Clamping to the screen keeps the centred position from going negative; e.g. a 1024x768
      // screen puts the 500x600 frame at (262, 84).
      if( dialogSize.height > screenSize.height) dialogSize.height = screenSize.height;
      if( dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
      this.dialog.setLocation( (screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

      //ダイアログが閉じられたときの処理
      this.dialog.addWindowListener( new WindowAdapter(){
	    // Closing from the title bar also clears the toggle button, so the next click opens the
	    // frame again.
	    public void windowClosing( WindowEvent e){
	       elementButton.setSelected( false);
	       dialog.setVisible( false);
	    }
	 });

   }
  
   public void valueChanged( TreeSelectionEvent e){
      DefaultMutableTreeNode node = (DefaultMutableTreeNode )((JTree)e.getSource()).getLastSelectedPathComponent();
      if( node == null){
	 return;
      }else{
	 // Raised around refreshItems because its setSelectedIndex fires the list listener, which
	 // would otherwise write the label straight back into the node.
	 this.isTreeLocked = true;
	 this.refreshItems( node);
	 this.isTreeLocked = false;
      }
   }

   public void actionPerformed( ActionEvent e) {
       // The toggle button is matched by source, not by command, because its command is its own
       // text.
       if( e.getSource() == this.elementButton){
	   this.toggleDialog();
	   return;
       }

       String command = e.getActionCommand();

       //Okボタンの処理
       if( command.equals( "Ok")){
	   this.elementButton.setSelected( false);
	   this.dialog.setVisible( false);
	   return;
       }
       
       //選択されているノードを表すオブジェクトを取得する。
       DefaultMutableTreeNode selectedNode = null;
       TreePath path = this.tree.getSelectionPath();
       
       //選択されていないときはどうにも出来ないので選択する。
       if( path == null){
	   if( command.equals( "Delete") ){
	       this.tree.setSelectionPath( this.tree.getPathForRow( this.tree.getRowCount()-1 ) );
	   }else{ //Add
	       this.tree.setSelectionPath( this.tree.getPathForRow( 0 ) );
	   }
	   path = this.tree.getSelectionPath();
       }
       
       
       selectedNode = ( DefaultMutableTreeNode)path.getLastPathComponent();

       //Deleteボタン、Addボタンの処理
       if( command.equals( "Delete") ){
	   // On the root this has no effect, because the root has no parent; reload then redraws the
	   // tree.
	   selectedNode.removeFromParent();
	   this.treeModel.reload();
       }else if( command.equals( "Add")){
	   int pathCount = path.getPathCount();
	   
	   //選択されたノードがルート出ない時、
	   if( !( pathCount == 0 || path.getPathComponent( pathCount-1 ).toString().equals( UISelect.ROOT_NAME )) ){
	       this.tree.setSelectionPath( this.tree.getPathForLocation( 0,0 ) );
	       selectedNode = ( DefaultMutableTreeNode)this.tree.getSelectionPath().getLastPathComponent();
	   }
	   
	   if( this.attributes.size() < 1){
	       JOptionPane.showMessageDialog( this.dialog.getContentPane(), "加えられる属性が見つかりません。\n");
	       return; //属性エラーなので遷移失敗。
	   }
	   
	   // The new child is labelled "@" plus the first attribute, e.g. "@id(int)"; the user then
	   // changes it by picking from the list.
	   selectedNode.add( new DefaultMutableTreeNode( "@" + (String)this.attributes.get(0) ) );
	   this.treeModel.reload();
       }      
       // Runs after both Delete and Add, but not after the early return for an empty attribute
       // list.
       updateText();//テキストの更新
   }

   //リストが選択された場合のコールバック
   public void valueChanged( ListSelectionEvent e){
      // Ignores selection changes made by refreshItems while a tree node drives the list.
      if( this.isTreeLocked) return;
      
      // Only the final event of a drag or multi-step change is handled.
      if( e.getValueIsAdjusting() ) return;
      
      JList list = (JList)e.getSource();
      
      // Selecting index 0 fires this listener again, so updateTreeElement can run once inside that
      // nested call and once more here.
      if( list.isSelectionEmpty() ){
	 list.setSelectedIndex( 0);
      }
      
      DefaultMutableTreeNode selectedNode = ( DefaultMutableTreeNode)this.tree.getLastSelectedPathComponent();

      //表示を変更するのに、TreeとTextの両方を変更する必要があるため、自前で更新する。
      this.updateTreeElement();
   }



   /**
    * Lets other code push the current list selection into the selected tree node.
    */
   public void valueChanged(){
      this.updateTreeElement();
   }

   private String autoConvertString( String str){
      String result = "";

      // Empty input, and input that is only one quote, both become a pair of quotes.
      if( str.length() < 1) return "\'\'"; //長さ1の場合はクオートしか表記していない場合とかぶってしまう。
      if( str.length() == 1 && str.charAt(0) == '\'') return "\'\'"; //一字の場合、クオートがブランクに対するものと思う。

      // Text that parses as a double is returned unchanged, e.g. "3.5"; anything else gets a quote
      // added at each end that lacks one, so "abc" becomes "'abc'" and "'x" becomes "'x'".
      try{
	  Double d = Double.parseDouble( str);
      }catch( NumberFormatException e){
	  //数値に見えなければ、文字列として処理する。
	  if( str.charAt( 0) != '\''){
	      str = "\'" + str;
	  }
	  if( str.charAt( str.length() - 1 ) != '\''){
	      str = str  + "\'";
	  }
      }

      return str;
   }

   
   //選択された要素を表す文字列に応じて、リストの選択を更新する。
   private void refreshItems( DefaultMutableTreeNode selectedNode ){
      logger.debug( "refreshItems - entering " + selectedNode);

      // Drops the leading "@" so the label matches a list entry, e.g. "@id(int)" becomes
      // "id(int)"; a label not found in the list gives index -1.
      String select = selectedNode.toString().substring( 1, selectedNode.toString().length() );
      int index = this.attributes.indexOf( select);

      logger.debug( "refreshItems - select: " + select);

      this.list.setSelectedIndex( index );

      logger.debug( "refreshItems - exiting ");
  }

   private void updateTreeElement(){
      // Returns while a tree selection is being mirrored into the list, so that mirroring never
      // changes the node.
      if( this.isTreeLocked) return;

      DefaultMutableTreeNode selectedNode = null;
      TreePath path = this.tree.getSelectionPath();
      
      //選択されていないときはどうにも出来ないので警告する。
      if( path == null){
	 JOptionPane.showMessageDialog( this.dialog.getContentPane(), "要素が選択されていません。\n要素を選択してください。\n");
	 return;
      }
      
      int pathCount = path.getPathCount();
      
      //選択されたパスの文字列を取得する。
      StringBuffer buff = new StringBuffer();
      // Joins the path labels with "/"; a selection of the root alone yields exactly ROOT_NAME and
      // is rejected below.
      for( int i=0; i<pathCount; i++){
	 buff.append(  path.getPathComponent( i).toString());
	 if( i+1 != pathCount){
	    buff.append( "/");
	 }
      }
      
      if( buff.toString().equals( UISelect.ROOT_NAME)){
	 JOptionPane.showMessageDialog( this.dialog.getContentPane(), "ルートに対する操作はできません。\n子を選択してください。\n");
	 return;
      }
      
      selectedNode = ( DefaultMutableTreeNode)path.getLastPathComponent();
      
      String resultName = "";
      // Concatenation turns an empty list selection into "@null".
      String resultAttribute = "@" + list.getSelectedValue();

      //ツリーの要素を更新する。
      selectedNode.setUserObject( resultAttribute);
      
      //Textを更新する。
      this.treeModel.reload();
      // Selects the same path again after the reload so the edited node stays selected, which in
      // turn runs the tree callback under the lock.
      this.tree.setSelectionPath( path);
      
      this.updateText();    
  }
  

   public  String buildStringFromList( String preString, String prePostString, String postString ){
       return buildStringFromList( preString, prePostString, postString, 0);
   }


  //各要素の文字列をpreStringとprePostStringで挟んだあと、全ての要素をつなぎ合わせた文字列を生成する。
  //(要素の間には、更にpostString文字列を挟み込む。)
  public  String buildStringFromList( String preString, String prePostString, String postString, int mode  ){
      // The root is taken from the top-left row; a root with no children gives an empty string.
      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.tree.getPathForLocation( 0,0 ).getLastPathComponent();

      //木構造は空の集合なのでからの集合を作成する。
      if( rootNode.isLeaf() ){
	  return "";
      }  

      //rootNodeは値を取得しなくてもいいことが保証されたルートノードなので、根無し草になる。
      String results = "";
      // Each root child is wrapped in preString and prePostString, and postString is added before
      // the newline of every entry except the last; e.g. children "@a(int)" and "@b(str)" with
      // ("", "", ",") give "@a(int),\n@b(str)\n".
      for( int i=0; i<rootNode.getChildCount(); i++){
	  String proc = rootNode.getChildAt( i ).toString();
	  if( mode == 0){ 
	      proc = rootNode.getChildAt( i ).toString();
	  }else{
	      // Any mode other than 0 rebuilds the entry as "@" plus QueryCompiler.getInsideBrace
	      // applied to the node's label.
	      proc = "@" + QueryCompiler.getInsideBrace( rootNode.getChildAt( i ).toString() );
	  }
	  if( i != rootNode.getChildCount() -1 ){
	      results += preString + proc + prePostString + postString + "\n";
	  }else{
	      results += preString + proc + prePostString + "\n";
	  }
      }
      
      return results;
  }


  //ツリーの結果に従って、テキストを更新する
  public void updateText(){
     DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.tree.getPathForLocation( 0,0 ).getLastPathComponent();

     // The area shows the comma-separated list, and the tooltip shows the same entries each
     // prefixed with "<p>" inside an html wrapper.
     this.attributeArea.setText( this.buildStringFromList( "", "", ","));
     this.attributeArea.setToolTipText( "<html>" + this.buildStringFromList( "<p>", "", ",") + "</html>");
  }

  public Element toNode(){
      // Converts the whole tree, root included, through TreeDOM.
      return ( new TreeDOM()).treeNodeToNode( (DefaultMutableTreeNode)this.treeModel.getRoot() );
  }

  public void loadNode( Node node){
      TreeDOM tdom = new TreeDOM();

      // Replaces the entire tree with the one read from the node, then refreshes the display and
      // the text.
      this.treeModel.setRoot( tdom.nodeToTreeNode( node ) );

      //Textを更新する。
      this.treeModel.reload();
      this.updateText();
  }

  /**
   * 各要素の文字列を改行で結合した文字列
   */
  public String toString(){
      // Gives entries with no separator, one per line, e.g. "@a(int)\n@b(str)\n".
      return this.buildStringFromList( "", "", "");
  }
}
