package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.TInvocationFactory;

import java.net.MalformedURLException;

/**
 * This factory creates new {@link com.zallador.tamino.db.api.connection.TConnection Connections} to
 * Tamino Servers.
 * 
 * 
 */
public class TConnectionFactory {

    /**
     * Contains the only TConnectionFactory
     */
    private static TConnectionFactory singleton;
    
    static {
        // Built eagerly when the class loads, so the separator is taken from TPreference at that
        // moment. A later change to the preference or system property does not affect this
        // factory.
        singleton = new TConnectionFactory();        
    }

    /**
     * Constructor. This class is not intended to create objects from outside.
     * Therefore this constructor is protected.
     */
    protected TConnectionFactory() {
        // The separator comes from TPreference, where a system property overrides the default "/".
        userIdDomainSeparator = TPreference.getInstance().getUserIdDomainSeparator();
    }

    /**
     * Returns singleton instance of TConnectionFactory.
     * @return singleton instance of TConnectionFactory
     */
    public static TConnectionFactory getInstance() {
        return singleton;
    }
    
    private String userIdDomainSeparator = null;
    
    /**
     * Creates a new {@link TConnection Connection} to source identified by <code>serverUri</code>.
     * To create database connections you should use a database url.
     * e.g.:&nbsp;&nbsp;&nbsp;&nbsp;<code>http://localhost:8080/tamino/ino:adb</code><br>
     * @param serverUri specifies the Source to which the connection is established
     * @return new {@link TConnection TConnection} to Tamino Source
     * @throws TServerNotAvailableException if failed to connect to source specified by <code>serverUri</code>
     */
    public TConnection newConnection(String serverUri) throws TServerNotAvailableException {
        // A malformed URI and a failed invocation are both reported as
        // TServerNotAvailableException with the same message, with the original exception attached
        // as the cause.
        try {            
            TDatabase server = new TDatabase(serverUri);
            return new TConnectionImpl(TInvocationFactory.getInstance().newInvocation(server));
        } catch (TInvocationException ex) {
            throw new TServerNotAvailableException(TConnectionMessages.TAJCNE0201, ex);
        }  catch (MalformedURLException ex) {
            throw new TServerNotAvailableException(TConnectionMessages.TAJCNE0201, ex);    
        }
    }


    /**
     * Creates a new {@link TConnection Connection} to source identified by <code>serverUri</code> with userId and password.
     * To create database connections you should use a database url.
     * e.g.:&nbsp;&nbsp;&nbsp;&nbsp;<code>http://localhost:8080/tamino/ino:adb</code><br>
     * If the <code>userId</code> contains a domain separated from the user name with a fixed separator character (see TPreference) 
     * then the domain is used to connect with an user from this domain to the database.<br>
     * The separator character is defined in the {@link TPreference preferences} with the key
     * {@link TPreference#USERID_DOMAIN_SEPARATOR TPreference.USERID_DOMAIN_SEPARATOR}.
     * @param serverUri specifies the Source to which the connection is established
     * @param userId userId to login Source specified by <code>serverUri</code>
     * @param password password to login Source specified by <code>serverUri</code>
     * @return new {@link TConnection TConnection} to Tamino Source
     * @throws TServerNotAvailableException if failed to connect to source specified by <code>serverUri</code>
     */
    public TConnection newConnection(String serverUri, String userId, String password) throws TServerNotAvailableException {
        try {
            // A userId containing the separator is split and passed to the domain overload.
            // Otherwise the userId is passed on unchanged.
            if (isDomainSpecified(userId)) {
                String domain = getDomain(userId);
                String usr = getUserId(userId);
                return newConnection(serverUri,domain,usr,password);
            } else {
                TDatabase server = new TDatabase(serverUri);
                return new TConnectionImpl(TInvocationFactory.getInstance().newInvocation(server, userId, password));
            }
        } catch (TInvocationException ex) {
            throw new TServerNotAvailableException(TConnectionMessages.TAJCNE0201, ex);
        }  catch (MalformedURLException ex) {
            throw new TServerNotAvailableException(TConnectionMessages.TAJCNE0201, ex);    
        }
    }
    

    /**
     * Creates a new {@link TConnection Connection} to source identified by <code>serverUri</code> with domain,userId and password.
     * To create database connections you should use a database url.
     * e.g.:&nbsp;&nbsp;&nbsp;&nbsp;<code>http://localhost:8080/tamino/ino:adb</code><br>
     * @param serverUri specifies the Source to which the connection is established
     * @param domain to login source with user from this domain
     * @param userId userId to login Source specified by <code>serverUri</code>
     * @param password password to login Source specified by <code>serverUri</code>
     * @return new {@link TConnection TConnection} to Tamino Source
     * @throws TServerNotAvailableException if failed to connect to source specified by <code>serverUri</code>
     */
    public TConnection newConnection(String serverUri,String domain, String userId, String password) throws TServerNotAvailableException {
        try {
            TDatabase server = new TDatabase(serverUri);
            return new TConnectionImpl(TInvocationFactory.getInstance().newInvocation(server, domain,userId, password));
        } catch (TInvocationException ex) {
            throw new TServerNotAvailableException(TConnectionMessages.TAJCNE0201, ex);
        }  catch (MalformedURLException ex) {
            throw new TServerNotAvailableException(TConnectionMessages.TAJCNE0201, ex);    
        }     
    }
    
    /**
     * A null userId never carries a domain, so it goes to the plain login.
     */
    private boolean isDomainSpecified(String userId)  {
        if (userId == null) 
            return false;
        return (userId.indexOf(userIdDomainSeparator) != -1);
    }
 
    private String getUserId(String userId)  {
        // The user is the text after the first separator only: "dom/usr" gives "usr", and "a/b/c"
        // gives "b/c".
        return userId.substring(userId.indexOf(userIdDomainSeparator) + 1,userId.length());
    }
    
    private String getDomain(String userId)  {
        // The domain is the text before the first separator, e.g. "dom" from "dom/usr". A leading
        // separator, as in "/usr", gives an empty domain.
        return userId.substring(0,userId.indexOf(userIdDomainSeparator));
    }
}
