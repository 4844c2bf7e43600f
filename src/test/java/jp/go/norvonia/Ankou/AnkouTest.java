/*
 * Drives the Ankou search client end to end: one StandInServer is started for the class, and
 * TaminoClient.main builds the window whose static app, dest, item42 and resultTab most tests then
 * work on. Helpers set targets, conditions and displayed attributes on the Swing event thread the
 * way loaded settings would (ask), run a search and poll until it ends (search), and answer the
 * file dialog of a menu command from the test thread while the command runs on its own thread
 * (menu). Because the window and the server are shared by all tests, each searching test
 * overwrites the targets and conditions first. The tests that poll carry timeouts, so a hung
 * search or dialog fails instead of blocking.
 */
package jp.go.norvonia.Ankou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/**
 * The Ankou client as its main builds it (needs a display): conditions and displayed attributes
 * are set as loading settings sets them, searches run through submit and fill the result table.
 */
public class AnkouTest {

    /**
     * JUnit creates this folder before the class and deletes it afterwards; it holds the XML
     * inputs and the saved settings and results.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started with port 0; tests read the actual port back through getPort instead of assuming
     * one.
     */
    static StandInServer server;
    /**
     * The frame that main created; tests reach its condition and display matrices and submit
     * through it.
     */
    static TaminoClient app;

    @BeforeClass
    public static void start() throws Exception {
        // Started before the client so that collection targets in later tests have a server to
        // reach.
        server = StandInServer.start(0);
        TaminoClient.main(new String[0]);
        app = TaminoClient.app;
    }

    @AfterClass
    public static void stop() {
        // Only the server is stopped; the client window is not closed here.
        server.stop();
    }

    /**
     * invokeAndWait blocks the test thread until r has run on the event thread, so what r sets is
     * in place for the asserts that follow; it must not be called from the event thread itself.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * FileOutputStream truncates, so a second call with the same name replaces the earlier
     * content.
     */
    static File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** A condition or display tree as the dialogs build it and settings save it. */
    static Node tree(String root, Object... children) {
        // Strings become leaf nodes and ready-made nodes are added as whole subtrees, so an "or"
        // node with its own children nests a group of conditions.
        DefaultMutableTreeNode r = new DefaultMutableTreeNode(root);
        for (Object c : children)
            r.add(c instanceof DefaultMutableTreeNode ? (DefaultMutableTreeNode) c : new DefaultMutableTreeNode(c));
        return new TreeDOM().treeNodeToNode(r);
    }

    /** Sets the targets, the condition on IPU and shows IPU/@IPUID. */
    static void ask(final Node condition, final String... targets) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Each string is one search target: a doc("path") file or, in these tests, a
                // database URL ending in ?collection.
                TaminoClient.dest.loadConfigFromVector(new Vector(Arrays.asList(targets)));
                // Row 1, column 0 is the IPU cell, the place the scheme test finds for IPU ({1,
                // 0}).
                app.elementMatrix[1][0].loadNode(condition);
                // Replaces whatever was displayed before with IPUID alone, so column 0 of the
                // result table holds the IPUID.
                app.selectMatrix[1][0].loadNode(tree(UISelect.ROOT_NAME, "@IPU番号(IPUID)"));
            }
        });
    }

    /** Runs the search as the menu does and waits until the table is filled. */
    static void search() throws Exception {
        // The loop below treats item42 becoming enabled as the end of the search. It sleeps on the
        // test thread so the event thread stays free to fill the table, and a search that never
        // enables item42 runs into the test timeout.
        onEdt(new Runnable() {
            public void run() {
                app.submit();
            }
        });
        while (!TaminoClient.item42.isEnabled()) Thread.sleep(50);
    }

    /**
     * Renders a row as "IPUID docname start-end": column 0 is the displayed IPUID and the rest are
     * hidden per-row attributes. A row from a collection has no DOC, so its name prints as null,
     * as in "5 null 2-2.8".
     */
    static String row(int row) {
        return TaminoClient.resultTab.model.getValueAt(row, 0) + " " + TaminoClient.resultTab.getHiddenAttribute("DOC/@name", row)
            + " " + TaminoClient.resultTab.getHiddenAttribute("IPU/@IPUStartTime", row) + "-"
            + TaminoClient.resultTab.getHiddenAttribute("IPU/@IPUEndTime", row);
    }

    /** The component of the type in c or below it, or null. */
    public static <T> T find(Component c, Class<T> type) {
        // Depth-first in getComponents order, with c itself checked first, so the first match in
        // that order wins.
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits until a window shows a component of the type. */
    static <T> T showing(Class<T> type) throws Exception {
        T found = null;
        // Polls every 50 ms over all showing windows and has no limit of its own, so callers rely
        // on the test timeout.
        while (found == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w.isShowing() && found == null) found = find(w, type);
        }
        return found;
    }

    /** Chooses a menu command that asks for a file, and answers its dialog with f. */
    static void menu(final String command, final File f) throws Exception {
        // The command runs on a thread of its own because it waits for its file dialog to be
        // answered; the test thread stays free to find that dialog and answer it.
        Thread t = new Thread() {
            public void run() {
                app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, command));
            }
        };
        t.start();
        final JFileChooser dialog = showing(JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                // approveSelection closes the chooser with the approve option, which lets the
                // command go on with f.
                dialog.setSelectedFile(f);
                dialog.approveSelection();
            }
        });
        // Waits until the command has finished with f, so the file has been written or read before
        // the caller checks it.
        t.join();
    }

    @Test
    public void theTableGivesEachElementItsPlaceLabelAndAttributes() throws Exception {
        // The scheme resource is decoded as UTF-16; the element names, places and attribute lists
        // asserted below come from it.
        SchemeLoader loader = new SchemeLoader(new BufferedReader(new InputStreamReader(
            getClass().getResourceAsStream("/jp/go/norvonia/Ankou/Tree.utf16"), "UTF-16")));
        assertEquals(2, loader.getNumberOfElements());
        assertEquals("DOC", loader.getElementName(0));
        assertEquals("IPU", loader.getElementName(1));
        assertArrayEquals(new int[] {1, 0}, loader.getElementPlace(1));
        assertEquals("発話単位", loader.getJapaneseTreeName("IPU"));
        assertEquals(Arrays.asList("name"), loader.getEnglishTextVector("DOC"));
        assertEquals(Arrays.asList("IPUID", "IPUStartTime", "IPUEndTime"), loader.getEnglishTextVector("IPU"));
        assertEquals(3, loader.getJapaneseTextVector("IPU").size());
    }

    @Test
    public void conditionsAndDisplayedAttributesBecomeTheQuery() throws Exception {
        // The or node groups two conditions; alongside the not condition they are and-joined into
        // the where clause expected below.
        DefaultMutableTreeNode or = new DefaultMutableTreeNode("or");
        or.add(new DefaultMutableTreeNode("@IPU番号(IPUID) = 2"));
        or.add(new DefaultMutableTreeNode("@終了時刻(IPUEndTime) <= 'x'"));
        // The part of a label in parentheses is the attribute, so "@開始時刻(IPUStartTime) >= 1"
        // becomes $IPU/@IPUStartTime >= 1.
        ask(tree(UIElement.ROOT_NAME, "not (@開始時刻(IPUStartTime) >= 1)", or));
        // DOC has no condition and shows nothing, yet it stays as the outer loop that binds $DOC
        // for the IPU loop, starting from the "$doc" argument.
        assertEquals("for $DOC in $doc/DOC\nreturn\n"
            + "for $IPU in $DOC/IPU\nwhere (not ($IPU/@IPUStartTime >= 1) and ($IPU/@IPUID = 2 or $IPU/@IPUEndTime <= 'x'))\nreturn\n"
            + "<item>\n\t<IPU> {$IPU/@IPUID} </IPU>\n</item>",
            QueryCompiler.buildXQueryString(app.docStructNode, app.elementMatrix, app.selectMatrix, "$doc", 0, ""));
    }

    @Test(timeout = 20000)
    public void aSearchOverTwoFilesListsTheMatchesOfEachUnderItsName() throws Exception {
        // In a only the second IPU (start 1.5) passes "> 1", and b's single IPU starts at 3, so
        // two rows come back in target order.
        File a = file("a.xml", "<DOC name='a'><IPU IPUID='1' IPUStartTime='0.5' IPUEndTime='1.0'/>"
            + "<IPU IPUID='2' IPUStartTime='1.5' IPUEndTime='2.5'/></DOC>");
        File b = file("b.xml", "<DOC name='b'><IPU IPUID='7' IPUStartTime='3' IPUEndTime='4'/></DOC>");
        ask(tree(UIElement.ROOT_NAME, "@開始時刻(IPUStartTime) > 1"), "doc(\"" + a.getPath() + "\")", "doc(\"" + b.getPath() + "\")");
        search();
        assertEquals(2, TaminoClient.resultTab.model.getRowCount());
        assertEquals("2 " + a.getPath() + " 1.5-2.5", row(0));
        assertEquals("7 " + b.getPath() + " 3-4", row(1));
    }

    @Test(timeout = 20000)
    public void aSearchOverACollectionListsItsMatches() throws Exception {
        // The database URL on the server's actual port; the ?ipu added to the target below names
        // the collection.
        String db = "http://localhost:" + server.getPort() + "/tamino/ankou";
        // Loads two IPUs into the ipu collection through the database API, on the same URL that
        // the client then searches.
        TConnection connection = TConnectionFactory.getInstance().newConnection(db);
        TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ipu"), TDOMObjectModel.getInstance());
        for (String ipu : new String[] {"<IPU IPUID='4' IPUStartTime='0.2' IPUEndTime='0.9'/>",
                "<IPU IPUID='5' IPUStartTime='2' IPUEndTime='2.8'/>"}) {
            TXMLObject o = TXMLObject.newInstance(TDOMObjectModel.getInstance());
            o.readFrom(new StringReader(ipu));
            accessor.insert(o);
        }
        connection.close();
        ask(tree(UIElement.ROOT_NAME, "@開始時刻(IPUStartTime) > 1"), db + "?ipu");
        search();
        // Only IPUID 5 (start 2) passes "> 1"; IPUID 4 starts at 0.2.
        assertEquals(1, TaminoClient.resultTab.model.getRowCount());
        // Documents stored in the collection carry no DOC element, so the hidden DOC/@name is
        // null.
        assertEquals("5 null 2-2.8", row(0));

        File d = file("d.xml", "<DOC name='d'><IPU IPUID='6' IPUStartTime='3' IPUEndTime='4'/></DOC>");
        // The file target comes first here and its row also comes first, ahead of the collection's
        // row.
        ask(tree(UIElement.ROOT_NAME, "@開始時刻(IPUStartTime) > 1"), "doc(\"" + d.getPath() + "\")", db + "?ipu");
        search();
        assertEquals(2, TaminoClient.resultTab.model.getRowCount());
        assertEquals("6 " + d.getPath() + " 3-4", row(0));
        assertEquals("5 null 2-2.8", row(1));
    }

    @Test(timeout = 20000)
    public void answeringNoToExitKeepsTheWindow() throws Exception {
        final TaminoClient frame = TaminoClient.app;
        // invokeLater, not invokeAndWait: the question that closing raises is answered only after
        // showing finds it, so the test thread must not wait for the event to finish.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        final JOptionPane question = showing(JOptionPane.class);
        // Setting the value closes the option pane as if No had been pressed.
        onEdt(() -> question.setValue(JOptionPane.NO_OPTION));
        // An empty task queued behind the answer; once it has run, the close handling that
        // followed No has finished.
        onEdt(() -> { });
        assertTrue(frame == TaminoClient.app);
        assertTrue(frame.isShowing());
    }

    @Test
    public void aPopupTriggerOnReleaseShowsTheRowMenu() throws Exception {
        onEdt(() -> {
            // validate lays out the newly selected tab before the mouse events reach the table.
            find(app, JTabbedPane.class).setSelectedIndex(3);
            app.validate();
            JTable table = TaminoClient.resultTab.table;
            // The press has popupTrigger false and the release has it true, as on platforms that
            // trigger popups on release, so the menu must come from the release.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        // A showing JPopupMenu makes itself the first element of the selected path; clearing the
        // path afterwards closes it, so later tests start without an open menu.
        MenuSelectionManager menus = MenuSelectionManager.defaultManager();
        assertTrue(menus.getSelectedPath().length > 0 && menus.getSelectedPath()[0] instanceof JPopupMenu);
        onEdt(menus::clearSelectedPath);
    }

    @Test
    public void aFailingSearchGivesNoResultAndSaysWhy() throws Exception {
        Client client = new Client();
        try {
            // A target without ?collection is refused at registration with
            // IllegalArgumentException.
            client.registerDBAndCollectionName("http://localhost/tamino/ankou");
            fail("target without collection taken");
        } catch (IllegalArgumentException e) {
        }
        // Starting and then stopping a server leaves a port that nothing listens on, so the
        // client's connection fails.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        client.registerDBAndCollectionName("http://localhost:" + stopped.getPort() + "/tamino/ankou?ipu");
        client.registerQuery("<result/>");
        client.start();
        client.join();
        assertFalse(client.checkResult());
        // The error text names the target, ending in ?ipu, before ": " and the cause.
        assertTrue(client.getExceptionString(), client.getExceptionString().contains("?ipu: "));

        QizxOpen engine = new QizxOpen();
        // The unbalanced brace is a static error, so compiling fails with a message that begins
        // "<source>: ".
        engine.registerQuery("<result>{</result>");
        engine.start();
        engine.join();
        assertFalse(engine.checkResult());
        assertTrue(engine.getExceptionString(), engine.getExceptionString().startsWith("<source>: "));
    }

    @Test(timeout = 20000)
    public void settingsAreSavedAndLoadedBack() throws Exception {
        // One target of each kind plus one condition, so both kinds go through the save and load
        // round trip.
        ask(tree(UIElement.ROOT_NAME, "@IPU番号(IPUID) = 3"), "doc(\"/data/a.xml\")", "http://host/tamino/db?c");
        File f = new File(tmp.getRoot(), "settings.xml");
        menu("saveConfig", f);
        // Empties the targets and the IPU condition, so the asserts below pass only if loading
        // restored them.
        ask(tree(UIElement.ROOT_NAME));
        menu("loadConfig", f);
        assertEquals(Arrays.asList("doc(\"/data/a.xml\")", "http://host/tamino/db?c"), TaminoClient.dest.getConfigAsVector());
        // The loaded condition is rendered with the $IPU/ prefix and in parentheses.
        assertEquals("($IPU/@IPUID = 3)", app.elementMatrix[1][0].toXQueryString("$IPU/"));
        assertEquals("@IPU番号(IPUID)\n", app.selectMatrix[1][0].toString());
    }

    @Test(timeout = 20000)
    public void resultsAreSavedAsCsvAndAsXml() throws Exception {
        File a = file("c.xml", "<DOC name='c'><IPU IPUID='3' IPUStartTime='1' IPUEndTime='2'/></DOC>");
        ask(tree(UIElement.ROOT_NAME, "@IPU番号(IPUID) = 3"), "doc(\"" + a.getPath() + "\")");
        search();
        File csv = new File(tmp.getRoot(), "r.csv");
        menu("saveOutputAsCSV", csv);
        // A single quoted column, header IPU/@IPUID and then the value 3, each line ending in \n.
        assertEquals("\"IPU/@IPUID\"\n\"3\"\n", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
        File xml = new File(tmp.getRoot(), "r.xml");
        menu("saveOutputAsXML", xml);
        // A fresh CompileResults reads the saved XML back, and the hidden DOC/@name survives even
        // though only IPUID was displayed.
        CompileResults back = new CompileResults();
        back.registerResults(new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
        assertEquals(1, back.model.getRowCount());
        assertEquals(a.getPath(), back.getHiddenAttribute("DOC/@name", 0));
    }
}
