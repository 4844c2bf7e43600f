package com.zallador.tamino.db.api.examples.greeting;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.StandInServer;

/** The example as its user runs it: against the stand-in on port 80, which the example names. */
public class XMLGreetingTest {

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
    public void insertsAndQueriesTheGreeting() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            XMLGreeting.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString("UTF-8");
        assertTrue(printed, printed.matches("(?s)Insert succeeded, ino:id=(\\d+)\\s+Retrieved following instance:"
            + "<Greeting by=\"XMLGreetingApplication\" ino:id=\"\\1\">Hello World</Greeting>\\s*"));
    }
}
