/*
 * Checks the non-XML document load and backup tools end to end against a StandInServer started
 * once for the whole class. Each load runs trataArquivos.seleciona on a worker thread while the
 * test thread finds its JFileChooser and picks the files. The stored documents are then read back
 * over HTTP or with readNXML.read and compared byte for byte. The summary file written by
 * seleciona is searched for per-file lines. The load tests share the server, so each one uses its
 * own collection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;

import jp.go.norvonia.Ankou.AnkouTest;

import stubs.server.StandInServer;

/**
 * The non-XML document tools as their windows call them: trataArquivos.seleciona (the file
 * chooser answered by the test) and readNXML.read, against the stand-in. Needs a display.
 */
public class NonXMLToolsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static StandInServer server;
    static String host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed and the port in use is read back, so host carries whatever port the
        // server reports.
        server = StandInServer.start(0);
        host = "localhost:" + server.getPort();
        // the summary file C:/resumo.txt is a relative path off Windows
        new File("C:").mkdirs();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Reads one byte at a time until end of stream, then closes the stream, so callers need
        // not close it.
        for (int c; (c = in.read()) != -1; ) buf.write(c);
        in.close();
        return buf.toByteArray();
    }

    static File file(String name, byte[] content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }

    /** Calls seleciona as the load window does, and chooses the files in its dialog. */
    static String load(String db, String col, String doctype, String sobrepor, final File... files) throws Exception {
        final String[] result = new String[1];
        final Exception[] failure = new Exception[1];
        // seleciona does not return until its file dialog is answered, so it runs on its own
        // thread. result and failure are one-element arrays because the anonymous class can only
        // write through final references.
        Thread t = new Thread() {
            public void run() {
                try {
                    result[0] = new trataArquivos().seleciona(host, db, col, doctype, sobrepor);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        t.start();
        JFileChooser chooser = null;
        // Polls every 50 ms, up to 200 times (about ten seconds), for any showing window that
        // contains a JFileChooser.
        for (int i = 0; chooser == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w.isShowing() && chooser == null) chooser = AnkouTest.find(w, JFileChooser.class);
        }
        final JFileChooser dialog = chooser;
        // Selecting and approving run on the Swing event thread, where component state is meant to
        // change.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setSelectedFiles(files);
                dialog.approveSelection();
            }
        });
        // Waits at most 20 seconds. An exception from seleciona is rethrown here, so the test
        // fails with that exception rather than with a null result.
        t.join(20000);
        if (failure[0] != null) throw failure[0];
        return result[0];
    }

    static String summary() throws Exception {
        return new String(bytes(new FileInputStream("C:/resumo.txt")));
    }

    @Test
    public void loadsTheChosenFilesWithTheirTypes() throws Exception {
        // The zero and 0xFF bytes check that binary content survives unchanged; the upper-case
        // .TXT checks that the file is still typed text/plain.
        File gif = file("img.gif", new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, (byte) 0xff});
        File txt = file("nota.TXT", "ol\u00e1\n".getBytes("UTF-8"));
        assertEquals("Operação efetuada com sucesso", load("nxdb", "loaded", "Arquivo", "sim", gif, txt));

        HttpURLConnection con = (HttpURLConnection) new URL("http://" + host + "/tamino/nxdb/loaded/Arquivo/img.gif").openConnection();
        assertEquals("image/gif", con.getContentType());
        assertArrayEquals(new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, (byte) 0xff}, bytes(con.getInputStream()));
        con = (HttpURLConnection) new URL("http://" + host + "/tamino/nxdb/loaded/Arquivo/nota.TXT").openConnection();
        assertEquals("text/plain", con.getContentType());
        String s = summary();
        assertTrue(s, s.contains("img.gif    -- incluido") && s.contains("nota.TXT    -- incluido"));
    }

    @Test
    public void withoutOverwriteAFileWhoseNameStandsIsSkipped() throws Exception {
        File a = file("it's.txt", "one".getBytes("UTF-8"));
        // The first load stores the file, so the second load, with sobrepor "não", finds the name
        // already taken. The summary must then report that file as existing, still include b.css
        // and count one pre-existing file.
        load("nxdb", "dup", "Arquivo", "não", a);
        File b = file("b.css", "p{}".getBytes("UTF-8"));
        assertEquals("Operação efetuada com sucesso", load("nxdb", "dup", "Arquivo", "não", a, b));
        String s = summary();
        assertTrue(s, s.contains("it's.txt    -- arquivo existente"));
        assertTrue(s, s.contains("b.css    -- incluido"));
        assertTrue(s, s.contains("* Arquivos pré-existentes e não gravados : 1"));
    }

    @Test
    public void backupWritesEveryDocumentOfTheDoctype() throws Exception {
        // The 0x80, LF and CR bytes would reveal any text conversion on the way in or out.
        File pdf = file("dados.pdf", new byte[] {'%', 'P', 'D', 'F', 1, 2, (byte) 0x80, 10, 13});
        File gif = file("b.gif", new byte[] {'G', 'I', 'F', 0});
        load("nxdb", "backup", "Arquivo", "sim", pdf, gif);
        File dir = tmp.newFolder("copia");
        assertEquals("Arquivos gravados com sucesso", new readNXML().read(host, "nxdb", "backup", "Arquivo", dir.getPath()));
        assertArrayEquals(bytes(new FileInputStream(pdf)), bytes(new FileInputStream(new File(dir, "dados.pdf"))));
        assertArrayEquals(bytes(new FileInputStream(gif)), bytes(new FileInputStream(new File(dir, "b.gif"))));

        // Reading doctype Nenhum, under which nothing was loaded, yields an empty string.
        assertEquals("", new readNXML().read(host, "nxdb", "backup", "Nenhum", dir.getPath()));
        // Starting and then stopping a server leaves a port with nothing listening, which drives
        // read into its connection error path.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        assertEquals("Erro de Conexão/Verifique os parametros",
            new readNXML().read("localhost:" + stopped.getPort(), "nxdb", "backup", "Arquivo", dir.getPath()));
    }

    /** A document given as characters is written to bytes in the library's encoding. */
    @Test
    public void aDocumentGivenAsCharactersIsWrittenEncoded() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The euro sign lies outside Latin-1, so getting it back by decoding the bytes as UTF-8
        // shows the characters were written as UTF-8.
        TNonXMLObject.newInstance(new StringReader("5 \u20ac")).writeTo(out);
        assertEquals("5 \u20ac", out.toString("UTF-8"));
    }
}
