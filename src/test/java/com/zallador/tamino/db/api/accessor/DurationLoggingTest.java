package com.zallador.tamino.db.api.accessor;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;

import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.jdom.TJDOMObjectModel;
import com.zallador.tamino.db.tools.loader.LoaderCommandLineTest;

import stubs.server.StandInServer;

/**
 * Duration logging as a caller turns it on: the preferences, read once when the library is first
 * used, so the caller runs in a JVM of its own (main below).
 */
public class DurationLoggingTest {

    static final String PATTERN = "%OPERATION%: total %TOTAL_OPERATION_DURATION% ms, communication %TOTAL_COMMUNICATION_DURATION% ms,"
        + " server %TAMINO_SERVER_DURATION% ms, parser %XML_PARSE_DURATION% ms";

    @Test
    public void aQueryThroughAnXMLObjectAccessorLogsItsTimesInTheConfiguredPattern() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            String out = LoaderCommandLineTest.runJava(0, DurationLoggingTest.class.getName(),
                "http://localhost:" + server.getPort() + "/tamino/mydb");
            assertTrue(out, out.matches(
                "(?s).* INFO com\\.zallador\\.tamino\\.db\\.api\\.logging .*query: total \\d+ ms, communication \\d+ ms, server \\d+ ms, parser \\d+ ms\\R$"));
        } finally {
            server.stop();
        }
    }

    /** The caller: duration logging and log4j to the console, then an insert and a query through an XML object accessor. */
    public static void main(String[] args) throws Exception {
        TPreference.getInstance().setDurationLogging("true");
        TPreference.getInstance().setDurationLoggingLevel("INFO");
        TPreference.getInstance().setDurationLoggingPattern(PATTERN);
        BasicConfigurator.configure();
        TConnection connection = TConnectionFactory.getInstance().newConnection(args[0]);
        TXMLObjectAccessor accessor = connection.newXMLObjectAccessor(TAccessLocation.newInstance("ino:etc"), TJDOMObjectModel.getInstance());
        TXMLObject note = TXMLObject.newInstance(TJDOMObjectModel.getInstance());
        note.readFrom(new StringReader("<Note>timed</Note>"));
        accessor.insert(note);
        accessor.query(TQuery.newInstance("Note")).getFirstXMLObject();
        connection.close();
    }
}
