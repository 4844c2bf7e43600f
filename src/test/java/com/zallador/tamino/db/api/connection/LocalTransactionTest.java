package com.zallador.tamino.db.api.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** The session state that local transaction mode keeps: same id, a new key on every response. */
public class LocalTransactionTest {

    @Test
    public void sessionStateTakesANewKeyOnlyUnderTheSameId() throws Exception {
        TSessionState state = new TSessionState();
        state.update("5", "a");
        TCommandStatement statement = new TCommandStatement(TCommand.XQL, new TCommandValue("Note"));
        state.writeTo(statement);
        // The statement text is the failure message, so a failing check shows what was written.
        assertTrue(statement.toString(), statement.toString().contains("_sessionid=5"));
        assertTrue(statement.toString(), statement.toString().contains("_sessionkey=a"));
        state.update("5", "b");
        assertEquals("b", state.getSessionKey());
        try {
            // Repeating the current key "b" must be rejected even though the id matches.
            state.update("5", "b");
            fail("unchanged key accepted");
        } catch (TSessionStateUpdateException expected) {
        }
        try {
            // A new key under another id must be rejected as well.
            state.update("6", "c");
            fail("other session id accepted");
        } catch (TSessionStateUpdateException expected) {
        }
    }

    /**
     * Public and static so tests in other packages can build their documents the same way.
     */
    public static TXMLObject note(String xml) throws Exception {
        TXMLObject note = TXMLObject.newInstance(TDOMObjectModel.getInstance());
        note.readFrom(new StringReader(xml));
        return note;
    }

    @Test
    public void rollbackUndoesAndCommitPublishes() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            TConnection connection = TConnectionFactory.getInstance()
                .newConnection("http://localhost:" + server.getPort() + "/tamino/mydb");
            TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
            TLocalTransaction transaction = connection.useLocalTransactionMode();
            accessor.insert(note("<Note>undone</Note>"));
            // Inside the transaction, the insert is already visible to a query on the same
            // connection.
            assertTrue(accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject());
            transaction.rollback();
            // Going back to auto-commit before querying, so the check runs outside the ended
            // transaction.
            connection.useAutoCommitMode();
            assertFalse(accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject());

            transaction = connection.useLocalTransactionMode();
            accessor.insert(note("<Note>kept</Note>"));
            transaction.commit();
            connection.useAutoCommitMode();
            assertTrue(accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject());
            connection.close();
        } finally {
            server.stop();
        }
    }
}
