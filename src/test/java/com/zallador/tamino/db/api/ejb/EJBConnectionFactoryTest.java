package com.zallador.tamino.db.api.ejb;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.naming.InitialContext;

import org.junit.Test;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.ejb.datasource.TDataSource;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/**
 * The EJB connection factory as a bean uses it. The data source is bound in Jetty's in-memory JNDI,
 * which the jndi.properties of the jetty-jndi jar makes the initial context.
 */
public class EJBConnectionFactoryTest {

    @Test
    public void looksUpTheDataSourceAndHandsOutAConnectionWhoseAccessorsWork() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            TDataSource source = new TDataSource();
            source.setUrl("http://localhost:" + server.getPort() + "/tamino/mydb");
            // createSubcontext fails if "jdbc" is already bound in the context, so this binding is
            // made once per run of the test.
            new InitialContext().createSubcontext("jdbc").bind("mydb", source);

            TEJBConnection connection = TEJBConnectionFactory.getInstance().newConnection("jdbc/mydb");
            TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"),
                TDOMObjectModel.getInstance());
            TXMLObject bean = TXMLObject.newInstance(TDOMObjectModel.getInstance());
            bean.readFrom(new StringReader("<Bean>one</Bean>"));
            accessor.insert(bean);
            // The query must find the document just inserted through the same connection.
            assertTrue(accessor.query(TQuery.newInstance("Bean")).hasFirstXMLObject());
            connection.close();

            try {
                TEJBConnectionFactory.getInstance().newConnection("jdbc/unbound");
                fail("unbound name gave a connection");
            } catch (TEJBSystemException expected) {
                // The message is also the failure text, so a wrong code shows in the report.
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("XTTEAE0014"));
            }
        } finally {
            // The server is stopped even when an assertion fails; the JNDI binding stays in place.
            server.stop();
        }
    }
}
