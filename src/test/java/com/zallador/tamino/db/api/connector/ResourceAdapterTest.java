package com.zallador.tamino.db.api.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zallador.common.instrumentation.contract.ViolatedPrecondition;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.connection.LocalTransactionTest;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoLocalTxManagedConnectionFactory;
import com.zallador.tamino.db.api.connector.spi.TaminoManagedConnection;
import com.zallador.tamino.db.api.connector.xa.XidImpl;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** The resource adapter as an application server calls it, against the stand-in server. */
public class ResourceAdapterTest {

    private StandInServer server;
    private TaminoLocalTxManagedConnectionFactory mcf;
    /**
     * JUnit creates a new test instance per test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();
    private final ConnectionEventListener listener = new ConnectionEventListener() {
        // The handle goes into the text so a test can check which handle was closed.
        public void connectionClosed(ConnectionEvent e) { events.add("closed " + e.getConnectionHandle()); }
        public void localTransactionStarted(ConnectionEvent e) { events.add("started"); }
        public void localTransactionCommitted(ConnectionEvent e) { events.add("committed"); }
        public void localTransactionRolledback(ConnectionEvent e) { events.add("rolledback"); }
        public void connectionErrorOccurred(ConnectionEvent e) { events.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // A new factory per test, so settings from one test cannot reach another.
        mcf = new TaminoLocalTxManagedConnectionFactory();
        mcf.setTaminoURL("http://localhost:" + server.getPort() + "/tamino/mydb");
        mcf.setUserName("guest");
        mcf.setPassword("guest");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TXMLObjectAccessor accessor(TConnection connection) {
        return connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
    }

    private static void insert(TConnection connection, String xml) throws Exception {
        accessor(connection).insert(LocalTransactionTest.note(xml));
    }

    /** Whether a connection of its own, outside any transaction, finds the query's documents. */
    private boolean stored(String query) throws Exception {
        // Uses the factory's URL but not the adapter, so the result reflects only what the server
        // has committed.
        TConnection connection = TConnectionFactory.getInstance().newConnection(mcf.getTaminoURL());
        boolean found = accessor(connection).query(TQuery.newInstance(query)).hasFirstXMLObject();
        connection.close();
        return found;
    }

    private ManagedConnection managedConnection() throws Exception {
        // No subject and no request info: the managed connection takes everything from the
        // factory's settings.
        ManagedConnection mc = mcf.createManagedConnection(null, null);
        mc.addConnectionEventListener(listener);
        return mc;
    }

    @Test
    public void dataSourceHandlesInsertAndQuery() throws Exception {
        // createConnectionFactory returns Object; the cast and the next check pin down the
        // concrete type handed out.
        TaminoDataSource dataSource = (TaminoDataSource) mcf.createConnectionFactory();
        assertTrue(dataSource instanceof TaminoDataSourceImpl);
        TConnection connection = dataSource.getConnection();
        assertTrue(connection instanceof TConnectionWrapper);
        insert(connection, "<Note>hello</Note>");
        // A second connection, with other credentials, must still find the document inserted
        // through the first.
        TConnection other = dataSource.getConnection("other", "secret");
        assertTrue(accessor(other).query(TQuery.newInstance("Note[.='hello']")).hasFirstXMLObject());
    }

    @Test
    public void closeHandsTheManagedConnectionBackToBeMatched() throws Exception {
        ManagedConnection mc = managedConnection();
        TConnection handle = (TConnection) mc.getConnection(null, null);
        handle.close();
        // Closing the handle must fire exactly one connectionClosed event, carrying that handle.
        assertEquals(Collections.singletonList("closed " + handle), events);
        // The factory that made the connection matches it again, while a fresh factory with no
        // settings matches nothing.
        assertSame(mc, mcf.matchManagedConnections(Collections.singleton(mc), null, null));
        TaminoLocalTxManagedConnectionFactory otherFactory = new TaminoLocalTxManagedConnectionFactory();
        assertNull(otherFactory.matchManagedConnections(Collections.singleton(mc), null, null));
    }

    @Test
    public void cleanupInvalidatesHandlesAndDestroyEndsTheManagedConnection() throws Exception {
        ManagedConnection mc = managedConnection();
        TConnection handle = (TConnection) mc.getConnection(null, null);
        mc.cleanup();
        try {
            // After cleanup any use of an old handle must fail its precondition check.
            handle.newSystemAccessor();
            fail("invalidated handle used");
        } catch (ViolatedPrecondition expected) {
        }
        // Cleanup leaves the managed connection free for reuse.
        assertTrue(((TaminoManagedConnection) mc).isFree());
        mc.destroy();
        try {
            // After destroy no new handle can be taken, and the next line shows it is no longer
            // matched either.
            mc.getConnection(null, null);
            fail("destroyed managed connection gave a handle");
        } catch (IllegalStateException expected) {
        }
        assertNull(mcf.matchManagedConnections(Collections.singleton(mc), null, null));
    }

    @Test
    public void localTransactionRollsBackAndCommitsOnTheServer() throws Exception {
        ManagedConnection mc = managedConnection();
        TConnection handle = (TConnection) mc.getConnection(null, null);
        LocalTransaction tx = mc.getLocalTransaction();
        tx.begin();
        insert(handle, "<Note>undone</Note>");
        tx.rollback();
        assertFalse(stored("Note[.='undone']"));
        tx.begin();
        insert(handle, "<Note>kept</Note>");
        // Before commit, a connection of its own must not see the insert.
        assertFalse(stored("Note[.='kept']"));
        tx.commit();
        assertTrue(stored("Note[.='kept']"));
        // Each begin fires `started`, and rollback and commit fire their own event, in call order.
        assertEquals("[started, rolledback, started, committed]", events.toString());
    }

    @Test
    public void xaResourceMapsOntoTheConnection() throws Exception {
        TaminoManagedConnection mc = (TaminoManagedConnection) managedConnection();
        // XA support is switched on before asking for the XAResource.
        mc.setSupportsXA(true);
        XAResource xa = mc.getXAResource();
        TConnection handle = (TConnection) mc.getConnection(null, null);
        // The same Xid is used for both branches; the first ends in rollback before the second
        // starts.
        Xid xid = new XidImpl(1, new byte[] {1}, new byte[] {2});
        xa.start(xid, XAResource.TMNOFLAGS);
        insert(handle, "<Note>xa undone</Note>");
        xa.end(xid, XAResource.TMSUCCESS);
        xa.rollback(xid);
        assertFalse(stored("Note[.='xa undone']"));

        xa.start(xid, XAResource.TMNOFLAGS);
        insert(handle, "<Note>xa kept</Note>");
        xa.end(xid, XAResource.TMSUCCESS);
        // Prepare reports XA_OK for the second branch.
        assertEquals(XAResource.XA_OK, xa.prepare(xid));
        try {
            // Commit with onePhase false must be refused, even after a successful prepare; only
            // the one-phase call below is accepted.
            xa.commit(xid, false);
            fail("two-phase commit accepted");
        } catch (XAException expected) {
        }
        xa.commit(xid, true);
        assertTrue(stored("Note[.='xa kept']"));
        // A full recovery scan must find no pending branches once both have ended.
        assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
    }
}
