/*
 * Builds the main search window: a schema resource read by SchemeLoader gives each element a
 * (depth, number) place, from which the constructor lays out two matching grids of UIElement and
 * UISelect widgets and a DefaultMutableTreeNode tree. Menu items and a result-table popup send
 * action commands to actionPerformed, which saves or restores settings, plays or opens a result
 * row, or calls submit. submit turns the grids and tree into XQuery text for local files
 * (QizxOpen) and Tamino collections (Client) and starts both. A Swing Timer polls every 500 ms
 * until neither is alive, then fills the CompileResults table.
 */
package jp.go.norvonia.Ankou;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * The frame is also the ActionListener for its own menu items and for the table popup, and
 * dispatches on each item's action command string.
 */
public class TaminoClient extends JFrame implements ActionListener{
    // version
    public static final String VERSION = "1.1";
    public static final String REQUIRED_VERSION = "1.4";

    // logger
    static Logger logger = Logger.getLogger(TaminoClient.class);
            
            // main instance
            static TaminoClient app;

    // Taminoのライブラリ
    static Client client;

    // UIの部品たち
    static SchemeLoader loader = null;              // スキーマのローダ
    static UIDestSelect dest = null;// 検索対象の選択
    static CompileResults resultTab = null;         // 結果出力
    /**
     * playSelectedRow hands file name and millisecond range to this player; main creates it before
     * the frame.
     */
    static UIPlay playU = null;                     // 音声再生
    private static AnkouSplash splash = null;         // スプラッシュ画面

    // やや大きめのUIコンポーネント
    static JMenuItem item21, item22, item42;         // 検索対象・検索実行メニューアイテム
    static JTextArea message = null, ret = null;     // メッセージ表示・結果
    /**
     * Parallel vectors filled in schema order: index i of each holds the UIElement and the
     * UISelect for the same element, which saveConfig relies on when it writes them in pairs.
     */
    static Vector elementList = null, selectList = null;                            // UIの列挙
    /**
     * Indexed [depth][number] by schema place; slots with no element stay null, and both the tree
     * building and loadConfig look elements up here.
     */
    UIElement[][] elementMatrix = null; // 階層ごとのEButtonの配列
    /**
     * Same shape and positions as elementMatrix, holding the UISelect for each place.
     */
    UISelect[][] selectMatrix = null;       // 階層ごとのSButtonの配列
    /**
     * Root is labelled "root"; every other node's label is its "depth,number" place, and the tree
     * goes with the matrices to QueryCompiler.
     */
    DefaultMutableTreeNode docStructNode = null; // 文書の階層構造
    
    // Timer
    private Timer timer;
    
    // Small UI
    private static QizxOpen qizx;
    /**
     * Tamino driver made anew by each submit; it is a different object from the static client
     * created in main.
     */
    private static Client taminoClient;
    private static UIQuery query;
    
    /**
     * The driver started last in submit: the Tamino client if any Tamino target started, otherwise
     * qizx; null until the first search, and read by the timer and by the XML save.
     */
    private static QueryDriver driver;

    /**
     * メインクラス。
     * JFrameの形をとる。UIを統合する。
     *
     *
     */
    public TaminoClient (){
        // ウィンドウが閉じられた時の反応
        addWindowListener (new WindowAdapter (){
            // With DO_NOTHING_ON_CLOSE set below, this handler alone decides: YES exits, any other
            // answer re-centres the frame. It reads static app, which main assigns after this
            // constructor returns and before the frame is shown.
            public void windowClosing (WindowEvent e){
                // ウィンドウの閉じられ方で場合分け
                // 終了処理
                if (JOptionPane.showConfirmDialog(getContentPane(),"終了しますか。","exit",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                    System.exit(0);
                }
                // キャンセル処理
                else {
                    // The frame stays open with its conditions; it is centred again.
                    Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
                    // getSize returns a copy, so the clamping below changes only the centring
                    // arithmetic, not the frame. Example: an 800×600 frame on a 1024×768 screen
                    // goes to (112, 84); on a 640×480 screen the clamp gives (0, 0).
                    Dimension frameSize = app.getSize ();

                    if (frameSize.height > screenSize.height){
                        frameSize.height = screenSize.height;
                    }

                    if (frameSize.width > screenSize.width){
                        frameSize.width = screenSize.width;
                    }
                    app.setLocation ( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
                    app.setVisible(true);
                }
            }
        }
        );
        // Only the answer above closes the frame.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        setTitle("Ankou 1.1");
        
        // menu
        JMenuBar menubar = new JMenuBar();
        // Each item below gets an action command string that actionPerformed matches literally, so
        // a renamed command has to change in both places.
        JMenu file = new JMenu("ファイル");
        // The false argument makes these menus non-tear-off.
        JMenu target = new JMenu("検索対象", false);
        JMenu search = new JMenu("検索", false);
        JMenu help = new JMenu("ヘルプ", false);
        menubar.add(file);
        menubar.add(target);
        menubar.add(search);
        menubar.add(help);
        
        JMenuItem saveConfig = new JMenuItem("設定内容の保存");
        file.add(saveConfig);
        JMenuItem loadConfig = new JMenuItem("設定内容の読み込み");
        file.add(loadConfig);
        JMenu saveResults = new JMenu("結果の保存");
        file.add(saveResults);
        JMenuItem saveResultsCSV = new JMenuItem("CSVとして保存");
        saveResults.add(saveResultsCSV);
        JMenuItem saveResultsXML = new JMenuItem("XMLとして保存");
        saveResults.add(saveResultsXML);
        JMenuItem exit = new JMenuItem("終了");
        file.add(exit);
        
        item21 = new JMenuItem("検索対象の設定");
        target.add(item21);
        
        item42 = new JMenuItem("検索を実行");
        search.add(item42);
        
        JMenuItem item13 = new JMenuItem("Ankouについて");
        help.add(item13);
        
        // setAccelerator
        saveConfig.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveConfig.setActionCommand("saveConfig");
        saveConfig.addActionListener(this);
        loadConfig.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        loadConfig.setActionCommand("loadConfig");
        loadConfig.addActionListener(this);
        saveResultsCSV.setActionCommand("saveOutputAsCSV");
        saveResultsCSV.addActionListener(this);
        saveResultsXML.setActionCommand("saveOutputAsXML");
        saveResultsXML.addActionListener(this);
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        exit.setActionCommand("Exit");
        exit.addActionListener(this);
        
        item21.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        item21.setActionCommand("ConfigureDest");
        item21.addActionListener(this);
        
        item42.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        item42.setActionCommand("Submit");
        item42.addActionListener(this);
        
        item13.setActionCommand("About");
        item13.addActionListener(this);
        
        // Set menu
        setJMenuBar(menubar);
        // 最重要の検索式設定部分
        
        JTabbedPane queryP = new JTabbedPane();
        // Scroll layout keeps all tabs on one row instead of wrapping them.
        queryP.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        
        JPanel messageP = new JPanel(new BorderLayout());
        JPanel XMLSchemeP = new JPanel(new BorderLayout());
        JPanel treeP = new JPanel(new BorderLayout());
        JPanel outputP = new JPanel(new BorderLayout());
        
        // メッセージ
        message = new JTextArea("Ankou メッセージ\n\n");
        message.setEditable(false);
        message.setTabSize(4);
        JScrollPane sp = new JScrollPane(message);
        messageP.add(sp);
        
        // ファイルから文書構造情報をロードする。
        
        // 意味のないnullで初期化
        loader = null;
        try {
            // The schema resource is read as UTF-16. Without it no tree can be built, so a read
            // failure or a missing resource (a null stream) ends the program with status -1.
            loader = new SchemeLoader(new BufferedReader(new InputStreamReader (this.getClass().getResourceAsStream ("/jp/go/norvonia/Ankou/Tree.utf16"),"UTF-16")));
        } catch (Exception ioe) {
            // 例外処理
            // 修復しない限り使い物にならないが
            JOptionPane.showMessageDialog(getContentPane(), "CVSスキーマファイルの読込に失敗しました。\n"
                                          + "もしTree.utf16を編集したなら、" +
                                          "javadoc/jp/go/norvonia/Ankou/SchemeLoader.htmlを見て正確に書きなおして下さい。");
            // Exiting here means the code below can assume loader is set.
            System.exit(-1);
        }

        // The largest depth and number across all elements size the matrices; both start at 0, so
        // a schema with no elements still gives 1×1 arrays.
        int maxDepth = 0, maxNumber = 0;
        elementList = new Vector();
        selectList = new Vector();
        
        int[] ep = null;
        for (int j = 0; j < loader.getNumberOfElements(); j++){ 
            String uname = loader.getElementName(j);
            // ep[0] is the depth and ep[1] the number within that depth, as the matrix indexing
            // below uses them.
            ep = loader.getElementPlace(j);
            // Both widgets receive the same name, tree name and English and Japanese text vectors,
            // so the search grid and the display grid list the same elements.
            elementList.add(new UIElement(ep[0], ep[1], uname, loader.getJapaneseTreeName(uname),
                                          loader.getEnglishTextVector(uname), loader.getJapaneseTextVector(uname)));
            selectList.add(new UISelect(ep[0], ep[1], uname, loader.getJapaneseTreeName(uname),
                                          loader.getEnglishTextVector(uname), loader.getJapaneseTextVector(uname)));
            
            if (maxDepth < ep[0])
                maxDepth = ep[0];
            if (maxNumber < ep[1])
                maxNumber = ep[1];
        }
        
        GridBagConstraints g = new GridBagConstraints();
        GridBagLayout gb = new GridBagLayout();
        treeP.setLayout(gb);
        GridBagLayout gbS = new GridBagLayout();
        XMLSchemeP.setLayout(gbS);

        // Example: if the largest place seen is depth 3 and number 5, both arrays are 4 by 6.
        elementMatrix = new UIElement[maxDepth + 1][maxNumber + 1];
        selectMatrix = new UISelect[maxDepth + 1][maxNumber + 1];
        // 配列として構造が正しく復活できるように
        // 空白を入れる処理

        UIElement elt = null;
        UISelect sl = null;
        // New object arrays already hold null; this loop makes explicit that every slot without an
        // element stays null.
        for (int dep = 0; dep <= maxDepth; dep++){
            for (int num = 0; num <= maxNumber; num++){
                // nullを入れる
                elementMatrix[dep][num] = null;
                selectMatrix[dep][num] = null;
            }
        }

        for (int j = 0; j < loader.getNumberOfElements(); j++){
            elt = (UIElement)elementList.get(j);
            sl = (UISelect)selectList.get(j);
            
            // Both matrices are indexed by elt's place; sl was built from the same ep, so its
            // depth and number match.
            elementMatrix[elt.depth][elt.number] = elt;
            selectMatrix[elt.depth][elt.number] = sl;
            
            // ボタンを貼る
            g.gridx = 4 * elt.number;
            // Each element takes a block 4 columns wide and 2 rows high: the button at column
            // 4×number, row 2×depth, and its text area over the 3 columns to the right and 2 rows.
            // Example: place (1,2) puts the button at (8,2) and the area over columns 9–11, rows
            // 2–3.
            g.gridy = 2 * elt.depth;
            g.gridwidth = 1;
            g.gridheight = 1;
            g.weightx = 0.3;
            g.weighty = 0.3;
            g.insets = new Insets(4, 4, 4, 4);
            g.fill = GridBagConstraints.HORIZONTAL;
            // The one constraints object g serves both panels; GridBagLayout.setConstraints keeps
            // a copy, so later changes to g leave components already set unchanged.
            gb.setConstraints(elt.elementButton, g);
            treeP.add(elt.elementButton);
            
            gbS.setConstraints(sl.elementButton, g);
            XMLSchemeP.add(sl.elementButton);
            
            // ボタンの右にテキストエリアをはる
            g.gridx = 4 * elt.number + 1;
            g.gridy = 2 * elt.depth;
            g.gridwidth = 3;
            g.gridheight = 2;
            // Weights above the button's 0.3 make the text areas take most of the extra space when
            // the panel grows.
            g.weightx = 1.7;
            g.weighty = 1.7;
            g.insets = new Insets(4, 4, 4, 4);
            g.fill = GridBagConstraints.BOTH;
            
            gb.setConstraints(elt.inputArea, g);
            treeP.add(elt.inputArea);
            
            gbS.setConstraints(sl.inputArea, g);
            XMLSchemeP.add(sl.inputArea);
        }
        
        // 文書の構造を解析して木構造にする
        DefaultMutableTreeNode[][] dmtList = new DefaultMutableTreeNode[maxDepth+1][maxNumber+1];
        // dmtList keeps the node made for each place so elements at the next depth can find their
        // parent node.
        docStructNode = new DefaultMutableTreeNode("root");
        int n = 0;;
        // Depths are scanned from 0 upward, so every possible parent at depth i−1 has its node
        // before depth i is handled.
        for (int i = 0; i <= maxDepth; i++){
            for (int j = 0; j <= maxNumber; j++){
                // 対象となる木の階層の要素
                if (elementMatrix[i][j] != null){
                    // rootの子とする
                    if (i == 0){
                        // Depth-0 elements are appended to root in order of number.
                        docStructNode.insert((dmtList[i][j] = new DefaultMutableTreeNode(i + "," + j)),
                                             docStructNode.getChildCount());
                        logger.debug("TaminoClient - " + i + "," + j + "-> root");
                    }
                    // ひとつ上の階層で自分と同じ数字かそれより左で最も近いものの子とする
                    else {
                        // The parent search walks left from column j at depth i−1. Example: (2,3)
                        // with depth-1 elements only at numbers 0 and 2 becomes a child of (1,2).
                        // If no element at depth i−1 sits at or left of j, no node is made for
                        // this place.
                        for (n = j; n >= 0; n--) {
                            if (elementMatrix[i - 1][n] != null) {
                                dmtList[i - 1][n].insert((dmtList[i][j] = 
                                                          new DefaultMutableTreeNode(i + "," + j)),
                                                         dmtList[i - 1][n].getChildCount());
                                logger.debug("TaminoClient - " + i + "," + j + "->" + (i - 1) + "," + n);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 結果表
        JScrollPane rp = new JScrollPane(resultTab.table);
        // The table comes from resultTab, which main creates before this constructor; the frame
        // cannot be built without it.
        outputP.add(rp);

       	// テーブルにポップアップアドオン 
        resultTab.table.addMouseListener(new MouseAdapter(){
                // Built anew on every press; its items send their commands to app, whose
                // actionPerformed acts on the table's selected row.
                JPopupMenu popup;

                private void setupPopup(){
                    popup = new JPopupMenu();
                    JMenuItem m;
                    
                    m = new JMenuItem("再生");
                    m.setActionCommand("playSelectedRow");
                    m.addActionListener(app);
                    popup.add(m);
                    m = new JMenuItem("物干しでIPUを表示");
                    m.setActionCommand("openSelectedRowInMnfc");
                    m.addActionListener(app);
                    popup.add(m);
                }
                
                // The menu is set up on each press, so mouseReleased always finds one to show.
                public void mousePressed(MouseEvent e) { 
                    setupPopup();

                    // Shown here on platforms whose popup trigger is the press.
                    if (e.isPopupTrigger())
                        popup.show(e.getComponent(), e.getX(), e.getY());

                    // A single click only logs the selection; a double click plays the row, the
                    // same action as the popup's first item.
                    if(e.getClickCount() == 1){
                        JTable table = (JTable)e.getSource();
                        logger.debug("mousePressed - 1 " + table.getSelectedRow());
                    } else
                        if(e.getClickCount() == 2){
                            JTable table = (JTable)e.getSource();
                            logger.debug("mousePressed - 2 " + table.getSelectedRow());
                            // 選択された行を再生する
                            playSelectedRow(table.getSelectedRow());
                        }
                }

                // Some platforms signal the popup on release, after the press has set it up.
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger())
                        popup.show(e.getComponent(), e.getX(), e.getY());
                }
            });
        
        // 各タブをはる
        queryP.add("メッセージ", messageP);
        // Tab order: messages, search-expression grid (treeP), display-selection grid
        // (XMLSchemeP), results.
        queryP.add("検索式の設定", treeP);
        queryP.add("表示するものの選択", XMLSchemeP);
        queryP.add("Output", outputP);
        
        getContentPane().add(queryP, BorderLayout.CENTER);
        
        // おおきさをきめる
        setSize(800, 600);
    }

    /**
     * @param row
     */
    private void openSelectedRowInMnfc(int row) {
        // DOC/@name and IPU/@IPUID come from the hidden elements submit adds to every result; the
        // file query emits both, the Tamino query only the IPU ones.
        Process p = null;
        logger.debug("openSelectedRowInMnfc - filename = " + resultTab.getHiddenAttribute("DOC/@name", row));
        logger.debug("openSelectedRowInMnfc - ipu = " + resultTab.getHiddenAttribute("IPU/@IPUID", row));
       
        // ファイルの拡張子をtrnにする
        // WARNING!!!!!!
        // 汚いコードです。検索結果がtrn前提
        String fn = resultTab.getHiddenAttribute("DOC/@name", row);
        // The last three characters of the name are replaced by "trn", e.g. "s01.abc" becomes
        // "s01.trn"; a name shorter than three characters throws here.
        String fileName = fn.substring(0, fn.length()-3) + "trn";
        // 実行するフルパスファイル名
        String cmdStr = "mnfc";
        try {
            // The array form of exec passes the file name, "-ipu" and the IPU id as separate
            // arguments to the mnfc command; the process is not waited on, and a failure to start
            // it is only logged.
            p = Runtime.getRuntime().exec(new String[] {cmdStr, fileName, "-ipu", resultTab.getHiddenAttribute("IPU/@IPUID", row)});
        } catch (IOException e) {
            logger.error("openSelectedRowInMnfc - ipu = " + e);
        }
    }
    
    //
    // 再生する
    // 
    final void playSelectedRow(final int row){
        logger.debug("playSelectedRow - filename = " + resultTab.getHiddenAttribute("DOC/@name", row));
        logger.debug("playSelectedRow - from = " + resultTab.getHiddenAttribute("IPU/@IPUStartTime", row));
        logger.debug("playSelectedRow - to = " + resultTab.getHiddenAttribute("IPU/@IPUEndTime", row));
        
        // ファイルの拡張子をwavにする
        // WARNING!!!!!!
        // 汚いコードです。検索結果がtrn前提
        String fn = resultTab.getHiddenAttribute("DOC/@name", row);
        // Same three-character suffix replacement, this time to "wav".
        String fileName = fn.substring(0, fn.length()-3) + "wav";
        
        double from, to;
        try{
            // Start and end are parsed as seconds; if either is not a number, nothing plays.
            from = Double.parseDouble(resultTab.getHiddenAttribute("IPU/@IPUStartTime", row));
            to = Double.parseDouble(resultTab.getHiddenAttribute("IPU/@IPUEndTime", row));
        } catch (NumberFormatException en){
            // 開始・終了時刻が数値でない
            logger.error("playSelectedRow - start/end number format exception");
            return;
        }
        // Seconds become milliseconds by truncation: 1.2345 s gives 1234 ms.
        playU.play(fileName, (long)(from * 1000), (long)(to * 1000));
    }
        
    // About
    private String about(){
        // Fresh QizxOpen and Client instances are made only to read their version strings for the
        // dialog.
        QizxOpen q = new QizxOpen();
        String qst = q.getVersion();
        Client c = new Client();
        String tst = c.getVersion();
        
        return "Ankou 1.1\n Copyright (C) 2004 Jiro SUZUKI. All rights reserved.\n"
                + "Copyright (C) 2000-2004 The Apache Software Foundation. All rights reserved.\n"
                + "This product includes software developed by the\n"
                + "Apache Software Foundation (http://www.apache.org/).\n"
                + "[Environment]\n"
                + "OS:" + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + " "
                + "Java Virtual Machine:" + " "
                + System.getProperty("java.version") + " " + "\n"
                + "[QueryDriver]" + "\n"
                + "Qizx/Open:" + qst + "\n"
                + "TaminoAPI4J:" + tst;
    }
        
    /**
     * ボタンが押された時の処理。
     *
     */
    public void actionPerformed (ActionEvent e) {
        // Commands are compared exactly; a command matching no branch does nothing.
        String com = e.getActionCommand();
        if (com.equals("About")){
            JOptionPane.showMessageDialog(getContentPane(), about());
        } else if (com.equals("playSelectedRow")){
            // getSelectedRow gives −1 when no row is selected, and that value is passed on as is.
            playSelectedRow(resultTab.table.getSelectedRow());
        } else if(com.equals("openSelectedRowInMnfc")){
            openSelectedRowInMnfc(resultTab.table.getSelectedRow());
        } else if (com.equals("ConfigureDest")){
            // 接続ダイアログを表示する
            dest.toggleDialog();
        } else if (com.equals("Exit")){
            // 確認ダイアログのYESならば
            // 終了処理
            if (JOptionPane.showConfirmDialog(getContentPane(),"もう終了したいですか？","exit",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                // Same confirmation as closing the window; any answer but YES leaves everything
                // running.
                System.exit(0);
            }
        }  else if (com.equals("Submit")){
            submit();
        }  else if (com.equals("saveConfig")){
            // Nodeのベクタにして、設定保存する
            try{
                TreeDOM tDOM = new TreeDOM();
                Vector configList = new Vector();
                Vector nodeNameList = new Vector();
                Vector placeList = new Vector();
                
                // Two entries per index i, the UIElement first and then the UISelect, each with a
                // matching name tag and a "depth,number" place string, so the three vectors stay
                // aligned entry by entry.
                for (int i = 0; i < elementList.size(); i++){
                    configList.add(((UIElement)elementList.get(i)).toNode());
                    nodeNameList.add("UIElement");
                    placeList.add(((UIElement)elementList.get(i)).depth + "," + ((UIElement)elementList.get(i)).number);
                    // UISelectのNodeを出し、同時に保存する
                    configList.add(((UISelect)selectList.get(i)).toNode());
                    nodeNameList.add("UISelect");
                    placeList.add(((UISelect)selectList.get(i)).depth + "," + ((UISelect)selectList.get(i)).number);
                }
                
                // The destination settings from dest travel as their own vector; any exception
                // from building the nodes or from IOFile ends in the dialog below.
                IOFile.saveConfig(dest.getConfigAsVector(), configList, nodeNameList, placeList, this);
            } catch (Exception ioe){
                JOptionPane.showMessageDialog(getContentPane(), "設定内容の保存に失敗しました。\n" + ioe + "\n");
            }
        }
        // 設定内容の読み込み
        else if (com.equals("loadConfig")){
            Vector totalConfigList = null;
            // loadConfig yields four parts: index 0 the destination settings, then the nodes, name
            // tags and place strings in the aligned layout saveConfig writes.
            try{
                // 分割する
                totalConfigList = IOFile.loadConfig(this);
                
                // 接続情報からロード
                dest.loadConfigFromVector((Vector)totalConfigList.get(0));

                // コンフィグを割り振る
                Vector configList = (Vector)totalConfigList.get(1);
                Vector nodeNameList = (Vector)totalConfigList.get(2);
                Vector placeList = (Vector)totalConfigList.get(3);
                
                int[] place = new int[2];
                // 対応するdepth, numberのUIたちにNodeを与える
                for (int i = 0; i < configList.size(); i++){
                    // Each place string is turned back into [depth, number]; the tag picks
                    // elementMatrix or selectMatrix, other tags are skipped, and entries applied
                    // before an exception stay applied.
                    place = SchemeLoader.getElementPlace((String)placeList.get(i));
                    if (((String)nodeNameList.get(i)).equals("UIElement")){
                        elementMatrix[place[0]][place[1]].loadNode((Node)configList.get(i));
                    } else if (((String)nodeNameList.get(i)).equals("UISelect")){
                        selectMatrix[place[0]][place[1]].loadNode((Node)configList.get(i));
                    }
                }
            } catch (Exception ioe){
                JOptionPane.showMessageDialog(getContentPane(), "設定内容の読み込みに失敗しました。\n" + ioe + "\n");
            }
        }
        // 出力の保存
        else if (com.equals("saveOutputAsXML")){
            try{
                // Before any search driver is null, and the resulting exception ends in the same
                // dialog.
                IOFile.outputFileFromString(driver.getResultString(), this);
            } catch (Exception ioe){
                JOptionPane.showMessageDialog(getContentPane(), "保存に失敗しました。\nファイル名をチェックするか、結果が存在するかチェックして下さい。\n" + ioe + "\n");
            }
        }
        // CSVで保存
        else if (com.equals("saveOutputAsCSV")){
            try{
                // The table model is written with "," as the separator.
                IOFile.outputFileFromTable(resultTab.model, this,",");
            } catch (Exception ioe){
                JOptionPane.showMessageDialog(getContentPane(), "保存に失敗しました。\nファイル名をチェックするか、結果が存在するかチェックして下さい。\n" + ioe + "\n");
            }
        }
    }
        
    /**
     * 選択された文書に対して、Query文を作って
     * Qizxなら動的にinstantiateして、結果を監視しつつ、
     * threadを使って実行して、そのステータスをGUIに表示して、
     * 結果がでたら材料を取りに来る。
     * とても長い。
     *
     */
    public void submit(){
        // Becomes true only once some driver starts; if none does, no timer is set and the submit
        // item stays enabled.
        boolean searched = false;
        
        // はじめに自分のライブラリをインスタンス化する
        qizx = new QizxOpen();
        // A fresh pair for every search, so the timer tests only this search's drivers; qizx is
        // made even with no file targets and then is never started.
        taminoClient = new Client();
        logger.debug("submit - entering ");
        
        logger.info("submit - memory information\n" + "FreeMemory: " + Runtime.getRuntime().freeMemory()
                    + "\n TotalMemory: " +
                    Runtime.getRuntime().totalMemory() + "\n Used(Total-Free):" +
                    
                    (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
                    + "\n");
        // おのおのの部品から名前をとってくる
        Vector docList = dest.getDocVector();
        Vector TaminoList = dest.getTaminoVector();
        
        // メッセージ表示
        String m;
        m = message.getText();
        // Clears the message tab before logging the new search.
        message.replaceRange(null, 0, m.length());
        message.append("検索を開始しました。\nファイル検索対象は" + docList.size() + "個です\n");
        message.append("Tamino検索対象は" + TaminoList.size() + "個です\n");
            
        String inputs = "", fileList = "", s = "", exs = "";
        // ファイル
        if (docList.size() != 0){
            for (int i = 0; i < docList.size(); i++){
                inputs += "doc(\"file:///" + dest.getFilename(docList.get(i).toString()) + "\")";
                // fileName
                fileList += "\t\"" + dest.getFilename(docList.get(i).toString()) + "\"";
                
                if (i != docList.size() - 1) {
                    inputs += ",\n";
                    fileList += ",\n";
                }
                
            }
            // The query pairs each document with its path by position ($docnames[$i]) and wraps
            // all hits in one <result>; the hidden DOC and IPU elements carry the name, IPU id and
            // start and end times that playSelectedRow and openSelectedRowInMnfc read back from
            // the table.
            exs = "<result>{\n"
                + "let $docs := (\n"
                + inputs
                + ")\n"
                + "let $docnames := (\n"
                + fileList
                + ")\n"
                + "for $doc at $i in $docs\n"
                + "let $name := $docnames[$i]\n"
                + "return\n"
                + QueryCompiler.buildXQueryString(docStructNode, elementMatrix, selectMatrix,
                                                  "$doc", 0,
                                                  "<DOC hidden=\"yes\" name=\"{$name}\"> </DOC>\n"
                                                  + "<IPU hidden=\"yes\"> {$IPU/@IPUID} </IPU>\n"
                                                  + "<IPU hidden=\"yes\"> {$IPU/@IPUStartTime} </IPU>\n"
                                                  + "<IPU hidden=\"yes\"> {$IPU/@IPUEndTime} </IPU>\n")
                + "}</result>\n";
            message.append(exs);

            // The query is registered before the driver is started.
            qizx.registerQuery(exs);
            qizx.start();
            query.setDocLabel("検索中");
            searched = true;
            // driver points at qizx unless a Tamino search below starts and replaces it.
            driver = qizx;
        }

        // Tamino!!!
        for (int i = 0; i < TaminoList.size(); i++){
            // メッセージ表示
            message.append(TaminoList.get(i).toString() + "\n");
                
            // Tamino検索
            // attributeも取ってくる
            inputs = "";
            // Unlike the file query the root expression is input() and the template has no hidden
            // DOC element, so Tamino rows carry no document name.
            s = QueryCompiler.buildXQueryString(docStructNode, elementMatrix, selectMatrix,
                                                "input()", 1,
                                                "<IPU hidden=\"yes\"> {$IPU/@IPUID} </IPU>\n"
                                                + "<IPU hidden=\"yes\"> {$IPU/@IPUStartTime} </IPU>\n"
                                                + "<IPU hidden=\"yes\"> {$IPU/@IPUEndTime} </IPU>\n");
            exs = "<result>{"
                + s
                + "}</result>\n";
                
            try {
                // Each entry names a database URI and a collection; on IllegalArgumentException a
                // dialog shows the expected form and the entry is skipped, leaving searched and
                // driver as they were.
                taminoClient.registerDBAndCollectionName(TaminoList.get(i).toString());
            } catch (IllegalArgumentException ie) {
                JOptionPane.showMessageDialog(getContentPane(), "Tamino URI エラー.\n"
                                              + "Taminoを指定する時は、\n"
                                              + "databaseのuri?collectionの名前\n"
                                              + "で入力して下さい。\n"
                                              + "例：http://taminoserver/tamino/base1219?IPUCollection");
                continue;
            }
                
            message.append(exs);
                
            // All valid Tamino entries use the one taminoClient made at the top of submit.
            taminoClient.registerQuery(exs);
            taminoClient.start();
            query.setTaminoLabel("検索中");
            searched = true;
            driver = taminoClient;
        }
            
        // タイマーをセットする
        if (searched){
            // Disabling the submit item keeps a second search from starting while this one runs;
            // the branches below that stop the timer enable it again.
            query.registerThread(qizx, taminoClient);
            item42.setEnabled(false);
            query.open();
            // A Swing Timer fires on the event thread, so the handler may touch components
            // directly, and polling every 500 ms keeps the window responsive while the searches
            // run.
            timer = new Timer(500, new ActionListener(){
                    public void actionPerformed(ActionEvent evt){
                        logger.debug("Entering actionPerformed in Timer");
                        
                        try{
                            // ここでthreadを診断して
                            // 終わっていたら
                            // 結果の処理へ移行する
                            logger.debug("Timer - testing thread");
                            // Both searches are waited for; a driver that was not started is not
                            // alive. When both ran, driver is the Tamino client.
                            if (!qizx.isAlive() && !taminoClient.isAlive()){
                                // Neither driver is alive at this point, so join on driver returns
                                // at once and the results can be read.
                                logger.debug("Timer - join thread");
                                driver.join();
                                query.setDocLabel("結果を整形中");

                                // driverが持っているフラグでチェックする
                                // The file search, when it ran beside the Tamino one, must succeed
                                // as well, and its rows come first.
                                boolean both = driver != qizx && docList.size() != 0;
                                // both is true only when a Tamino search ran besides a file
                                // search; then both must succeed and the file rows go first.
                                // Example: files plus one Tamino target give registerResults(qizx
                                // result, Tamino result).
                                if (driver.checkResult() && (!both || qizx.checkResult())){
                                    logger.debug("Timer - search -> success");
                                    // 成功したらテーブルへ、失敗したら失敗
                                    logger.debug(driver.getResultString());
                                    if (both)
                                        resultTab.registerResults(qizx.getResultString(), driver.getResultString());
                                    else
                                        resultTab.registerResults(driver.getResultString());
                                } else {
                                    logger.debug("Timer - search -> failed");
                                    // On failure the messages of both drivers are joined, file
                                    // search first.
                                    String failure = (both ? qizx.getExceptionString() : "") + driver.getExceptionString();
                                    JOptionPane.showMessageDialog(getContentPane(), "検索に失敗しました。\n" + failure);
                                    message.append(failure);
                                }
                                
                                // Closing the progress view, enabling submit and stopping the
                                // timer end this search; until timer.stop the handler keeps firing
                                // every 500 ms.
                                query.close();
                                item42.setEnabled(true);
                                // ここでtimerを停止して
                                logger.debug("submit - stopping Timer");
                                timer.stop();
                                // 明示的にGCしておく
                                System.gc();
                            }
                        } catch (InterruptedException ie){
                            // The interruption is reported with driver's exception text; the timer
                            // is not stopped here, so the next tick tests the drivers again.
                            logger.debug("submit - interrupt");
                            query.setDocLabel("中断");
                            JOptionPane.showMessageDialog(getContentPane(), "中断されました。\n" + driver.getExceptionString());
                            message.append(driver.getExceptionString());
                            ie.printStackTrace();
                        } catch (Exception qe){
                            // Any other exception ends the search as completion does: progress
                            // view closed, submit enabled, timer stopped.
                            logger.debug("submit - Exception from qizx");
                            message.append(qe.toString());
                            qe.printStackTrace();
                            query.close();
                            item42.setEnabled(true);
                            // ここでtimerを停止して
                            logger.debug("submit - stopping Timer");
                            timer.stop();
                            // 明示的にGCしておく
                            System.gc();
                        } catch (OutOfMemoryError oome){
                            // OutOfMemoryError is an Error, not an Exception, so it needs its own
                            // catch; it ends the search the same way.
                            logger.error("submit - java.lang.OutOfMemoryError");
                            JOptionPane.showMessageDialog(getContentPane(), "メモリが足りません。"
                                                          + "検索対象を減らすなどして、作業量を減らして下さい。\n"
                                                          + "java -Xms256M -Xmx256M ..."
                                                          + "などしてJavaVM仮想メモリ量を増やしてもいいかもしれません。");
                            query.close();
                            item42.setEnabled(true);
                            // ここでtimerを停止して
                            logger.debug("submit - stopping Timer");
                            timer.stop();
                            // 明示的にGCしておく
                            System.gc();
                        }
                        
                        logger.debug("Exiting actionPerformed in Timer");
                    }
                });
            // スタートする
            logger.debug("submit - Starting Timer");
            timer.start();
        }
        logger.debug("submit - exiting");
    }
        
    // テキストエリアの末尾へスクロール
    public void autoScroll(final JTextArea ta){
        Document doc = ta.getDocument();
        // The offset is taken from the document each call, so text appended since the last call is
        // included.
        int len = doc.getEndPosition().getOffset();
        ta.getCaret().setDot(len);
        ta.requestFocus();
    }
    
    /**
     * The splash belongs to a separate frame from main and is centred before it is shown.
     */
    private static final void showSplash(final Frame f){
        // スプラッシュ用インスタンスを作る
        splash = new AnkouSplash(f);
        // Windowのセット
        AnkouSplash.centerOnScreen(splash);
        // visibleにする
        splash.setVisible(true);
    }
	
    /**
     * Does nothing if no splash was made; main may call it twice, the second time hiding and
     * disposing the same window again.
     */
    private static final void removeSplash(){
        if (splash != null){
            // 一番目
            // 表示中を解除
            splash.setVisible(false);
            // 二番目
            // Windowを破棄
            splash.dispose();
        }
    }
	
    /**
     * Order matters: logging is configured first, and resultTab, playU and query are created
     * before the frame because its constructor reads resultTab.table and its handlers use the
     * others; dest comes after the frame.
     */
    public static void main(String[] args) {
        // まずConfigure
        BasicConfigurator.configure();
        
        // splash用の枠を作る
        JFrame splashF = new JFrame();
        
        // スプラッシュ画面を表示する
        // おのおのの部品からの読み込みが多いから
        showSplash(splashF);
        
        logger.debug("main - entering");
        logger.info("main - OS: " + System.getProperty("os.name"));
        logger.info("main - OS version: " + System.getProperty("os.version"));
        logger.info("main - JRE: " + System.getProperty("java.version"));

        // A string comparison, not a numeric one: "1.3.1" differs from "1.4" at the third
        // character, '3' before '4', so a warning is shown and startup still continues.
        if ((System.getProperty("java.version")).compareTo("1.4") < 0){
            removeSplash();
            JOptionPane.showMessageDialog(splashF, "Java Virtual Machineのバージョンが古いので\n" 
                                          + "正常に動作しない可能性があります。\n"
                                          + "起動を試みますが検索などがうまくいかない可能性があるのでマニュアルに従って\n"
                                          + "新しいJava Virtual Machineをインストールして下さい。");
        }
        client = new Client();
        // 結果表
        resultTab = new CompileResults();
        // 音声再生エンジン
        playU = new UIPlay();
        // UIQuery
        query = new UIQuery();
        // メインフレーム
        app = new TaminoClient();
        // 検索対象選択表をセットする
        dest = new UIDestSelect();
        // ここからウィンドウ制御に入る
        // おおきさをきめる
        Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
        // Same clamping and centring as the cancel branch of windowClosing, using the 800×600 size
        // set in the constructor.
        Dimension frameSize = app.getSize ();
        
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        
        app.setLocation ( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // The splash goes away just before the main frame appears.
        removeSplash();
        
        // 表示
        app.setVisible(true);    
    }
}
