/*
 * Checks how the USE_RETRY_HANDLER preference changes opening a connection to a StandInServer that
 * starts offline. With the preference on, the connection attempt keeps going until a timer brings
 * the server online. With it off, the first failure surfaces as TServerNotAvailableException,
 * whose cause chain holds the retry handler's exception wrapping the HTTP failure. The preference
 * is a JVM-wide system property, so each test sets it and clearProperty removes it afterwards.
 */
package com.zallador.tamino.db.api.invocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.invocation.http.THTTPCommunicationException;

import stubs.server.StandInServer;

/** The retry handlers that the invocation factory adds when useRetryHandler is set. */
public class RetryHandlerTest {

    /**
     * Runs after every test so the property set by one test does not leak into the next test or
     * into later test classes.
     */
    @After
    public void clearPreference() {
        System.clearProperty(TPreference.USE_RETRY_HANDLER);
    }

    @Test
    public void connectRetriesUntilTheDatabaseServerRuns() throws Exception {
        System.setProperty(TPreference.USE_RETRY_HANDLER, "true");
        final StandInServer server = StandInServer.start(0);
        server.setOnline(false);
        try {
            // A daemon timer thread brings the server online after 700 ms; being a daemon, it
            // cannot keep the JVM alive if the test ends first.
            new Timer(true).schedule(new TimerTask() {
                public void run() {
                    server.setOnline(true);
                }
            }, 700);
            long start = System.currentTimeMillis();
            TConnectionFactory.getInstance().newConnection("http://localhost:" + server.getPort() + "/tamino/mydb").close();
            // A connect that returns 700 ms or more after the start must have waited for the
            // timer, so this shows that retries happened rather than an immediate success.
            assertTrue(System.currentTimeMillis() - start >= 700);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutRetryHandlersTheFirstFailureEndsIt() throws Exception {
        System.setProperty(TPreference.USE_RETRY_HANDLER, "false");
        StandInServer server = StandInServer.start(0);
        server.setOnline(false);
        try {
            TConnectionFactory.getInstance().newConnection("http://localhost:" + server.getPort() + "/tamino/mydb");
            fail("connected to a server that does not run");
        } catch (TServerNotAvailableException expected) {
            Throwable retry = expected;
            // Walks down the cause chain until it reaches the retry handler's exception.
            while (!(retry instanceof TInvocationRetryHandlerException))
                retry = retry.getCause();
            assertTrue(retry.getMessage(), retry.getMessage().startsWith("TAJIVE0314"));
            // The retry handler's exception must wrap the HTTP failure, and the test expects that
            // failure to carry response code 503.
            assertEquals(503, ((THTTPCommunicationException) retry.getCause()).getReponseCode());
        } finally {
            server.stop();
        }
    }
}
