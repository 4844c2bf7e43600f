/*
 * Exercises an https connection URI with the ssl invocation modifier against a StandInServer
 * serving TLS with a freshly generated key pair. The keytool helper runs the JDK's keytool in the
 * temporary folder to build a server key store and a trust store that holds only the server's
 * certificate. The test then checks three cases in order. Without a trust store property, the
 * connect fails with a TSSLPropertiesException in the cause chain. The matching trust store allows
 * an insert and a query. A trust store lacking the server certificate, set afterwards, fails
 * again. The SSL properties are JVM-wide, so clearProperties removes them after each test.
 */
package com.zallador.tamino.db.api.invocation.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TXMLObjectAccessor;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TSSLPropertiesException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import stubs.server.StandInServer;

/** An https URI with the ssl invocation modifier: THTTPSInvocation, trusting the key store the system properties name. */
public class HttpsInvocationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearProperties() {
        System.clearProperty(TPreference.INVOCATION_MODIFIER);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /**
     * Runs the JDK keytool with the given arguments, using the temporary folder as working
     * directory so that relative key store names resolve there; stderr is merged into stdout, and
     * a non-zero exit code fails the test.
     */
    private void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true).start();
        // The tool's output is not needed, so its stream is closed right away.
        p.getInputStream().close();
        assertEquals(0, p.waitFor());
    }

    @Test
    public void httpsUriReachesTheStandInOverTls() throws Exception {
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext",
            "SAN=dns:localhost", "-validity", "1", "-keystore", "server.p12", "-storepass", "secret", "-keypass", "secret");
        // Exports the server certificate so it can go into a separate trust store; the client then
        // trusts that one certificate without holding the private key.
        keytool("-exportcert", "-alias", "standin", "-keystore", "server.p12", "-storepass", "secret", "-file", "standin.cer");
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", "standin.cer", "-keystore", "trust.p12", "-storepass", "secret");
        // The server is given the path and password of its key store so that it answers over TLS.
        StandInServer server = StandInServer.start(0, new File(dir.getRoot(), "server.p12").getPath(), "secret");
        try {
            String uri = "https://localhost:" + server.getPort() + "/tamino/mydb";
            System.setProperty(TPreference.INVOCATION_MODIFIER, "ssl");
            try {
                TConnectionFactory.getInstance().newConnection(uri);
                fail("connected without a trust store");
            } catch (TServerNotAvailableException expected) {
                Throwable cause = expected;
                // Searches the cause chain for the SSL properties exception.
                while (cause != null && !(cause instanceof TSSLPropertiesException))
                    cause = cause.getCause();
                assertTrue(cause.getMessage(), cause.getMessage().startsWith("TAJCME0111"));
            }
            // With a trust store that contains the server's certificate, the same URI must now
            // connect.
            System.setProperty("javax.net.ssl.trustStore", new File(dir.getRoot(), "trust.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            TConnection connection = TConnectionFactory.getInstance().newConnection(uri);
            TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TDOMObjectModel.getInstance());
            TXMLObject note = TXMLObject.newInstance(TDOMObjectModel.getInstance());
            note.readFrom(new StringReader("<Note>over TLS</Note>"));
            accessor.insert(note);
            // The insert and query round trip shows that requests actually travel over the TLS
            // connection.
            assertTrue(accessor.query(TQuery.newInstance("Note")).hasFirstXMLObject());
            connection.close();
            // a later connection uses its own trust store, not the one of an earlier connection
            keytool("-genkeypair", "-alias", "other", "-keyalg", "RSA", "-dname", "CN=other", "-validity", "1",
                "-keystore", "other.p12", "-storepass", "secret", "-keypass", "secret");
            // other.p12 contains only its own unrelated key pair, not the server's certificate, so
            // a handshake that consults it must be refused.
            System.setProperty("javax.net.ssl.trustStore", new File(dir.getRoot(), "other.p12").getPath());
            try {
                TConnectionFactory.getInstance().newConnection(uri);
                fail("connected through the trust store of an earlier connection");
            } catch (TServerNotAvailableException expected) {
            }
        } finally {
            server.stop();
        }
    }
}
