/*
 * Covers TaminoLoad jobs that need no server: help and version texts, refusal of a non-http URL,
 * SAXCopyClass echoing a document, its entity resolution, and SAXQueryToMassLoad turning a query
 * result into load-request objects. runMain calls a class's main reflectively in this JVM and
 * collects what it printed through ExamplesTest.printed. runJava starts a separate JVM on the same
 * class path; this is for the path that ends with System.exit, which would otherwise end the test
 * JVM too.
 */
package com.zallador.tamino.db.tools.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import com.zallador.tamino.db.api.examples.ExamplesTest;

/** The loader's jobs that need no server, started as from the command line. */
public class LoaderCommandLineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main method in this JVM; returns standard output and error output as printed. */
    static String runMain(String cls, String... args) throws Exception {
        // The cast to Object passes args as the single String[] argument of main instead of
        // spreading it as the varargs of invoke.
        return ExamplesTest.printed(() -> Class.forName(cls).getMethod("main", String[].class).invoke(null, (Object) args));
    }

    /** Runs the class in a JVM of its own, for paths that end with System.exit. */
    public static String runJava(int expectedExit, String cls, String... args) throws Exception {
        // Four fixed slots hold the java launcher, -cp, the class path and the class name; the
        // arguments follow from index 4, so two arguments give an array of 6.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = cls;
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The merged output is read to its end before waitFor, so the child cannot block on a full
        // output pipe.
        for (int c; (c = in.read()) != -1; ) out.write(c);
        // The exit code is checked once the output has been drained; the URL refusal test expects
        // 1.
        assertEquals(expectedExit, p.waitFor());
        return out.toString("UTF-8");
    }

    @Test
    public void noArgumentsHelpAndVersionPrintTexts() throws Exception {
        String general = runMain("com.zallador.tamino.db.tools.loader.TaminoLoad");
        assertTrue(general, general.contains("Usage: TaminoLoad -u"));

        String help = runMain("com.zallador.tamino.db.tools.loader.TaminoLoad", "-h");
        assertTrue(help, help.contains("Version " + TlVars.version));
        assertTrue(help, help.contains("-unload           unload"));
        assertTrue(help, help.contains("documents per block; each block is committed (default 10)"));
        assertFalse(help, help.contains("Tl_"));

        // -v prints the version even when a file argument is also given.
        String version = runMain("com.zallador.tamino.db.tools.loader.TaminoLoad", "-f", "x.xml", "-v");
        assertTrue(version, version.contains("Version " + TlVars.version));
    }

    @Test
    public void urlThatIsNotHttpIsRefused() throws Exception {
        File xml = tmp.newFile("a.xml");
        // A URL that is not http makes the loader exit with code 1, so it runs in its own JVM.
        String out = runJava(1, "com.zallador.tamino.db.tools.loader.TaminoLoad", "-u", "ftp://localhost/tamino/db/c", "-f", xml.getPath());
        assertTrue(out, out.contains("Invalid URL"));
    }

    @Test
    public void saxCopyWritesTheDocumentAgain() throws Exception {
        String xml = "<a xmlns:n=\"urn:n\" x=\"1&quot;\"><b>t &amp; <![CDATA[c<\u20acd]]></b><!--k--><?pi d?></a>";
        File f = tmp.newFile("copy.xml");
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(xml.getBytes("UTF-8"));
        fos.close();
        String out = runMain("com.zallador.tamino.db.tools.loader.SAXCopyClass", "-f", f.getPath());
        // In the copy, the quote is written as &#34; and the CDATA section is split so that the
        // euro sign becomes the character reference &#8364; between two CDATA parts; the rest
        // comes back unchanged.
        assertEquals("<a xmlns:n=\"urn:n\" x=\"1&#34;\"><b>t &amp; <![CDATA[c<]]>&#8364;<![CDATA[d]]></b><!--k--><?pi d?></a>", out);
    }

    /** A bare file name is read from that file, not taken as the entity's text. */
    @Test
    public void anEntityWithABareFileNameIsReadFromItsFile() throws Exception {
        // Only resolveEntity is exercised, with a null public id and the bare system id r.dtd.
        InputSource entity = new SAXCopyClass(null, null).resolveEntity(null, "r.dtd");
        // No character stream means the entity text is not supplied inline; instead the system id
        // becomes a file: URL ending in /r.dtd.
        assertEquals(null, entity.getCharacterStream());
        assertTrue(entity.getSystemId(), entity.getSystemId().startsWith("file:") && entity.getSystemId().endsWith("/r.dtd"));
    }

    /** An ino: element that ends a document is dropped, and the document around it still closes. */
    @Test
    public void aQueryResultWithATrailingInoElementStaysWellFormed() throws Exception {
        String response = "<ino:response xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\" xmlns:xql=\"http://metalab.unc.edu/xql/\">"
            + "<xql:result><cd ino:id=\"1\"><t>x</t><ino:x/></cd><cd ino:id=\"2\"/></xql:result></ino:response>";
        StringWriter written = new StringWriter();
        BufferedWriter out = new BufferedWriter(written);
        SAXQueryToMassLoad unload = new SAXQueryToMassLoad(new InputSource(new StringReader(response)), out, new TlVars());
        // init is called before start, and the buffered output only reaches the StringWriter after
        // the flush below.
        unload.init();
        unload.start();
        out.flush();
        // ino:x is dropped from inside the first cd, each cd is wrapped in its own ino:object, and
        // each cd keeps its ino:id.
        assertTrue(written.toString(), written.toString().matches("(?s).*<ino:object>\\s*<cd ino:id=\"1\"><t>x</t></cd></ino:object>"
            + "\\s*<ino:object>\\s*<cd ino:id=\"2\"></cd></ino:object>.*"));
    }
}
