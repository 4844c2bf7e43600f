import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.response.TServerEcho;
import com.zallador.tamino.db.api.response.TServerTime;

import stubs.server.StandInServer;

/**
 * The system accessor as a caller uses it, with the built jar on the class path: failsafe runs it
 * after the jar is made, and it stands outside the library's packages, so the client's API version
 * comes from the jar's manifest.
 */
public class SystemAccessorIT {

    @Test
    public void diagnosticsAndVersions() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            TConnection connection = TConnectionFactory.getInstance()
                .newConnection("http://localhost:" + server.getPort() + "/tamino/mydb");
            TSystemAccessor system = connection.newSystemAccessor();
            assertTrue(system.isServerAlive());
            assertEquals("4.4.1.1", system.getServerVersion());
            assertEquals("4.4.1.1 API 1.1", system.getFullServerVersion());
            assertEquals("1.1", system.getServerAPIVersion());
            TServerEcho echo = system.getServerEcho();
            assertEquals("GET", echo.getRequestMethod());
            assertEquals("127.0.0.1", echo.getClientsIPAddress());
            assertEquals("utf-8", echo.getAcceptCharset());
            assertEquals("anonymous", echo.getAuthenticatedUserID());
            TServerTime time = system.getServerTime();
            assertTrue(time.getUserTime(), time.getUserTime().matches("\\d+ ms"));
            assertTrue(time.getKernelTime(), time.getKernelTime().matches("\\d+ ms"));
            connection.close();
            // a surefire run picked by -Dtest loads the library from target/classes, without the manifest
            assumeTrue(TSystemAccessor.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar"));
            assertEquals("4.4.1.12", system.getAPIVersion());
        } finally {
            server.stop();
        }
    }
}
