package com.zallador.tamino.db.api.connection;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** The isolation and lock settings of a connection, as they reach the server. */
public class IsolationTest {

    /**
     * Synchronized because the proxy handler adds to it on the HTTP server's own thread while the
     * test thread reads it afterwards.
     */
    final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at end of stream; the stream is left
        // open for its owner.
        for (int c; (c = in.read()) >= 0;)
            out.write(c);
        return out.toByteArray();
    }

    /** Hands each request on to the stand-in and keeps the bodies of those that have one. */
    HttpServer recorder(final int target) throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress;
        // backlog 0 means the system default.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            byte[] body = read(ex.getRequestBody());
            if (body.length > 0)
                bodies.add(new String(body, "ISO-8859-1"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + target + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                c.setRequestProperty(h.getKey(), h.getValue().get(0));
            if (body.length > 0) {
                // setDoOutput must come before getOutputStream, or HttpURLConnection refuses to
                // give an output stream.
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            // getInputStream throws for status codes of 400 and above, so the body of an error
            // answer is read from the error stream instead.
            byte[] answer = read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
                if (h.getKey() != null && (h.getKey().startsWith("X-INO") || h.getKey().equals("Content-Type")))
                    ex.getResponseHeaders().set(h.getKey(), h.getValue().get(0));
            // For HttpExchange, a length of -1 means no body, while 0 would mean a chunked body,
            // so an empty answer must be sent as -1.
            ex.sendResponseHeaders(c.getResponseCode(), answer.length == 0 ? -1 : answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        recorder.start();
        return recorder;
    }

    /**
     * Group 1 is a form part's name and group 2 its value. It expects exactly one more header line
     * after the name line, then a blank line, and a value that holds no CR.
     */
    static final Pattern PART = Pattern.compile("name=\"(\\w+)\"\r\n[^\r]*\r\n\r\n([^\r]*)");
    /**
     * The trailing space and the order matter: `command` builds its text in the order the parts
     * arrive and compares it with this string for equality.
     */
    static final String SETTINGS = "_isolation=shared _lockwait=no _isolationLevel=committedCommand _lockMode=protected ";

    /** The request's command, then "+" when it carries all four settings, "-" when none. */
    static String command(String body) {
        Matcher m = PART.matcher(body);
        // The first part found is taken as the command; if nothing matches, group throws
        // IllegalStateException.
        m.find();
        String command = m.group(1);
        StringBuilder settings = new StringBuilder();
        while (m.find())
            if (SETTINGS.contains(m.group(1) + "="))
                settings.append(m.group(1)).append('=').append(m.group(2)).append(' ');
        // Example: `_xql` followed by all four parts in this order gives "_xql+", and by none
        // gives "_xql-"; only `_lockwait=no` gives "_xql?_lockwait=no " with its trailing space.
        return command + (settings.length() == 0 ? "-" : settings.toString().equals(SETTINGS) ? "+" : "?" + settings);
    }

    @Test
    public void settingsGoOnEveryAutoCommitRequestAndOnConnectAndTheFirstCommandOfATransaction() throws Exception {
        StandInServer server = StandInServer.start(0);
        HttpServer recorder = recorder(server.getPort());
        try {
            TConnection connection = TConnectionFactory.getInstance()
                .newConnection("http://localhost:" + recorder.getAddress().getPort() + "/tamino/mydb");
            connection.setIsolationLevel(TIsolationLevel.SHARED);
            connection.setLockwaitMode(TLockwaitMode.NO);
            connection.setIsolationDegree(TIsolationDegree.COMMITTED_COMMAND);
            connection.setLockMode(TLockMode.PROTECTED);
            TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
            // This auto-commit query is the first recorded body and must carry the settings.
            accessor.query(TQuery.newInstance("N"));
            // Switching to local transaction mode sends `_connect`, which carries the settings
            // too.
            TLocalTransaction transaction = connection.useLocalTransactionMode();
            accessor.query(TQuery.newInstance("N"));
            // A second command in the same transaction must go without them.
            accessor.query(TQuery.newInstance("N"));
            transaction.commit();
            accessor.query(TQuery.newInstance("N"));
            connection.close();
            List<String> sent = new ArrayList<String>();
            for (String body : bodies)
                sent.add(command(body));
            // Only requests with a body were recorded, so this list holds every request that had
            // one, in the order they reached the proxy.
            assertEquals("[_xql+, _connect+, _xql+, _xql-, _commit-, _xql+, _disconnect-]", sent.toString());
        } finally {
            recorder.stop(0);
            server.stop();
        }
    }
}
