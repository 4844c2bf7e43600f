package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TAbstractInvocation;
import com.zallador.tamino.db.api.invocation.TAuthorizationException;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.http.THTTPCommunicationException;
import com.zallador.tamino.db.api.invocation.http.THTTPInvocationMessages;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Server invocation using the WSL module.
 */
public class TWSLInvocation extends TAbstractInvocation
{
    private WSL wsl = null;
    private TWSLInvocationRequestWriter invocationRequestWriter = null;

    private static final String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME,
                                                            "$Revision: 1.7 $");

    // cached class object used for the condition flags below
    static Class invocationClass;

    // PRECONDITION AND POSTCONDITION FLAGS
    private final static boolean PRE_CHECK =
        Precondition.isEnabled(invocationClass = (invocationClass != null
                                                  ? invocationClass
                                                  : classForName(
        "com.zallador.tamino.db.api.invocation.wsl.TWSLInvocation")));

    /**
     * Reuses the class object that PRE_CHECK's initializer cached in invocationClass, so the class
     * lookup runs only once.
     */
    private final static boolean POST_CHECK =
        Postcondition.isEnabled(invocationClass = (invocationClass != null
                                                   ? invocationClass
                                                   : classForName(
        "com.zallador.tamino.db.api.invocation.wsl.TWSLInvocation")));

    /**
     * Instantiates a new <code>TWSLInvocation</code> object.
     *
     * @param database
     *        database to operate on
     * @param collection
     *        collection to operate on
     * @param userId
     *        user need to access database
     * @param password
     *        password corresponding to <code>userId</code>
     */
    public TWSLInvocation(TDatabase database,
                          String collection,
                          String userId,
                          String password) throws TInvocationException
    {
        // Every instance owns its own WSL helper and request writer, so requests on different
        // invocations never share request fields.
        super(database, collection, userId, password);
        wsl = new WSL();
        invocationRequestWriter = new TWSLInvocationRequestWriter();

        // begin() runs the shared native startup at most once and then initializes this helper; it
        // has to run before any submit() below.
        wsl.begin();

        // Credentials go on the helper once, here, and stay set for every later request; the
        // per-request clearing in doInvoke and doGetInvoke leaves them alone.
        wsl.setUserId(userId);
        wsl.setPassword(password);

        if (logger.isLoggable(Level.INFO))
            logger.info("TWSLInvocation called with 4 arguments");
    }

    /**
     * Instantiates a new <code>TWSLInvocation</code> object to access
     * a <code>TDatabase</code> instance.
     *
     * @param database
     *        database to operate on
     * @param userId
     *        user need to access database
     * @param password
     *        password corresponding to <code>userId</code>
     */
    public TWSLInvocation(TDatabase database,
                          String userId,
                          String password) throws TInvocationException
    {
        // An empty collection name makes getURL address the database root, for example
        // ".../mydb/".
        this(database, "", userId, password);
        if (logger.isLoggable(Level.INFO))
            logger.info("TWSLInvocation called with 3 argument");
    }

    /**
     * Instantiates a new <code>TWSLInvocation</code> object to access
     * a <code>TDatabase</code> instance.
     *
     * @param database
     *        database to operate on
     */
    public TWSLInvocation(TDatabase database)
        throws TInvocationException
    {
        // Empty user and password match the WSL field defaults, so this form sends no real
        // credentials.
        this(database, "", "", "");
        if (logger.isLoggable(Level.INFO))
            logger.info("TWSLInvocation called with 1 argument");
    }

    /**
     * Closes this invocation.
     *
     * @throws TInvocationException if the invocation failed
     */
    protected void doClose()
        throws TInvocationException

    {
        /// PRECONDITION: NONE

        wsl.end();

        if (logger.isLoggable(Level.INFO))
            logger.info("doClose() called");
    }


    /**
     * Invokes a command on the current database.
     *
     * @param statement
     *        command statement to invoke
     * @param collectionNameVariable
     *        collection to operate on
     * @param doctypeVariable
     *        document type to operate on
     * @param IDVariable
     *        document to operate on
     * @param XQLtype
     *        passed on to the GET invocation
     * @return stream containing the response
     * @throws TInvocationException if communication failed
     */
    public TInputStream doInvoke( TCommandStatement statement,
                                  String collectionNameVariable,
                                  String doctypeVariable,
                                  String IDVariable,
                                  boolean XQLtype )
        throws TInvocationException
    {
        /// PRECONDITION: the given <code>statement</code> must not be
        /// <code>null</code>
        /// POSTCONDITION: none
        if (logger.isLoggable(Level.INFO))
            logger.info("- doInvoke called: " + statement);   // WSL SPECIFIC

        // DIAGNOSE and RETRIEVE leave here for the GET path before the checks below run;
        // doGetInvoke does its own closed check.
        if (workaroundIsRequiredFor(statement.getCommand()))
            return doGetInvoke(statement,
                               collectionNameVariable,
                               doctypeVariable,
                               IDVariable,
                               XQLtype);
        // otherwise standard implementation is okay

        Precondition.check((statement != null &&
                            !statement.toString().equals("")), 
                            "No TCommandStatement instance given!");

        Precondition.check(!isClosed(), "Connection with Tamino is closed. Commands cannot be invoked on Tamino anymore!");

        try {
            String URIPath = getURL(getDatabase(), collectionNameVariable,
                                    doctypeVariable, IDVariable);

            if (logger.isLoggable(Level.INFO))
                logger.info("Invoke for url: " + URIPath);

            if (logger.isLoggable(Level.INFO))
                logger.info("On collection: " +
                             collectionNameVariable + " doctype: " +
                             doctypeVariable + " docname: " + IDVariable);

            if (logger.isLoggable(Level.INFO))
                logger.info("Command Statement: " + statement.toString());

            /* Perform the HTTP invocation */
            InputStream responseStream = null;

            // The order matters: set the URI, let the writer fill in the rest of the request, then
            // submit.
            wsl.setUri(URIPath);
            try {
                invocationRequestWriter.setConnection(wsl);
                invocationRequestWriter.write(statement);
                int responseCode = wsl.submit();
            } finally {
                // nun werden alle Eigenschaften geloescht, um sie fuer weitere
                // Requests frei zu geben
                wsl.setUri(null);
                // Request fields are reset after each submit so the next request on this shared helper
                // starts clean. The response is read afterwards through native property calls, not
                // through these fields.
                wsl.setRequestMethod(null);
                wsl.setAcceptCharset(null);
                wsl.setContentType(null);
                wsl.setBody(null, 0);
            }

            /* Build response header from connection header attributes */
            TInputStream result = getInputStream(wsl);

            // The collection and doctype are added to the header here because the status and
            // properties read in getInputStream do not carry them.
            TStreamHeader header = result.getHeader();
            header.put("X-API-Collection", collectionNameVariable);
            header.put("X-API-Doctype", doctypeVariable);

            if (logger.isLoggable(Level.INFO))
                logger.info("Stream Header: " + header);

            return result;
        }
        catch (TAuthorizationException tae) {
            // This catch must stay ahead of the general one so authorization failures reach the
            // caller unwrapped. Every other exception becomes a TCommunicationException.
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("TAuthorizationException thrown");
            throw tae;
        }

        catch (Exception e) {
            throw new TCommunicationException(e);
        }
    }

    /** Retrieves a <I>HTTP</I> stream. */
    private TInputStream doGetInvoke( TCommandStatement statement,
                                      String collectionNameVariable,
                                      String doctypeVariable,
                                      String IDVariable,
                                      boolean XQLtype) throws TInvocationException
    {
        /// PRECONDITION: alive
        Precondition.check(!isClosed(), "Connection with Tamino is closed. Commands cannot be invoked on Tamino anymore!");

        if (logger.isLoggable(Level.INFO))
            logger.info("- doGetInvoke called: " + statement);

        try {
            String URIPath = getURL(getDatabase(), collectionNameVariable,
                                    doctypeVariable, IDVariable);

            if (logger.isLoggable(Level.INFO))
                logger.info("Invoke for url: " + URIPath);

            /* Perform the HTTP invocation */
            InputStream responseStream = null;

            // The command text goes out as the query string of a GET rather than as a request
            // body.
            try {
                wsl.setRequestMethod("GET");
                if (statement != null)
                    wsl.setQueryString(statement.toString());
                wsl.setUri(URIPath);
                wsl.setAcceptCharset(TPreference.getInstance().getEncoding());
                // The x-ino marker is sent only outside auto-commit mode. It is cleared right after
                // submit so later requests do not carry it.
                if (getTransactionModeCoordinator() != null && !getTransactionModeCoordinator().usesAutoCommitMode()) {
                    wsl.setXIno("x-ino");
                }
                wsl.submit();
            } finally {
                wsl.setXIno(null);
                // nun werden alle Eigenschaften geloescht, um sie fuer weitere
                // Requests frei zu geben
                wsl.setRequestMethod(null);
                // Cleared only when it was set above, which keeps the set and clear pairs symmetric.
                if (statement != null)
                    wsl.setQueryString(null);
                wsl.setUri(null);
                wsl.setAcceptCharset(null);
            }

            /* Build response header from connection header attributes */
            TInputStream result = getInputStream(wsl);

            TStreamHeader header = result.getHeader();
            header.put("X-API-Collection", collectionNameVariable);
            header.put("X-API-Doctype", doctypeVariable);

            if (logger.isLoggable(Level.INFO))
                logger.info(header.toString());

            if (logger.isLoggable(Level.INFO))
                logger.info("Stream Header: " + header);

            return result;
        }

        catch (TInvocationException cae) {
            // Any TInvocationException thrown inside the try, including the authorization failure
            // from getInputStream, passes through unchanged. Anything else is wrapped.
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("TInvocationException thrown");
            throw cae;
        }

        catch (Exception e) {
            throw new TCommunicationException(e);
        }
    }

    /**
     * Extract a result from an open stream.
     *
     * @param wsl
     *        to get result from
     * @return result stream; on a not found status it carries the failure
     * @throws TCommunicationException the communication failed in a way that
     *                                 this message stream is now corrupted
     * @throws TAuthorizationException the user wasn't authorized to perform
     * that operation
     */
    private TInputStream getInputStream(WSL wsl)
        throws TCommunicationException, TAuthorizationException
    {
        // let's see what errors occured
        int responseCode = wsl.getNumProperty("status_code");
        String msg = null; // protokolliert jetzt nichts
        TStreamHeader responseHeader = new TStreamHeader();   // No header returned by WSL
        TInputStream result;
        InputStream bis = null;

        // Not found does not throw. It returns a stream that carries the failure, so the caller
        // decides what to do with it.
        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            if (logger.isLoggable(Level.WARNING))
                logger.warning("File not found while retrieving!");
            msg = null;
            return new TInputStream(new THTTPCommunicationException(responseCode, msg),
                    responseHeader);
        }

        else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (logger.isLoggable(Level.WARNING))
                logger.warning("Authorization failed. Invalid userId and password!");
            msg = null;
            // A 401 always throws; the caller never gets a stream for it.
            throw new TAuthorizationException(THTTPInvocationMessages.TAJHTE0405);
        }

        else if(responseCode != HttpURLConnection.HTTP_OK &&
           (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED)) {
            // Any other status except 200 throws. Only HTTP_OK reaches the code that reads the
            // body.
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("TCommunicationException thrown");
            msg = null;
            throw new TCommunicationException(
              "HTTP failure.",
            new THTTPCommunicationException(responseCode, msg)); 
        }

        /* Create an appropriate input stream for a good response */
        int contentLength = wsl.getNumProperty("response_length");
        if (logger.isLoggable(Level.INFO))
            logger.info("GetContentLength()=" + contentLength);

        InputStream responseStream = null;

        // WSL does not provide the output stream without limiting the number of 
        // Bytes to return via ContentLength.

        if (contentLength == -1 || contentLength > 0) {
            // The native response buffer is wrapped with the reported length, or whole when the
            // length is unknown, because WSL offers no stream of its own.
            byte[] response = wsl.getResponse();
            bis = new ByteArrayInputStream(response, 0,
                    contentLength == -1 ? response.length : contentLength);
            responseStream = bis;
        } else { // Give back an empty stream
            // A length of 0, or any negative length other than -1, produces an empty stream.
            bis = new ByteArrayInputStream(new byte[0]);
            responseStream = bis;
        }

        // The header holds the number as reported, for example "0" when the stream is empty.
        responseHeader.put("Content-Length", new Integer(contentLength).toString());
        String responseEncoding = wsl.getTextProperty("response_encoding");

        // With response_type "text/xml" and encoding "UTF-8" this gives "text/xml; charset=UTF-8".
        // With no encoding, the bare type is used.
        if (responseEncoding != null && responseEncoding.length() > 0)
            responseHeader.put("Content-Type", wsl.getTextProperty("response_type") +
                    "; charset=" + wsl.getTextProperty("response_encoding"));
        else // ohne encoding
            responseHeader.put("Content-Type", wsl.getTextProperty("response_type"));
        String xinoVersion = wsl.getTextProperty("x-ino-version");
        if (xinoVersion != null)
            responseHeader.put("X-INO-Version", xinoVersion);
        // Session key and id are numeric properties; zero or negative values count as absent and
        // are left out of the header.
        Integer sessionkey = new Integer(wsl.getNumProperty("x-ino-sessionkey"));
        if (sessionkey.intValue() > 0)
            responseHeader.put("X-INO-Sessionkey", sessionkey.toString());
        Integer sessionid = new Integer(wsl.getNumProperty("x-ino-sessionid"));
        if (sessionid.intValue() > 0)
            responseHeader.put("X-INO-Sessionid", sessionid.toString());
        // An empty or null last-modified value adds no header.
        String lastModified = wsl.getTextProperty("last-modified");
        if (lastModified != null && lastModified.length() > 0)
            responseHeader.put("X-API-LastModified", lastModified);

        result = new TInputStream(responseStream, responseHeader);
        return result;
    }

// Tamino URL is made up from collection name, document type and document ID
    private String getURL(TDatabase tdb, String Collection, String Type,
                          String ID)
    {
        /* Create an URL representing the underlying Tamino DB */
        String URIPath = null;
        int positionProtocolSuffix = tdb.getDatabaseURI().indexOf(":", 0);

        if (positionProtocolSuffix >= 0)
            URIPath = tdb.getDatabaseURI().substring(positionProtocolSuffix+2); // ignore prefix
        //                                                                       // for WSL Version

        /* All the document objects */
        if (Collection == null || Collection.equals(""))
            URIPath += "/";
        /* A specific collection made out of the database */
        else if (Type == null || Type.equals(""))
            URIPath += "/" + Collection + "/";
        /* A specific document type out of the collection */
        else if (ID == null || ID.equals(""))
            URIPath += "/" + Collection + "/" + Type + "/";
        /* A specific document in document type */
        else
            URIPath += "/" + Collection + "/" + Type + "/" + ID;
        // Every level but a full document ends in "/". With collection "c", type "t" and no ID
        // this gives ".../mydb/c/t/".
        return URIPath;
    }


    private boolean workaroundIsRequiredFor(TCommand command)
    {
        // DIAGNOSE and RETRIEVE are sent as GET requests.
        return command == TCommand.DIAGNOSE ||
                          command == TCommand.RETRIEVE;
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // The checked ClassNotFoundException is turned into an Error so this can run inside
            // the static field initializers above.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
