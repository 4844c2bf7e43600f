package com.zallador.tamino.db.api.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.common.instrumentation.contract.ViolatedPrecondition;
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import stubs.server.StandInServer;

/** The pool manager as a caller uses it: pools from ManagedConnectionPools.xml on the class path, or added. */
public class ConnectionPoolTest {

    static StandInServer server;
    static String db;
    /**
     * Kept so that stopServer can delete the written pool file again.
     */
    static File poolsFile;

    @BeforeClass
    public static void startServerAndDescribePools() throws Exception {
        server = StandInServer.start(0);
        db = "http://localhost:" + server.getPort() + "/tamino/mydb";
        // the test classes folder is on the class path the manager reads when it is first asked for
        poolsFile = new File(new File(ConnectionPoolTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
            "ManagedConnectionPools.xml");
        FileWriter w = new FileWriter(poolsFile);
        w.write("<ManagedConnectionPools><ConnectionPool name=\"notes\"><DatabaseURI>" + db + "</DatabaseURI>"
            + "<InitConnections>1</InitConnections><MaxConnections>2</MaxConnections><TimeOut>1</TimeOut>"
            + "</ConnectionPool></ManagedConnectionPools>");
        w.close();
    }

    @AfterClass
    public static void stopServer() {
        poolsFile.delete();
        server.stop();
    }

    /**
     * Returns true when a note can be inserted and a query then finds a Note, which shows the
     * connection really reaches the server.
     */
    static boolean found(TConnection connection) throws Exception {
        TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
        TXMLObject note = TXMLObject.newInstance(TDOMObjectModel.getInstance());
        note.readFrom(new StringReader("<Note>pooled</Note>"));
        accessor.insert(note);
        return accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject();
    }

    @Test
    public void poolsFromTheClassPathHandOutWorkingConnectionsUntilReleased() throws Exception {
        TConnectionPoolManager manager = TConnectionPoolManager.getInstance();
        List names = new ArrayList();
        // Copies the names from the raw iterator into a list so they can be searched and printed
        // if the check fails.
        for (Iterator i = manager.getPoolNames(); i.hasNext(); ) names.add(i.next());
        assertTrue(names.toString(), names.contains("notes"));
        TConnection connection = manager.getConnection("notes");
        assertTrue(found(connection));
        connection.close();
        // release drops every pool, so afterwards the pool "notes" is gone and no pool names are
        // left.
        manager.release();
        assertFalse(manager.hasPool("notes"));
        assertFalse(manager.getPoolNames().hasNext());
    }

    @Test
    public void pastTheMaximumACallerWaitsForAClosedConnectionOrIsRefused() throws Exception {
        TConnectionPoolManager manager = TConnectionPoolManager.getInstance();
        assertTrue(manager.addConnectionPool("two", db, null, null, 1, 2, 1));
        final TConnection first = manager.getConnection("two");
        TConnection second = manager.getConnection("two");
        // After 300 ms this thread closes the first connection while the main thread is waiting in
        // getConnection, so the third request should be served by that closed connection rather
        // than refused.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                    first.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
        TConnection third = manager.getConnection("two");
        // The third wrapper holds the same underlying connection that the first one gave back.
        assertSame(((TConnectionWrapper) first).wrappedConnection, ((TConnectionWrapper) third).wrappedConnection);
        // The first wrapper counts as closed even though its underlying connection now serves the
        // third wrapper.
        assertTrue(first.isClosed());
        assertTrue(found(third));
        // With the second and third connections still out, this request finds no free connection
        // once the wait is over and must be refused with TAJCNE0203.
        try {
            manager.getConnection("two");
            fail("a third connection past the maximum of two");
        } catch (TConnectionNotAvailableException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("TAJCNE0203"));
        }
        second.close();
        third.close();
    }

    /**
     * The test time-out catches a zero time-out that waits forever; the third request must end
     * with a refusal instead.
     */
    @Test(timeout = 20000)
    public void aZeroTimeOutInThePoolFileStillEndsTheWait() throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            "<ConnectionPool name=\"zero\"><DatabaseURI>" + db + "</DatabaseURI><InitConnections>1</InitConnections>"
            + "<MaxConnections>2</MaxConnections><TimeOut>0</TimeOut></ConnectionPool>"))).getDocumentElement();
        // Builds the pool straight from the element, without the manager, so this pool is never
        // added to the manager's pools.
        TConnectionPoolImpl zero = new TConnectionPoolImpl(e);
        zero.getConnection();
        zero.getConnection();
        try {
            zero.getConnection();
            fail("a third connection past the maximum of two");
        } catch (TConnectionNotAvailableException x) {
            assertTrue(x.getMessage(), x.getMessage().contains("TAJCNE0203"));
        }
    }

    @Test(timeout = 30000)
    public void aConnectionWhoseResetFailsLeavesThePoolAndFreesItsSlot() throws Exception {
        StandInServer own = StandInServer.start(0);
        int port = own.getPort();
        TConnectionPoolImpl pool = new TConnectionPoolImpl("reset", "http://localhost:" + port + "/tamino/mydb", null, null, 2, 1, 1);
        TConnection c = pool.getConnection();
        // Created before the close so the test can check later that an accessor of a closed
        // connection no longer works.
        TXMLObjectAccessor old = c.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
        // Local transaction mode means that closing the connection has to switch back to
        // auto-commit mode, and that step needs the server.
        c.useLocalTransactionMode();
        own.stop();
        c.close();  // going back to auto-commit mode fails without the server
        // Restarts on the same port so that the new connections from the pool reach a running
        // server again.
        own = StandInServer.start(port);
        try {
            TConnection a = pool.getConnection();
            TConnection b = pool.getConnection();
            // Neither new connection reuses the connection whose reset failed: it has left the
            // pool and its slot is free again.
            assertNotSame(((TConnectionWrapper) c).wrappedConnection, ((TConnectionWrapper) a).wrappedConnection);
            assertNotSame(((TConnectionWrapper) c).wrappedConnection, ((TConnectionWrapper) b).wrappedConnection);
            boolean refused = false;
            try {
                // Any Throwable counts as a refusal, since the test checks only that the old
                // accessor stops working.
                old.query(TQuery.newInstance("Note"));
            } catch (Throwable expected) {
                refused = true;
            }
            assertTrue("the accessor of a closed connection still works", refused);
        } finally {
            own.stop();
        }
    }

    @Test
    public void anUnknownPoolNameIsRefused() throws Exception {
        try {
            // An unknown name breaks the manager's precondition and must raise
            // ViolatedPrecondition with the words "No pool has been found".
            TConnectionPoolManager.getInstance().getConnection("unknown");
            fail("a connection from no pool");
        } catch (ViolatedPrecondition e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No pool has been found"));
        }
    }
}
