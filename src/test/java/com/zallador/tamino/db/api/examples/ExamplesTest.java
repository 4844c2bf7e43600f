package com.zallador.tamino.db.api.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.tamino.db.api.examples.greeting.XMLGreeting;
import com.zallador.tamino.db.api.examples.greeting.XMLGreetingDOM4J;
import com.zallador.tamino.db.api.examples.jazz.InsertConstraintCheck;
import com.zallador.tamino.db.api.examples.jazz.InsertConstraintCheckDOM4J;
import com.zallador.tamino.db.api.examples.jazz.InsertUnique;
import com.zallador.tamino.db.api.examples.jazz.InsertUniqueDOM4J;
import com.zallador.tamino.db.api.examples.jazz.MusicianCollaborationResult;
import com.zallador.tamino.db.api.examples.jazz.MusicianCollaborationResultDOM4J;
import com.zallador.tamino.db.api.examples.message.ProcessMessage;
import com.zallador.tamino.db.tools.loader.TaminoLoad;

import stubs.server.StandInServer;

/** The examples as their user runs them: against the stand-in on port 80, which they name. */
public class ExamplesTest {

    static StandInServer server;
    /** The folder of the jazz sample data, as built beside the examples. */
    static String JAZZ;
    static final String ENCYCLOPEDIA = "http://localhost/tamino/jazz/encyclopedia";

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 80, since the examples and ENCYCLOPEDIA use URLs without a port.
        server = StandInServer.start(80);
        // getResource with a relative name looks in this class's package folder; the trailing
        // separator lets file names be appended directly.
        JAZZ = new File(ExamplesTest.class.getResource("jazz").toURI()).getPath() + File.separator;
        String loaded = printed(() -> TaminoLoad.main(new String[] {"-u", ENCYCLOPEDIA, "-f", JAZZ + "encyclopedia.xml"}));
        // The loader prints its summary, and the assertion stops the class early if the six
        // documents were not loaded.
        assertTrue(loaded, loaded.contains("6 documents of"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Public so tests in other packages can capture output with `printed`.
     */
    public interface Main {
        void run() throws Exception;
    }

    /**
     * Matches a static main(String[]) so example classes can be passed as method references.
     */
    interface Example {
        void main(String[] args) throws Exception;
    }

    /** What main printed to standard output and error. */
    public static String printed(Main main) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush on, and UTF-8 here must match the decoding at the end.
        PrintStream capture = new PrintStream(buf, true, "UTF-8");
        System.setOut(capture);
        System.setErr(capture);
        try {
            main.run();
        } finally {
            // Pushes anything still held in the capture stream into the buffer before the real
            // streams come back.
            System.out.flush();
            System.setOut(out);
            System.setErr(err);
        }
        // Reached only when main returns normally; an exception from main passes on to the caller
        // after the streams are restored.
        return buf.toString("UTF-8");
    }

    /** Runs a jazz example with the given arguments; an exception it throws is printed too. */
    static String run(Example example, String... args) throws Exception {
        return printed(() -> {
            try {
                example.main(args);
            } catch (Exception e) {
                // Prints the exception's toString, "class name: message", which is what the tests
                // match, such as "java.lang.Exception: Nothing found".
                System.out.println(e);
            }
        });
    }

    /** The number of documents of the encyclopedia that match the XQL query. */
    static int count(String xql) throws Exception {
        // The query is wrapped in count() and URL-encoded into the _xql parameter;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(ENCYCLOPEDIA + "?_xql=" + URLEncoder.encode("count(" + xql + ")", "UTF-8")).openStream()) {
            // With \A as delimiter the scanner returns the whole response as one token.
            String response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Keeps only the digits inside xql:result; if that element is absent the whole text
            // stays and parseInt throws NumberFormatException.
            return Integer.parseInt(response.replaceAll("(?s).*<xql:result>(\\d+)</xql:result>.*", "$1"));
        }
    }

    @Test
    public void greetingIsInsertedAndQueried() throws Exception {
        String printed = printed(() -> XMLGreeting.main(new String[0]));
        // The backreference \1 requires the id printed after the insert to equal the ino:id in the
        // retrieved document.
        assertTrue(printed, printed.matches("(?s)Insert succeeded, ino:id=(\\d+)\\s+Retrieved following instance:"
            + "<Greeting by=\"XMLGreetingApplication\" ino:id=\"\\1\">Hello World</Greeting>\\s*"));
    }

    @Test
    public void messageIsInsertedUpdatedInATransactionQueriedAndDeleted() throws Exception {
        String printed = printed(() -> ProcessMessage.main(new String[0]));
        assertTrue(printed, printed.matches("(?s)Going to insert <Message>Hello World</Message>\\s+"
            + "Insert succeeded, ino:collection:ino:etc, ino:doctype:Message, ino:id:(\\d+)\\s+"
            + "Update succeeded!\\s+"
            + "Queried document:<Message ino:id=\"\\1\">Hello World, updated :-\\)</Message>\\s+"
            + "Deleted the document!\\s*"));
    }

    @Test
    public void greetingIsInsertedAndQueriedThroughDOM4J() throws Exception {
        String printed = printed(() -> XMLGreetingDOM4J.main(new String[0]));
        assertTrue(printed, printed.matches("(?s)Insert succeeded, ino:id=(\\d+)\\s+Retrieved following instance:<Greeting by=\"XMLGreetingApplication\""
            + " xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\" ino:id=\"\\1\">Hello World</Greeting>\\s*"));
    }

    /** A collaboration is inserted only if its musicians exist and were born before its start. */
    static void insertsOnlyValidCollaborations(Example example) throws Exception {
        // Counting before and after shows that exactly the two valid collaborations were stored
        // and the two refused ones added nothing.
        int before = count("collaboration");
        String valid = run(example, JAZZ + "quintet.xml");
        assertTrue(valid, valid.matches("Message: Insert succeeded, ino:collection=encyclopedia, ino:doctype=collaboration, ino:id=\\d+\\s*"));
        String unknown = run(example, JAZZ + "unknownMusician.xml");
        assertTrue(unknown, unknown.matches("Error: Referenced jazzMusician P0555-ChPa does not exist\\s+Error: Insert not performed\\s*"));
        String early = run(example, JAZZ + "beforeBirth.xml");
        assertTrue(early, early.matches("Error: Collaboration start date before birth date of jazz musician P0456-BiEv\\s+Error: Insert not performed\\s*"));
        // a start given as a bare year
        File year = File.createTempFile("year", ".xml");
        // The temporary file is removed when the JVM exits.
        year.deleteOnExit();
        Files.write(year.toPath(), "<collaboration><jazzMusician>P0123-JoCo</jazzMusician><from>1960</from><result>X 1</result></collaboration>".getBytes("UTF-8"));
        String bare = run(example, year.getPath());
        assertTrue(bare, bare.matches("Message: Insert succeeded, ino:collection=encyclopedia, ino:doctype=collaboration, ino:id=\\d+\\s*"));
        // Two inserts succeeded: quintet.xml and the bare-year file.
        assertEquals(before + 2, count("collaboration"));
    }

    @Test
    public void insertConstraintCheck() throws Exception {
        insertsOnlyValidCollaborations(InsertConstraintCheck::main);
    }

    @Test
    public void insertConstraintCheckDOM4J() throws Exception {
        insertsOnlyValidCollaborations(InsertConstraintCheckDOM4J::main);
    }

    /** A musician with a new ID is committed; one whose ID stands already is rolled back. */
    static void insertsOnlyUniqueKeys(Example example, String file, String id) throws Exception {
        // "@ID" is passed as the example's second argument alongside the file.
        String valid = run(example, JAZZ + file, "@ID");
        assertTrue(valid, valid.contains("Transaction committed"));
        // The new musician's ID must now occur exactly once.
        assertEquals(1, count("jazzMusician[@ID='" + id + "']"));
        String taken = run(example, JAZZ + "davis.xml", "@ID");
        // davis.xml holds an ID already stored, so the example aborts and its exception text is
        // printed.
        assertTrue(taken, taken.contains("java.lang.Exception: Key not unique: 2 occurrences. Transaction aborted."));
        // The refused insert must leave that ID's count at one.
        assertEquals(1, count("jazzMusician[@ID='P9999-MiMa']"));
    }

    @Test
    public void insertUnique() throws Exception {
        insertsOnlyUniqueKeys(InsertUnique::main, "monk.xml", "P0789-ThMo");
    }

    @Test
    public void insertUniqueDOM4J() throws Exception {
        insertsOnlyUniqueKeys(InsertUniqueDOM4J::main, "mingus.xml", "P0321-ChMi");
    }

    /** The musician with their collaboration, its result replaced by the album without tracks. */
    static void showsMusicianWithCollaborations(Example example) throws Exception {
        String shown = run(example, "P0456-BiEv");
        // The pattern requires three musician references in the collaboration and an album holding
        // only its title and product number, with no tracks.
        assertTrue(shown, shown.matches("(?s)<jazzMusician [^>]*ID=\"P0456-BiEv\".*<birthDate>1929-08-16</birthDate>\\s*<collaboration>"
            + "[^<]*(<jazzMusician>P[^<]*</jazzMusician>\\s*){3}<from>1958-04-01</from>\\s*<until>1959-12-31</until>\\s*"
            + "<album>\\s*<albumTitle>Kind of Blue</albumTitle>\\s*<productNo>CL 1355</productNo>\\s*</album></collaboration></jazzMusician>.*"));
        // An unknown ID makes the example throw, and `run` prints that exception.
        assertTrue(run(example, "P0000-None").contains("java.lang.Exception: Nothing found"));
    }

    @Test
    public void musicianCollaborationResult() throws Exception {
        showsMusicianWithCollaborations(MusicianCollaborationResult::main);
    }

    @Test
    public void musicianCollaborationResultDOM4J() throws Exception {
        showsMusicianWithCollaborations(MusicianCollaborationResultDOM4J::main);
    }
}
