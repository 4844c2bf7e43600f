/*
 * Checks the rule the access failure verifier keeps for server responses: a message whose return
 * value is "0" lets the call pass, and any other return value raises the command's own exception,
 * which carries the server's return value, code and message text. Responses come from literal XML
 * through ResponseBuilderTest.build. The second test reaches each verify method by reflection, so
 * one loop covers all seven commands.
 */
package com.zallador.tamino.db.api.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

import com.zallador.tamino.db.api.response.ResponseBuilderTest;
import com.zallador.tamino.db.api.response.TResponse;

/** The return value check: "0" passes, any other return value raises the call's exception. */
public class AccessFailureVerifierTest {

    /**
     * Declares the ino prefix that every literal response below uses, so the response elements and
     * attributes are read in the response namespace.
     */
    static final String INO = "xmlns:ino=\"http://namespaces.zallador.com/tamino/response2\"";

    @Test
    public void returnValueZeroPassesOthersRaise() throws Exception {
        TAccessFailureVerifier verifier = TAccessFailureVerifier.getInstance();
        // Has no assertion: a single message with return value "0" must return normally, and any
        // exception thrown here fails the test.
        verifier.verifyQueryResponse(ResponseBuilderTest.build("<ino:response " + INO
            + "><ino:message ino:returnvalue=\"0\"><ino:messageline>done</ino:messageline></ino:message></ino:response>"));
        // A non-zero return value, 8306, with its own code and text, which the delete check must
        // hand over unchanged in the exception.
        String refused = "<ino:response " + INO + "><ino:message ino:returnvalue=\"8306\">"
            + "<ino:messagetext ino:code=\"INOXYE8306\">no such document</ino:messagetext></ino:message></ino:response>";
        try {
            verifier.verifyDeleteResponse(ResponseBuilderTest.build(refused));
            fail("return value 8306 passed");
        } catch (TDeleteException e) {
            assertEquals("8306", e.getAccessFailureMessage().getReturnValue());
            assertEquals("INOXYE8306", e.getAccessFailureMessage().getCode());
            assertEquals("no such document", e.getAccessFailureMessage().getMessageText());
        }
    }

    /** Each command's check raises that command's exception; after a "0" the second message decides. */
    @Test
    public void eachCommandRaisesItsOwnException() throws Exception {
        // The first message reports "0" and the second reports 7730, so a check that stopped at
        // the first "0" would pass and make the loop fail.
        TResponse refused = ResponseBuilderTest.build("<ino:response " + INO + "><ino:message ino:returnvalue=\"0\">"
            + "<ino:messageline>processing</ino:messageline></ino:message><ino:message ino:returnvalue=\"7730\">"
            + "<ino:messagetext ino:code=\"INOXDE7730\">not well-formed</ino:messagetext></ino:message></ino:response>");
        String[] commands = { "Insert", "Update", "Delete", "Query", "XQuery", "Define", "Undefine" };
        for (int i = 0; i < commands.length; i++) {
            try {
                // Builds the method name from the command, so "Delete" gives verifyDeleteResponse;
                // a command without such a method throws NoSuchMethodException and fails the test.
                TAccessFailureVerifier.class.getMethod("verify" + commands[i] + "Response", TResponse.class)
                    .invoke(TAccessFailureVerifier.getInstance(), refused);
                fail(commands[i] + " passed");
            } catch (InvocationTargetException e) {
                assertEquals("T" + commands[i] + "Exception", e.getCause().getClass().getSimpleName());
                // The cast expects every command's exception to be a TAccessorException.
                assertEquals("7730", ((TAccessorException) e.getCause()).getAccessFailureMessage().getReturnValue());
            }
        }
    }
}
