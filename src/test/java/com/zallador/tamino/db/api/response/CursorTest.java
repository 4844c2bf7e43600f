/*
 * Tests the fetching iterator that a query or XQuery given a block size returns in local
 * transaction mode. Setup starts a StandInServer, inserts seven N documents holding the texts 1 to
 * 7, and only then switches the connection to local transaction mode. Teardown commits that
 * transaction before closing the connection and stopping the server. The tests walk the cursor
 * forward and back, jump with moveBy, probe canMoveBy, and check that a failed move keeps the
 * position and that a closed cursor cannot fetch.
 */
package com.zallador.tamino.db.api.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TXQuery;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TLocalTransaction;
import com.zallador.tamino.db.api.objectModel.TIteratorException;
import com.zallador.tamino.db.api.objectModel.TNoSuchXMLObjectException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** Cursors in local transaction mode: seven documents N 1..7 fetched in blocks. */
public class CursorTest {

    StandInServer server;
    TConnection connection;
    TXMLObjectAccessor accessor;
    /**
     * Held so that teardown can commit it; every test body runs inside this transaction.
     */
    TLocalTransaction transaction;

    @Before
    public void sevenDocumentsInATransaction() throws Exception {
        server = StandInServer.start(0);
        connection = TConnectionFactory.getInstance().newConnection("http://localhost:" + server.getPort() + "/tamino/mydb");
        accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
        for (int i = 1; i <= 7; i++) {
            TXMLObject n = TXMLObject.newInstance(TDOMObjectModel.getInstance());
            n.readFrom(new StringReader("<N>" + i + "</N>"));
            accessor.insert(n);
        }
        // Local transaction mode is entered after the inserts, so all seven documents are stored
        // before any test opens a cursor.
        transaction = connection.useLocalTransactionMode();
    }

    @After
    public void stop() throws Exception {
        transaction.commit();
        connection.close();
        server.stop();
    }

    /**
     * Reads the text content of an object's root element, for example "5" for <N>5</N>.
     */
    static String text(TXMLObject o) {
        return ((org.w3c.dom.Element) o.getElement()).getTextContent();
    }

    @Test
    public void queryAndXQueryFetchInBlocksForwardAndBackThenClose() throws Exception {
        // With block size 3, the seven results come in blocks of 3, 3 and 1, so the forward walk
        // has to fetch across two block boundaries.
        TXMLObjectIterator it = accessor.query(TQuery.newInstance("N"), 3).getXMLObjectIterator();
        assertTrue(it instanceof TXMLObjectFetchingIterator);
        StringBuilder seen = new StringBuilder();
        while (it.hasNext())
            seen.append(text(it.next()));
        seen.append('|');
        // After the forward walk the iterator stands past the seventh object, so the first
        // previous yields 7.
        while (it.hasPrevious())
            seen.append(text(it.previous()));
        assertEquals("1234567|7654321", seen.toString());
        it.close();
        try {
            // moveBy(4) would need the second block, which can no longer be fetched on a closed
            // cursor; the failure's cause message is expected to mention the missing cursor.
            it.moveBy(4);
            fail("fetch on a closed cursor passed");
        } catch (TIteratorException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("no cursor"));
        }

        // With block size 2, the XQuery result arrives in blocks of 2, 2, 2 and 1, and the order
        // must be the same.
        it = accessor.xquery(TXQuery.newInstance("input()/N"), 2).getXMLObjectIterator();
        seen = new StringBuilder();
        while (it.hasNext())
            seen.append(text(it.next()));
        assertEquals("1234567", seen.toString());
        it.close();
    }

    /** Blocks start at k*3+1; just past the last result may be reached, no further. */
    @Test
    public void blockPositionsAndTheEndOfTheResult() throws Exception {
        TXMLObjectIterator it = accessor.query(TQuery.newInstance("N"), 3).getXMLObjectIterator();
        assertEquals(7, it.getCount());
        // Four steps from the start skip 1 to 4, so next gives 5, which sits in the block holding
        // 4 to 6.
        it.moveBy(4);
        assertEquals("5", text(it.next()));
        // The position is now before 6: two steps land just past 7, which is allowed, while three
        // steps would go beyond that.
        assertTrue(it.canMoveBy(2));
        assertFalse(it.canMoveBy(3));
        it.moveBy(2);
        assertFalse(it.hasNext());
        assertEquals("7", text(it.previous()));
        try {
            // From the end position, five more steps go far past the result, so the move throws.
            it.moveBy(5);
            fail("moved beyond the end");
        } catch (TNoSuchXMLObjectException expected) {
        }
        // reset returns to the start, so next gives 1 again.
        it.reset();
        assertEquals("1", text(it.next()));
        it.close();
        // A query that matches nothing yields an iterator with nothing to return.
        assertFalse(accessor.query(TQuery.newInstance("Nothing"), 3).getXMLObjectIterator().hasNext());
    }

    /** A move or step that fails leaves the cursor where it was, still usable. */
    @Test
    public void aFailedMoveKeepsThePosition() throws Exception {
        TXMLObjectIterator it = accessor.query(TQuery.newInstance("N"), 3).getXMLObjectIterator();
        try {
            // At the start there is no object before the first one.
            it.previous();
            fail("a step back from the start");
        } catch (TNoSuchXMLObjectException expected) {
        }
        // Eight steps from the start would pass position 7, the end of the seven results.
        assertFalse(it.canMoveBy(8));
        try {
            it.moveBy(8);
            fail("moved past the 7 results into the short last block");
        } catch (TNoSuchXMLObjectException expected) {
        }
        try {
            // Twelve steps would reach a block the seven results never fill.
            it.moveBy(12);
            fail("moved beyond the end");
        } catch (TNoSuchXMLObjectException expected) {
        }
        // After all three failures, next still gives 1; then moveBy(2) skips 2 and 3, so next
        // gives 4.
        assertEquals("1", text(it.next()));
        it.moveBy(2);
        assertEquals("4", text(it.next()));
        it.close();
    }
}
