package com.zallador.tamino.db.api.ejb.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.TIsolationLevel;
import com.zallador.tamino.db.api.connection.TLockwaitMode;
import com.zallador.tamino.db.api.ejb.TEJBConnection;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** The JDBC-style driver and data sources as a caller joins them, against the stand-in server. */
public class DataSourceTest {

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

    /** Starts a session on the connection and inserts one document, or only queries with xml null. */
    static boolean insertAndFind(Connection connection, String xml, String query) throws Exception {
        // Null lock wait mode and isolation level; the last test shows that this gives the
        // defaults.
        TEJBConnection session = ((TConnection) connection).getTEJBConnection(connection, null, null);
        TXMLObjectAccessor accessor = session.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"),
            TDOMObjectModel.getInstance());
        if (xml != null) {
            TXMLObject object = TXMLObject.newInstance(TDOMObjectModel.getInstance());
            object.readFrom(new StringReader(xml));
            accessor.insert(object);
        }
        // The result tells whether the session now sees any document matching the query.
        return accessor.query(TQuery.newInstance(query)).hasFirstXMLObject();
    }

    @Test
    public void driverRegistersAndMapsRollbackAndCommitToTheSession() throws Exception {
        // Loading the class is what the next line relies on to find a driver for `db`.
        Class.forName("com.zallador.tamino.db.api.ejb.datasource.TDriver");
        Driver driver = DriverManager.getDriver(db);
        // The prefix check ignores case, and a jdbc URL of another kind is refused.
        assertTrue(driver.acceptsURL("JDBC:HTTP://host/tamino/db"));
        assertFalse(driver.acceptsURL("jdbc:odbc:db"));
        try {
            // An https URL is refused with an SQLException rather than a connection.
            DriverManager.getConnection("https://localhost/tamino/mydb", "u", "p");
            fail("other URL accepted");
        } catch (SQLException expected) {
        }

        // The URL is accepted both with the jdbc: prefix and, on the `other` connection below,
        // without it.
        Connection connection = DriverManager.getConnection("jdbc:" + db, "u", "p");
        DatabaseMetaData meta = connection.getMetaData();
        assertSame(connection, meta.getConnection());
        assertEquals(db, meta.getURL());
        assertEquals("jdbc:http://localhost:" + server.getPort() + "/tamino", meta.getDriverName());
        assertTrue(meta.isReadOnly());
        try {
            // With no session opened yet there is nothing to commit, which gives error XTTEAE0005.
            connection.commit();
            fail("commit without a session");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("XTTEAE0005"));
        }
        assertTrue(insertAndFind(connection, "<Ledger>undone</Ledger>", "Ledger"));
        connection.rollback();
        // After the rollback, a new session on the same connection no longer sees the Ledger; null
        // xml only queries.
        assertFalse(insertAndFind(connection, null, "Ledger"));
        connection.commit();

        Connection other = DriverManager.getConnection(db, "u", "p");
        insertAndFind(other, "<Ledger>kept</Ledger>", "Ledger");
        other.commit();
        // The document committed through `other` is visible to a new session on the first
        // connection.
        assertTrue(insertAndFind(connection, null, "Ledger"));
        connection.close();
        other.close();
        assertTrue(connection.isClosed());
    }

    @Test
    public void dataSourceConnectsAndComesBackFromItsReference() throws Exception {
        TDataSource source = new TDataSource();
        source.setUrl(db);
        source.setUser("u");
        source.setPassword("p");
        source.setDbname("mydb");
        Reference reference = source.getReference();
        TDataSource rebuilt = (TDataSource) new TDataSourceFactory().getObjectInstance(reference, null, null, null);
        // Rebuilding through the factory must keep every setting that went into the reference.
        assertEquals(reference, rebuilt.getReference());
        Connection connection = rebuilt.getConnection();
        assertEquals(db, ((TConnection) connection).getURL());
        assertFalse(insertAndFind(connection, null, "Nothing"));
        connection.close();
    }

    @Test
    public void poolDataSourceHandsOutPooledConnectionsAndComesBackFromItsReference() throws Exception {
        TConnPoolDataSource source = new TConnPoolDataSource();
        // The pooling source takes the full URL as its database name.
        source.setDatabaseName(db);
        source.setUser("u");
        Reference reference = source.getReference();
        TConnPoolDataSource rebuilt = (TConnPoolDataSource) new TConnectionPoolDataSourceFactory()
            .getObjectInstance(reference, null, null, null);
        assertEquals(reference, rebuilt.getReference());
        PooledConnection pooled = rebuilt.getPooledConnection("u", "p");
        Connection connection = pooled.getConnection();
        assertTrue(insertAndFind(connection, "<Pool>one</Pool>", "Pool"));
        connection.commit();
        final List<String> events = new ArrayList<String>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) { events.add("closed"); }
            public void connectionErrorOccurred(ConnectionEvent e) { events.add("error " + e.getSQLException()); }
        });
        connection.close();
        // Closing the logical connection fires exactly one closed event and no error.
        assertEquals(Arrays.asList("closed"), events);
        connection = pooled.getConnection();
        // Closing the pooled connection also closes the logical handle taken from it.
        pooled.close();
        assertTrue(connection.isClosed());

        // Changed on the original source, not on the rebuilt one; an ftp URL gives error
        // XTTEAE0015.
        source.setDatabaseName("ftp://localhost/tamino/mydb");
        try {
            source.getPooledConnection();
            fail("other URL accepted");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("XTTEAE0015"));
        }
    }

    /** A session started again after a commit gets the default isolation level and lock wait mode back. */
    @Test
    public void aSessionStartedAgainGoesBackToTheDefaults() throws Exception {
        Properties p = new Properties();
        p.setProperty("opt", "on");
        TConnection c = (TConnection) new TDriver().connect(db, p);
        c.getTEJBConnection(c, null, null);
        c.commit();
        // The second session asks for lock wait NO and isolation PROTECTED; the third, with nulls,
        // must not inherit them.
        c.getTEJBConnection(c, TLockwaitMode.NO, TIsolationLevel.PROTECTED);
        c.commit();
        TEJBConnection session = c.getTEJBConnection(c, null, null);
        assertFalse(TIsolationLevel.PROTECTED.equals(session.getIsolationLevel()));
        assertFalse(TLockwaitMode.NO.equals(session.getLockwaitMode()));
        c.close();
    }
}
