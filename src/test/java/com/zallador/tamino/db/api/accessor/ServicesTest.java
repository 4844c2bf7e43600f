package com.zallador.tamino.db.api.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** The library's other accessors as a caller uses them, each against a fresh stand-in. */
public class ServicesTest {

    /**
     * Declares the xs and tsd prefixes that the schema text built by schema() uses.
     */
    static final String TSD = "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
        + "xmlns:tsd=\"http://namespaces.zallador.com/tamino/TaminoSchemaDefinition\"";

    StandInServer server;
    String serverUrl;
    TConnection connection;

    @Before
    public void connect() throws Exception {
        server = StandInServer.start(0);
        // Ends without a database name, so databasesOfTheServer can name a second database under
        // the same server.
        serverUrl = "http://localhost:" + server.getPort() + "/tamino";
        connection = TConnectionFactory.getInstance().newConnection(serverUrl + "/mydb");
    }

    @After
    public void stop() throws Exception {
        connection.close();
        server.stop();
    }

    /**
     * Parses the text with the DOM object model; a parse failure comes out of readFrom and fails
     * the calling test.
     */
    static TXMLObject xml(String text) throws Exception {
        TXMLObject o = TXMLObject.newInstance(TDOMObjectModel.getInstance());
        o.readFrom(new StringReader(text));
        return o;
    }

    /** A schema of collection "memo" named "notes" with the given doctype. */
    static TXMLObject schema(String doctype) throws Exception {
        // The doctype fills both the tsd:doctype name and the xs:element name, so schema("Note")
        // describes doctype Note in collection memo under the schema name notes.
        return xml("<xs:schema " + TSD + "><xs:annotation><xs:appinfo><tsd:schemaInfo name=\"notes\">"
            + "<tsd:collection name=\"memo\"/><tsd:doctype name=\"" + doctype + "\"/></tsd:schemaInfo>"
            + "</xs:appinfo></xs:annotation><xs:element name=\"" + doctype + "\" type=\"xs:string\"/></xs:schema>");
    }

    /**
     * Keeps the iterator's order, so the lists compare equal to Arrays.asList only when the names
     * come back in the same order; an empty iterator gives an empty list.
     */
    static List<Object> list(Iterator<?> i) {
        List<Object> l = new ArrayList<Object>();
        while (i.hasNext())
            l.add(i.next());
        return l;
    }

    /**
     * Collects every byte until read returns -1 and decodes them all at the end, so a UTF-8
     * character that spans several bytes is decoded whole.
     */
    static String text(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0;)
            out.write(c);
        return out.toString("UTF-8");
    }

    @Test
    public void administrationCommandReturnsTheServersAnswer() throws Exception {
        TAdministrationAccessor admin = connection.newAdministrationAccessor();
        // The reply must show return value 0 directly followed by a message line that repeats the
        // command and its argument.
        assertTrue(text(admin.execute("ino:EnableInsertWithInoID(\"ON\")"))
            .contains("returnvalue=\"0\"><ino:messageline>EnableInsertWithInoID ON<"));
        // An unknown command raises nothing here; the complaint arrives inside the reply text.
        assertTrue(text(admin.execute("ino:Unknown()")).contains("unknown admin command ino:Unknown()"));
    }

    @Test
    public void schemaDefinition3DefinesListsGetsAndUndefines() throws Exception {
        TSchemaDefinition3Accessor sd = connection.newSchemaDefinition3Accessor(TDOMObjectModel.getInstance());
        assertEquals("0", sd.define(schema("Note")).getReturnValue());
        // The built-in ino:etc collection is listed ahead of the newly defined memo.
        assertEquals(Arrays.asList("ino:etc", "memo"), list(sd.getCollectionNames()));
        assertEquals(Arrays.asList("notes"), list(sd.getSchemaNames("memo")));
        assertEquals(Arrays.asList("Note"), list(sd.getDoctypeNames("memo", "notes")));
        TXMLObject got = sd.getSchema("memo", "notes").getFirstXMLObject();
        assertEquals("xs:schema", got.getDoctype());
        assertEquals("0", sd.undefine("memo", "notes").getReturnValue());
        assertFalse(sd.getSchemaNames("memo").hasNext());
        // A second undefine finds nothing to remove and must raise TUndefineException with return
        // value 8542 and the server's text.
        try {
            sd.undefine("memo", "notes");
            fail("undefine of a schema that does not stand passed");
        } catch (TUndefineException e) {
            assertEquals("8542", e.getAccessFailureMessage().getReturnValue());
            assertEquals("nothing defined for memo/notes", e.getAccessFailureMessage().getMessageText());
        }
    }

    /** A define of a schema that stands replaces it; with the flag it is only tested. */
    @Test
    public void defineReplacesAStandingSchemaAndTheFlagOnlyTests() throws Exception {
        TSchemaDefinition3Accessor sd = connection.newSchemaDefinition3Accessor(TDOMObjectModel.getInstance());
        sd.define(schema("Note"));
        // A second define under the same collection and schema name replaces the first, so one
        // schema remains and its doctype becomes Memo.
        sd.define(schema("Memo"));
        assertEquals(Arrays.asList("notes"), list(sd.getSchemaNames("memo")));
        assertEquals(Arrays.asList("Memo"), list(sd.getDoctypeNames("memo", "notes")));
        // With the flag the define still reports "0", but the next line shows that Memo stayed in
        // place and Letter was not stored.
        assertEquals("0", sd.define(schema("Letter"), true).getReturnValue());
        assertEquals(Arrays.asList("Memo"), list(sd.getDoctypeNames("memo", "notes")));
    }

    @Test
    public void schemaDefinition2DefinesListsGetsAndUndefines() throws Exception {
        TSchemaDefinition2Accessor sd = connection.newSchemaDefinition2Accessor(TDOMObjectModel.getInstance());
        String ino = "xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\"";
        // Schema definition 2 takes an ino:collection document; its collection name "old" and
        // doctype "Item" come back below, where getSchemaNames lists the doctypes.
        assertEquals("0", sd.define(xml("<ino:collection " + ino + " ino:name=\"old\"><ino:doctype ino:name=\"Item\"/>"
            + "</ino:collection>")).getReturnValue());
        assertEquals(Arrays.asList("old"), list(sd.getCollectionNames()));
        assertEquals(Arrays.asList("Item"), list(sd.getSchemaNames("old")));
        assertEquals("ino:collection", sd.getCollection("old").getFirstXMLObject().getDoctype());
        assertEquals("ino:doctype", sd.getSchema("old", "Item").getFirstXMLObject().getDoctype());
        // With a null schema name the whole collection is undefined, so afterwards no collection
        // name is left.
        assertEquals("0", sd.undefine("old", null).getReturnValue());
        assertFalse(sd.getCollectionNames().hasNext());
    }

    /** A name query that the server refuses is reported, not turned into an empty list. */
    @Test
    public void aRefusedNameQueryRaisesTQueryException() throws Exception {
        TSchemaDefinition3Accessor sd3 = connection.newSchemaDefinition3Accessor(TDOMObjectModel.getInstance());
        TSchemaDefinition2Accessor sd2 = connection.newSchemaDefinition2Accessor(TDOMObjectModel.getInstance());
        try {
            // The double quote in the name makes the server refuse the name query; both accessors
            // must raise TQueryException with 6460 rather than return an empty iterator.
            sd3.getSchemaNames("a\"b");
            fail("schema names of a refused query came back empty");
        } catch (TQueryException e) {
            assertEquals("6460", e.getAccessFailureMessage().getReturnValue());
        }
        try {
            sd2.getSchemaNames("a\"b");
            fail("schema names of a refused query came back empty");
        } catch (TQueryException e) {
            assertEquals("6460", e.getAccessFailureMessage().getReturnValue());
        }
    }

    @Test
    public void databasesOfTheServer() throws Exception {
        TConnectionFactory.getInstance().newConnection(serverUrl + "/second").close();
        assertEquals(new HashSet<Object>(Arrays.asList(new TDatabase(serverUrl, "mydb"), new TDatabase(serverUrl, "second"))),
            TConnectionFactory.getInstance().getDatabases(serverUrl));
    }

    @Test
    public void streamAccessorGivesTheRawAnswers() throws Exception {
        // The document location is ino:etc, while the schema and admin commands further down go
        // through a second accessor with an empty location.
        TStreamAccessor stream = connection.newStreamAccessor(TAccessLocation.newInstance("ino:etc"));
        TXMLObject note = xml("<Note>one</Note>");
        assertTrue(text(stream.insert(note)).contains("<ino:object ino:collection=\"ino:etc\" ino:doctype=\"Note\" ino:id=\"1\"/>"));
        assertTrue(text(stream.query(TQuery.newInstance("Note"))).contains("<xql:result><Note ino:id=\"1\">one</Note></xql:result>"));
        assertTrue(text(stream.xquery(TXQuery.newInstance("count(input()/Note)"))).contains("<xq:result>1</xq:result>"));
        TXMLObject key = xml("<Note/>");
        // The key carries only the id "1" that the insert reported, and the raw reply must end
        // with the stored note carrying that id.
        key.setId("1");
        assertTrue(text(stream.retrieve(key)).endsWith(" ino:id=\"1\">one</Note>"));
        TStreamAccessor schemas = connection.newStreamAccessor(TAccessLocation.newInstance(""));
        assertTrue(text(schemas.define(schema("Note"))).contains("1 schema(s) defined"));
        assertTrue(text(schemas.undefine("memo", "notes")).contains("returnvalue=\"0\""));
        assertTrue(text(schemas.admin("ino:EnableInsertWithInoID(\"OFF\")")).contains("EnableInsertWithInoID OFF"));
    }

    @Test
    public void nonXMLObjectsInsertRetrieveUpdateQueryDelete() throws Exception {
        TNonXMLObjectAccessor accessor = connection.newNonXMLObjectAccessor(TAccessLocation.newInstance("files"));
        // The arguments are the content stream, null, the doctype "picture", the document name
        // "a.gif" and the content type; the insert writes the id that the server assigns back into
        // the object.
        TNonXMLObject picture = TNonXMLObject.newInstance(new ByteArrayInputStream(new byte[] { 1, 2, 3 }),
            null, "picture", "a.gif", "image/gif");
        assertEquals("0", accessor.insert(picture).getReturnValue());
        assertEquals("1", picture.getId());
        // The key has empty content and no content type, so the retrieve can only find the object
        // by its doctype and document name.
        TNonXMLObject key = TNonXMLObject.newInstance(new ByteArrayInputStream(new byte[0]), null, "picture", "a.gif", null);
        TNonXMLObject got = accessor.retrieve(key);
        assertEquals("image/gif", got.getContentType());
        // Bytes 1, 2 and 3 are each below 0x80, so UTF-8 decoding turns each into the matching
        // character, which the octal escapes spell out.
        assertEquals("\1\2\3", text(got.getInputStream()));
        TNonXMLObject changed = TNonXMLObject.newInstance(new ByteArrayInputStream(new byte[] { 9 }),
            null, "picture", "a.gif", "image/gif");
        // The changed object has no id and only the same doctype and document name; its single
        // byte 9 replaces the stored content.
        assertEquals("0", accessor.update(changed).getReturnValue());
        TNonXMLObjectIterator found = accessor.query(TQuery.newInstance("picture[@ino:docname='a.gif']")).getNonXMLObjectIterator();
        // The octal escape "\11" is character 9, the byte the update stored, and no second match
        // may follow.
        assertEquals("\11", text(found.next().getInputStream()));
        assertFalse(found.hasNext());
        assertEquals("0", accessor.delete(changed).getReturnValue());
        // After the delete, a query over every picture must give no object at all.
        assertFalse(accessor.query(TQuery.newInstance("picture")).getNonXMLObjectIterator().hasNext());
    }
}
