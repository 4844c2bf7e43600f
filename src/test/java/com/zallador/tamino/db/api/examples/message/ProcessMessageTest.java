package com.zallador.tamino.db.api.examples.message;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.StandInServer;

/** The example as its user runs it: against the stand-in on port 80, which the example names. */
public class ProcessMessageTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void insertsUpdatesInATransactionQueriesAndDeletes() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            ProcessMessage.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString("UTF-8");
        assertTrue(printed, printed.matches("(?s)Going to insert <Message>Hello World</Message>\\s+"
            + "Insert succeeded, ino:collection:ino:etc, ino:doctype:Message, ino:id:(\\d+)\\s+"
            + "Update succeeded!\\s+"
            + "Queried document:<Message ino:id=\"\\1\">Hello World, updated :-\\)</Message>\\s+"
            + "Deleted the document!\\s*"));
    }
}
