/*
 * Checks the return value of a server response and turns a failure into an exception of the type
 * that matches the operation. Every verify method for insert, update, delete, query, XQuery,
 * define and undefine calls verify, which passes the return values "0" and "" and, for any other
 * value, builds a TAccessFailureException from the response's return value, message code, message
 * text and message line. The verify method then wraps that exception in its own type and throws
 * it. One shared instance is created lazily by getInstance.
 */
package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.response.TResponseHandle;

/**
 * Verifies server responses.
 * verifyInsertResponse(), verifyUpdateResponse(), verifyDeleteResponse(),
 * verifyQueryResponse(), verifyXQueryResonse(), verifyDefineResponse() and
 * verifyUndefineResponse() throw exceptions if the return value of the
 * appropriate response is neither "0" nor "".
 */
public class TAccessFailureVerifier {
    /**
     * Created on the first getInstance call and then reused by every caller.
     */
    private static TAccessFailureVerifier singleton = null;

    /**
     * Method to access the singleton of the class.
     */
    public static synchronized TAccessFailureVerifier getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (singleton == null) {
            singleton = new TAccessFailureVerifier();
        }

        return singleton;
    }

    public void verifyInsertResponse(TResponseHandle response) throws TInsertException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            // The failure details travel inside the wrapper exception, so callers catching
            // TInsertException can reach them.
            throw new TInsertException(accessFailureException);
        }
    }

    public void verifyUpdateResponse(TResponseHandle response) throws TUpdateException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            throw new TUpdateException(accessFailureException);
        }
    }

    public void verifyDeleteResponse(TResponseHandle response) throws TDeleteException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            throw new TDeleteException(accessFailureException);
        }
    }

    public void verifyQueryResponse(TResponseHandle response) throws TQueryException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            throw new TQueryException(accessFailureException);
        }
    }

    public void verifyXQueryResponse(TResponseHandle response) throws TXQueryException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            throw new TXQueryException(accessFailureException);
        }
    }

    public void verifyDefineResponse(TResponseHandle response) throws TDefineException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            throw new TDefineException(accessFailureException);
        }
    }

    public void verifyUndefineResponse(TResponseHandle response) throws TUndefineException {
        TAccessFailureException accessFailureException = verify(response);

        if (accessFailureException != null) {
            throw new TUndefineException(accessFailureException);
        }
    }

    protected TAccessFailureException verify(TResponseHandle response) {
        TAccessFailureException accessFailureException = null;
        // Both checks compare exact strings, so a value such as " 0" or "00" counts as a failure.
        String returnValue = response.getReturnValue();

        // E.g. a return value "0" yields null and nothing is thrown, while "7" yields an exception
        // that carries "7".
        if (!returnValue.equals("0") && !returnValue.equals("")) {
            accessFailureException = newAccessFailureException(response);
        }

        return accessFailureException;
    }

    /**
     * Reads the four response fields separately; the return value is read a second time rather
     * than passed in from verify.
     */
    private TAccessFailureException newAccessFailureException(TResponseHandle response) {
        String returnValue = response.getReturnValue();
        String messageCode = response.getMessageCode();
        String messageText = response.getMessageText();
        String messageLine = response.getMessageLine();

        return new TAccessFailureException(returnValue, messageCode, messageText, messageLine);
    }
}
