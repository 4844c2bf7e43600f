package com.zallador.tamino.db.api.invocation.wsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import org.junit.Test;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.XMLObjectAccessorTest;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.invocation.http.THTTPCommunicationException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.protocols.wsl.WslURLConnection;

import stubs.server.StandInServer;

/** The wsl transport through libmodwsl.so (built by the build, on java.library.path) and its URL handler. */
public class WslTransportTest {

    @Test
    public void insertQueryDeleteOverWsl() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            TConnection connection = TConnectionFactory.getInstance().newConnection("wsl://localhost:" + server.getPort() + "/tamino/mydb");
            TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
            TXMLObject note = TXMLObject.newInstance(TDOMObjectModel.getInstance());
            note.readFrom(new StringReader("<Note><t>over wsl</t></Note>"));
            // A return value of "0" marks success, and after the insert the object carries an id,
            // checked next to be non-empty.
            assertEquals("0", accessor.insert(note).getReturnValue());
            assertFalse(note.getId().length() == 0);

            StringWriter found = new StringWriter();
            accessor.query(TQuery.newInstance("Note[t='over wsl']")).getFirstXMLObject().writeTo(found);
            assertTrue(found.toString(), found.toString().contains("<t>over wsl</t>"));

            assertEquals("0", accessor.delete(note).getReturnValue());
            // After the delete, a query for any Note finds nothing.
            assertFalse(accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject());
            connection.close();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatIsNotRunningRaisesTheLibrarysException() throws Exception {
        Throwable cause = XMLObjectAccessorTest.connectToAStoppedServer("wsl");
        while (cause.getCause() != null && !(cause instanceof THTTPCommunicationException)) cause = cause.getCause();
        assertTrue(cause.toString(), ((THTTPCommunicationException) cause).matchesResponseCode(502));
    }

    @Test
    public void javaNetUrlTakesWslUris() throws Exception {
        // Per the java.net contract, openConnection only creates the connection object and connect
        // is never called, so nothing needs to listen on port 18080.
        URL url = new URL("wsl://localhost:18080/tamino/mydb");
        assertEquals("localhost", url.getHost());
        assertEquals("/tamino/mydb", url.getPath());
        assertTrue(url.openConnection() instanceof WslURLConnection);
    }
}
