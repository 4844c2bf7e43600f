package com.zallador.tamino.db.api.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an input stream with some additional header
 * information. Such an object holds the headers and
 * the result which are returned from the server. To retrieve the result from the object the native
 * <code>InputStream</code> object can be used by calling {@link #isGiven()} first.
 */
public class TInputStream extends FilterInputStream {

    /**
     * Creates the input stream with the header stream command.
     * @param inStream - an input stream from the server side that can be directely processed.
     * @param hdrInfo - the header part from the response.
     */
    public TInputStream (InputStream inStream, TStreamHeader hdrInfo) {
        // Keeps its own reference to the wrapped stream so that isGiven() can tell the two
        // constructors apart.
        super(inStream);
        inputStream_  = inStream;
        header_ = hdrInfo;
        failureException_ = null;
    }

    /**
     * Creates the input stream with the given exception command. This
     * constructor is used by the Tamino API to transport some error
     * information on the client side without generating an exception.
     * Calling the {@link #isGiven()} operation returns false, because
     * no input stream is available to get the reason for the failure.
     *
     * @param exception the exception to provide the reason for the
     * encountered failure which prevents from providing
     * an input stream.
     */
    public TInputStream (Exception exception, TStreamHeader hdrInfo) {
        // No stream is wrapped here, so callers check isGiven() before reading and use
        // getFailureException() instead.
        super(null);
        inputStream_  = null;
        header_ = hdrInfo;
        failureException_ = exception;
    }

    /** Closes the wrapped stream, if one is given. */
    public void close () throws IOException {
        if (in != null)
            super.close ();
    }

    /** Returns the header of the response. */
    public TStreamHeader getHeader() {
        return header_;
    }

    /** Returns the failure exception or null if no failure occured.  */
    public Exception getFailureException() {
        return failureException_;
    }

    /** Returns whether an input stream is available. */
    public boolean isGiven() {
        // Depends only on the stream, not on the exception: a null stream passed to the first
        // constructor also gives false.
        return inputStream_ != null;
    }

    /**
     * Independent of isGiven(): the failure constructor given a null exception gives false here
     * too.
     */
    public boolean hasFailureException() {
        return failureException_ != null;
    }

    //
    // private properties

    /** Holds the header of the response. */
    private TStreamHeader header_ = null;

    /** Represents the body of the received response. */
    private InputStream inputStream_ = null;

    /** Holds the failure exception if some occured. */
    private Exception failureException_ = null;
}
