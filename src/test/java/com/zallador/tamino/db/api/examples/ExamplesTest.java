package com.zallador.tamino.db.api.examples;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.tamino.db.api.examples.greeting.XMLGreeting;
import com.zallador.tamino.db.api.examples.message.ProcessMessage;

import stubs.server.StandInServer;

/** The examples as their user runs them: against the stand-in on port 80, which they name. */
public class ExamplesTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    interface Main {
        void run() throws Exception;
    }

    static String printed(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString("UTF-8");
    }

    @Test
    public void greetingIsInsertedAndQueried() throws Exception {
        String printed = printed(() -> XMLGreeting.main(new String[0]));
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
}
