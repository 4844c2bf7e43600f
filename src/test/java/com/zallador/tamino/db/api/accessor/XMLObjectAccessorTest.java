package com.zallador.tamino.db.api.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.jdom.TJDOMObjectModel;
import com.zallador.tamino.db.api.objectModel.stream.TStreamObjectModel;
import com.zallador.tamino.db.api.response.TResponse;

import stubs.server.StandInServer;

/** The library as a caller uses it: a connection, then an XML object accessor per object model. */
public class XMLObjectAccessorTest {

    /**
     * Started once in startServer and stopped once in stopServer; each test opens its own
     * connection to db.
     */
    static StandInServer server;
    static String db;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        db = "http://localhost:" + server.getPort() + "/tamino/mydb";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Serializes the object through writeTo, so each check looks at the XML text that the object
     * model writes.
     */
    static String text(TXMLObject o) throws Exception {
        StringWriter w = new StringWriter();
        o.writeTo(w);
        return w.toString();
    }

    static TXMLObject object(TXMLObjectModel model, String xml) throws Exception {
        TXMLObject o = TXMLObject.newInstance(model);
        o.readFrom(new StringReader(xml));
        return o;
    }

    @Test
    public void insertRetrieveUpdateQueryXQueryDeleteWithEachModel() throws Exception {
        // All three models use the same ino:etc collection; each pass deletes its note at the end,
        // so the final check of one pass finds no Note and the next pass starts empty.
        TXMLObjectModel[] models = { TDOMObjectModel.getInstance(), TJDOMObjectModel.getInstance(),
            TStreamObjectModel.getInstance() };
        TConnection connection = TConnectionFactory.getInstance().newConnection(db);
        for (int i = 0; i < models.length; i++) {
            TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), models[i]);
            // The escaped ampersand must still be escaped when the note comes back from retrieve.
            TXMLObject note = object(models[i], "<Note><t>one &amp; two</t></Note>");
            assertEquals("0", accessor.insert(note).getReturnValue());
            String id = note.getId();
            // The insert writes the server-assigned id into the note, which the key, the update
            // and the query below then use.
            assertFalse(id.length() == 0);

            // The key carries only an id and a doctype, and retrieve returns the stored document
            // for it.
            TXMLObject key = TXMLObject.newInstance(models[i]);
            key.setId(id);
            key.setDoctype("Note");
            assertTrue(text(accessor.retrieve(key)).contains("<t>one &amp; two</t>"));

            // Carries the same id and doctype as the stored note, so the update replaces its
            // content with "three".
            TXMLObject changed = object(models[i], "<Note><t>three</t></Note>");
            changed.setId(id);
            changed.setDoctype("Note");
            assertEquals("0", accessor.update(changed).getReturnValue());

            TResponse query = accessor.query(TQuery.newInstance("Note[@ino:id=" + id + "]"));
            assertTrue(text(query.getFirstXMLObject()).contains("<t>three</t>"));

            // The XQuery gives back the t element itself, and there must be exactly one match.
            TXMLObjectIterator result = accessor.xquery(TXQuery.newInstance("input()/Note[t = 'three']/t")).getXMLObjectIterator();
            assertTrue(text(result.next()).contains("<t>three</t>"));
            assertFalse(result.hasNext());

            assertEquals("0", accessor.delete(changed).getReturnValue());
            assertFalse(accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject());
        }
        connection.close();
    }

    /** A JDOM object of an element below the root is serialized as that element. */
    @Test
    public void aJDOMObjectOfANestedElementComesBackAsThatElement() throws Exception {
        // The object is made from the Note element below the Notes root, not from the document.
        org.jdom.Document doc = new org.jdom.input.SAXBuilder().build(new StringReader("<Notes><Note><t>one</t></Note></Notes>"));
        TXMLObject o = TXMLObject.newInstance(doc.getRootElement().getChild("Note"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        // After the serialization round trip the doctype must be the element's own name, Note
        // rather than Notes, and its text must be unchanged.
        TXMLObject back = (TXMLObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Note", back.getDoctype());
        assertEquals(text(o), text(back));
    }

    @Test
    public void aRefusedQueryRaisesTheLibrarysExceptionWithTheServersMessage() throws Exception {
        TConnection connection = TConnectionFactory.getInstance().newConnection(db);
        TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
        try {
            // The bracket is never closed, so the server refuses the query; its message text,
            // which starts with the query, must reach both the access failure message and the
            // access failure exception.
            accessor.query(TQuery.newInstance("Note["));
            fail("query accepted");
        } catch (TQueryException e) {
            assertEquals("6460", e.getAccessFailureMessage().getReturnValue());
            assertTrue(e.getAccessFailureMessage().getMessageText().startsWith("XQL query failed: Note["));
            assertTrue(e.getAccessFailureException().getMessage().contains("XQL query failed: Note["));
        }
        connection.close();
    }

    @Test
    public void aServerThatIsNotRunningRaisesTheLibrarysException() throws Exception {
        // Walks down to the innermost cause, which must be the socket's ConnectException.
        Throwable cause = connectToAStoppedServer("http");
        while (cause.getCause() != null) cause = cause.getCause();
        assertTrue(cause.toString(), cause instanceof java.net.ConnectException);
    }

    /** Connects with the scheme to a stand-in that was started and stopped again; gives the exception. */
    public static TServerNotAvailableException connectToAStoppedServer(String scheme) throws Exception {
        StandInServer stopped = StandInServer.start(0);
        String uri = scheme + "://localhost:" + stopped.getPort() + "/tamino/mydb";
        stopped.stop();
        try {
            TConnectionFactory.getInstance().newConnection(uri);
        } catch (TServerNotAvailableException e) {
            // The message must carry the library's code TAJCNE0201.
            assertTrue(e.getMessage(), e.getMessage().contains("TAJCNE0201"));
            return e;
        }
        // fail throws, so the null return is never reached; the language needs it because the
        // method has a return type.
        fail("no exception");
        return null;
    }
}
