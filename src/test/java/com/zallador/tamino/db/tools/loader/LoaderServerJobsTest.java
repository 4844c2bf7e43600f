/*
 * Runs TaminoLoad jobs against one StandInServer that all tests in the class share; startServer
 * starts it and stopServer stops it, and db is its database URL. The file helper writes test
 * inputs as UTF-8 into a class-wide temporary folder. load calls TaminoLoad's main through
 * LoaderCommandLineTest.runMain. xql reads a collection back over plain URL access with an _xql
 * query, to check what the loader stored. Because the server is shared, each test loads into
 * collections of its own.
 */
package com.zallador.tamino.db.tools.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.server.StandInServer;

/** The loader's jobs that talk to the server, against the stand-in started in-process. */
public class LoaderServerJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static StandInServer server;
    /**
     * The database URL without a collection; tests append a collection name.
     */
    static String db;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        // The server was started with port 0, so the URL uses the port that getPort reports.
        db = "http://localhost:" + server.getPort() + "/tamino/loaderdb";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Reads the whole stream, closes it, and only then decodes the bytes as UTF-8, so
        // multibyte characters are never split.
        for (int c; (c = in.read()) != -1; ) buf.write(c);
        in.close();
        return buf.toString("UTF-8");
    }

    /** Runs TaminoLoad as from the command line; returns what it printed. */
    static String load(String... args) throws Exception {
        return LoaderCommandLineTest.runMain("com.zallador.tamino.db.tools.loader.TaminoLoad", args);
    }

    static String xql(String collection, String query) throws Exception {
        // The query text is appended to the URL as is, without URL encoding.
        return read(new URL(db + "/" + collection + "?_xql=" + query).openStream());
    }

    @Test
    public void loadsTheDocumentsOfSeveralFilesInBlocks() throws Exception {
        File a = file("a.xml", "<people><person><name>Ana</name></person><person><name>B\u00e9 &amp; \u65e5</name></person><person><name>C</name></person></people>");
        File b = file("b.xml", "<more><person><name>D</name></person></more>");
        // Each person element under a file's root becomes one document: three come from a.xml and
        // one from b.xml.
        String out = load("-u", db + "/people", "-f", a.getPath(), b.getPath(), "-m", "2", "-p");
        assertTrue(out, out.contains("3 documents of " + a.getPath() + " loaded into " + db + "/people"));
        assertTrue(out, out.contains("1 documents of " + b.getPath() + " loaded"));
        assertTrue(out, out.contains("Blocks: 2"));
        assertTrue(out, out.contains("All files loaded Successfully"));
        // between cuts out the result element so that the rest of the response is ignored; 3 + 1
        // documents give a count of 4.
        assertEquals("<xql:result>4</xql:result>", between(xql("people", "count(person)"), "<xql:result>", "</xql:result>"));
        // The second name holds an accented letter, an escaped ampersand and a CJK character,
        // showing that the text survives loading and querying unchanged.
        assertTrue(xql("people", "person[2]/name").contains("<name>B\u00e9 &amp; \u65e5</name>"));
    }

    @Test
    public void definesASchema() throws Exception {
        File schema = file("schema.xml", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:tsd=\"http://namespaces.zallador.com/tamino/TaminoSchemaDefinition\">"
                + "<xs:annotation><xs:appinfo><tsd:schemaInfo name=\"bookSchema\"><tsd:collection name=\"books\"/><tsd:doctype name=\"book\"/></tsd:schemaInfo></xs:appinfo></xs:annotation>"
                + "<xs:element name=\"book\" type=\"xs:string\"/></xs:schema>");
        // -define is given the database URL itself, with no collection; the schema's name must
        // then be found in ino:collection.
        String out = load("-define", "-u", db, "-f", schema.getPath());
        assertTrue(out, out.contains("Schema uploaded"));
        assertTrue(xql("ino:collection", "xs:schema/xs:annotation/xs:appinfo/tsd:schemaInfo/@name").contains("name=\"bookSchema\""));
    }

    @Test
    public void unloadsInBothFormats() throws Exception {
        // Two cd documents and one lp document go into the cds collection.
        load("-u", db + "/cds", "-f", file("cds.xml", "<r><cd><t>x</t></cd><cd><t>y</t></cd><lp/></r>").getPath());
        File loadRequest = new File(tmp.getRoot(), "out1.xml");
        // Without -format, unload writes a load request in which each document, with its ino:id,
        // is wrapped in ino:object inside ino:request.
        load("-unload", "-u", db + "/cds", "-query", "/cd", "-o", loadRequest.getPath());
        String lr = read(new FileInputStream(loadRequest));
        assertTrue(lr, lr.contains("<ino:request xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\">"));
        assertTrue(lr, lr.matches("(?s).*<ino:object>\\s*<cd ino:id=\"\\d+\"><t>x</t></cd></ino:object>\\s*<ino:object>\\s*<cd ino:id=\"\\d+\"><t>y</t></cd></ino:object>\\s*</ino:request>.*"));

        File queryResult = new File(tmp.getRoot(), "out2.xml");
        // -format queryResult writes the query response form instead, with the query echo and an
        // xql:result.
        load("-unload", "-u", db + "/cds", "-query", "/lp", "-o", queryResult.getPath(), "-format", "queryResult");
        String qr = read(new FileInputStream(queryResult));
        assertTrue(qr, qr.contains("<xql:query>/lp</xql:query>"));
        assertTrue(qr, qr.matches("(?s).*<xql:result><lp ino:id=\"\\d+\"/></xql:result>.*"));
    }

    @Test
    public void testRunCountsWithoutUploading() throws Exception {
        // -t only counts the three a elements, so the count query afterwards finds 0 in the
        // collection dry.
        String out = load("-t", "-u", db + "/dry", "-f", file("dry.xml", "<r><a/><a/><a/></r>").getPath());
        assertTrue(out, out.contains("3 documents found in"));
        assertEquals("<xql:result>0</xql:result>", between(xql("dry", "count(a)"), "<xql:result>", "</xql:result>"));
    }

    @Test
    public void refusedDocumentStopsTheLoadUnlessItsCodeIsTolerated() throws Exception {
        // The first item brings its own ino:id 99, while the second has none.
        String doc = "<r xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\"><item ino:id=\"99\"/><item/></r>";
        String out = load("-u", db + "/items", "-f", file("bad.xml", doc).getPath());
        // With no options, the load reports error INOXDE8547 and counts 0 documents for the file.
        assertTrue(out, out.contains("Load Error INOXDE8547"));
        assertTrue(out, out.contains("0 documents of"));

        // -a 8547 names that error code as tolerated, and the loader reports this instead of
        // rejecting the option.
        out = load("-u", db + "/items", "-f", file("bad.xml", doc).getPath(), "-a", "8547");
        assertTrue(out, out.contains("No Exception for Tamino Error: 8547"));
        assertFalse(out, out.contains("Invalid Command"));

        // -i drops the ino:id, -preserveInoId keeps it as the document's id
        out = load("-u", db + "/items", "-f", file("bad.xml", doc).getPath(), "-i");
        // With the id dropped, both items are loaded.
        assertTrue(out, out.contains("2 documents of"));
        load("-u", db + "/kept", "-f", file("bad.xml", doc).getPath(), "-preserveInoId");
        // The stored item still carries ino:id 99.
        assertTrue(xql("kept", "item").contains("<item ino:id=\"99\"/>"));
    }

    /**
     * Returns the text from the first occurrence of from up to and including the next occurrence
     * of to, or the whole string if from is absent; for example, between("a<x>4</x>b", "<x>",
     * "</x>") gives "<x>4</x>".
     */
    static String between(String s, String from, String to) {
        int i = s.indexOf(from);
        return i < 0 ? s : s.substring(i, s.indexOf(to, i) + to.length());
    }
}
