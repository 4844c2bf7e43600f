package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.common.TAccessFailureException;
import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.invocation.TInvocation;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.TInvocationFactory;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.namespace.TInoNamespace;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Factory for <font face="Courier New">Connection</font> objects.
 * <p>To receive a connection you may specify an instance of {@link TDatabase} or an uri:
 * <code><pre>
 * TConnectionFactory cf = TConnectionFactory.getInstance();
 * TConnection connection = cf.newConnection( "http://myserver/tamino/mydb" );
 * </pre></code>
 * or an uri, username and password:
 * <code><pre>
 * TConnectionFactory cf = TConnectionFactory.getInstance();
 * TConnection connection = cf.newConnection( "http://myserver/tamino/mydb", "myUser", "myPassword" );
 * </pre></code>
 * or an uri, domain, username and password:
 * <code><pre>
 * TConnectionFactory cf = TConnectionFactory.getInstance();
 * TConnection connection = cf.newConnection( "http://myserver/tamino/mydb", "myDomain", "myUser", "myPassword" );
 * </pre></code>
 * <em>Note:</em> The URI to be used is the URI pointing to the target Tamino database, with or without a trailing parameter "?"
 * (is the Tamino logical URI is "http://myserver/tamino/mydb", then the URI pointing to the target database may be "http://myserver/tamino/mydb" or "http://myserver/tamino/mydb?").
 */
public class TConnectionFactory {
    /**
     * Created once when the class loads; every getInstance call returns this same object.
     */
    private static TConnectionFactory singleton =
            new TConnectionFactory();
    private String userIdDomainSeparator;

    /**
     * Creates a <font face="Courier New">ConnectionFactory</font>
     * object.
     */
    protected TConnectionFactory() {
        // Read once at construction, so changing the separator preference later has no effect on
        // this factory.
        userIdDomainSeparator =
                TPreference.getInstance().getUserIdDomainSeparator();
    }

    /**
     * Returns the unique instance of this ConnectionFactory.
     * <p>The value of the preference <code>CheckServerAvailability</code>
     * is set to true.
     */
    public static TConnectionFactory getInstance() {
        // Runs on every call, so it overrides any earlier setting of false.
        TPreference.getInstance().setCheckServerAvailability(true);
        return singleton;
    }

    /**
     * Creates a new <font face="Courier New">Connection</font> object.
     *
     */
    public TConnection newConnection( String uri )
        throws TServerNotAvailableException {

        // A malformed URI and an invocation failure both surface as TServerNotAvailableException
        // with the same message.
        try {
            return
                    new TConnectionImpl(
                        TInvocationFactory.getInstance().newInvocation(
                            new TUri(uri)));
        } catch (TInvocationException ie) {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201, ie);
        } catch ( MalformedURLException me ) {
            throw new TServerNotAvailableException(
                                    TConnectionMessages.TAJCNE0201, me);
        }
    }

    /**
     * Creates a new <font face="Courier New">Connection</font> object.
     *
     */
    public TConnection newConnection( String uri, String userid, String password )
        throws TServerNotAvailableException {

        try {
            // Only the first separator counts. With a separator of "/", "dom/usr" becomes domain
            // "dom" and user "usr". A null userid has no domain and is passed on as null.
            if ( isDomainSpecified( userid ) ) {
                return newConnection (
                    uri,
                    getDomain( userid ),
                    getUserId( userid ),
                    password );
            } else {
                return
                    new TConnectionImpl(
                        TInvocationFactory.getInstance().newInvocation(
                            new TUri( uri ),
                            userid, password)
                    );
            }
        } catch (TInvocationException ie) {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201, ie);
        } catch ( MalformedURLException me ) {
            throw new TServerNotAvailableException(
                                    TConnectionMessages.TAJCNE0201, me);
        }
    }

    /**
     * Creates a new <font face="Courier New">Connection</font> object.
     *
     */
    public TConnection newConnection( String uri,
            String domain, String userid, String password )
        throws TServerNotAvailableException {

        try {
            return
                new TConnectionImpl(
                    TInvocationFactory.getInstance().newInvocation(
                        new TUri( uri ),
                        domain,
                        userid,
                        password)
                );
        } catch ( TInvocationException ie ) {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201, ie);
        } catch ( MalformedURLException me ) {
            throw new TServerNotAvailableException(
                                    TConnectionMessages.TAJCNE0201, me);
        }
    }

    /**
     * Creates a new <font face="Courier New">Connection</font> object.
     *
     */
    public TConnection newConnection( TDatabase db )
        throws TServerNotAvailableException {
        return newConnection( db.getUri() );
    }

    /**
     * Creates a new <font face="Courier New">Connection</font> object.
     *
     */
    public TConnection newConnection( TDatabase db, String user, String pass )
        throws TServerNotAvailableException {
        return newConnection( db.getUri(), user, pass );
    }

    /**
     * Creates a new <font face="Courier New">Connection</font> object.
     *
     */
    public TConnection newConnection(
        TDatabase db,
        String domain,
        String user,
        String pass )
        throws TServerNotAvailableException {

        return newConnection( db.getUri(), domain, user, pass );
    }

    /**
     * Returns a set containing all databases available on host
     */
	public Set getDatabases( String serverUrl ) throws TServerNotAvailableException {
        // No domain and no credentials are sent as empty strings, not nulls.
        return getDatabases( serverUrl, "", "", "" );
    }

    /**
     * Returns a set containing all databases available on host
     */
	public Set getDatabases( String serverUrl, String user, String pass ) throws TServerNotAvailableException {
        return getDatabases( serverUrl, "", user, pass );
    }

    /**
     * Returns a set containing all databases available on host
     */
	public Set getDatabases( String serverUrl, String domain, String user, String pass ) throws TServerNotAvailableException {
		TInvocation invocation;
        try {
            // The database list is fetched from the server URL with "/list=databases" appended,
            // not from a database URI.
            invocation = TInvocationFactory.getInstance().newInvocation(
                                                new TUri( serverUrl + "/list=databases" ),
                                                domain, user, pass );
        } catch (TInvocationException ie) {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201, ie);
        } catch (MalformedURLException me) {
            throw new TServerNotAvailableException(
                                    TConnectionMessages.TAJCNE0201, me);
        }
        // This invocation belongs to no connection, so it gets its own coordinator before invoke
        // is called.
        invocation.setTransactionModeCoordinator(
				    new TTransactionModeCoordinator( null ) );

        TInputStream is = null;
        // A plain RETRIEVE with the value "?".
        TCommandStatement statement = new TCommandStatement( TCommand.RETRIEVE, new TCommandValue( "?" ) );
        try {
            is = invocation.invoke( statement );
        } catch ( TInvocationException ie ) {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201, ie );
        }
        // The response stream is closed once it has been parsed.
        try {
            return getDatabases( serverUrl, new InputSource( is ) );
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch ( IOException ioe ) {
                    // nothing more to do with this stream
                }
            }
        }
    }

    /**
     * The response must carry at least one message element. Without one, returnValue stays null
     * and the check below throws, and that exception is wrapped like any other.
     */
    Set getDatabases( String serverUrl, InputSource inputSource ) throws TServerNotAvailableException {
		Set dbs = new HashSet();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
            // the server response needs no external entities or DTDs
            dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            dbf.setExpandEntityReferences( false );
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse( inputSource );
            String uri = TInoNamespace.getInstance().getUri();
            Element el = doc.getDocumentElement();

            // Each message overwrites returnValue, code and messageText, so only the last message
            // decides success or failure.
            NodeList messages = el.getElementsByTagNameNS( uri, TInoNamespace.MESSAGE.getName() );
            String returnValue = null;
            String messageLine = null;
            String code = null;
            String messageText = null;
            for ( int i = 0; i < messages.getLength(); i++ ) {
                Element node = (Element)messages.item(i);
                returnValue = node.getAttributeNS( uri, TInoNamespace.RETURN_VALUE.getName() );
                NodeList lineNodes =
                    node.getElementsByTagNameNS( uri, TInoNamespace.MESSAGE_LINE.getName() );
                if ( lineNodes.getLength() > 0 ) {
                    // Only the last message line is kept. A line with no child node counts as an
                    // empty string.
                    for ( int j = 0; j < lineNodes.getLength(); j++ ) {
                        Element ln = (Element)lineNodes.item( j );
                        messageLine =
                            ( ln.getFirstChild() != null ) ?
                            ((Element)lineNodes.item( j ) ).getFirstChild().getNodeValue() : "";
                    }
                }
                NodeList textNodes =
                    node.getElementsByTagNameNS( uri, TInoNamespace.MESSAGE_TEXT.getName() );
                Node tn = textNodes.item(0);
                // The first message text element is taken as is. If it has no child node, the call
                // fails and the failure is wrapped below.
                if ( tn != null ) {
                    code = ((Element)tn).getAttributeNS( uri, TInoNamespace.CODE.getName() );
                    messageText = tn.getFirstChild().getNodeValue();
                }
            }

            // A return value of "0" means success. Any other value throws TAccessFailureException
            // with the last message's code, text and line.
            if ( !returnValue.equals( "0" ) )
                throw new TAccessFailureException( returnValue,
                code,
                messageText,
                messageLine );

            NodeList databases =
                el.getElementsByTagNameNS(uri, TInoNamespace.DATABASE.getName() );
            for ( int i = 0; i < databases.getLength(); i++ ) {
                Element e = (Element)databases.item(i);
                // Database elements with no child node are skipped.
                String dbName =
                    ( e.getFirstChild() != null ) ?
                        ((Element)databases.item( i ) ).getFirstChild().getNodeValue() : null;
                if ( dbName != null )
                    dbs.add( new TDatabase( serverUrl, dbName ) );
            }

        } catch ( Exception e ) {
            // Every failure in this method ends up as TServerNotAvailableException, including the
            // TAccessFailureException thrown above and parser errors.
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201, e );
        }

		return dbs;
	}

    /**
     * Returns true if the userid (username) contains a domain specification
     */
    private boolean isDomainSpecified( String userid ) {
        // A null userid never carries a domain.
        if ( userid == null )
            return false;
        else
            return ( userid.indexOf(
                        userIdDomainSeparator ) != -1 );
    }

    /**
     * The user part starts exactly one character after the start of the first separator and runs
     * to the end.
     */
    private String getUserId( String userid ) {
        return userid.substring(
            userid.indexOf( userIdDomainSeparator ) + 1,
            userid.length() );
    }

    /**
     * The domain is everything before the first separator. The caller has already checked that one
     * is present.
     */
    private String getDomain( String userid ) {
        return userid.substring(
            0,
            userid.indexOf(
                userIdDomainSeparator ) );
    }
}
