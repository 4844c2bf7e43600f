package com.zallador.tamino.db.api.connection;

import com.zallador.tamino.db.api.common.TDatabase;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.invocation.TInvocationFactory;

import java.net.MalformedURLException;

/**
 * Connection Factory creates <i>Connections</i>.
 */
public class TConnectionFactory
{
    /**
     * Empty protected constructor.
     * To instantiate an object of class <i>TConnectionFactory</i> use the
     * factory method <i>getInstance</i>.
     */
    protected TConnectionFactory()
    {
    }

    /**
     * Returns the instance of this class.
     * <p/>
     * @return the instance of this class.
     * <p/>
     */
    public static TConnectionFactory getInstance()
    {
        // Every call returns the same instance, which is created eagerly when the class is loaded.
        return singleton;
    }

    /**
     * Returns a new instance of <i>com.zallador.tamino.db.api.connection.TConnection</i>
     * intitialised with given serverURI.
     * <p/>
     * @param	databaseUri		The connection is established using this URI.
     * @return a new instance of <i>TConnection</i> that was initialised with the 
     *			<i>databaseUri</i>.
     * @throws	TServerNotAvailableException	
     * Thrown if the connection to the database with specified URI cannot be established.
     */
    public TConnection newConnection(String databaseUri)
        throws TServerNotAvailableException
    {
        try
        {
            // Both checked failures, from building the invocation and from a malformed URI, become
            // TServerNotAvailableException with message TAJCNE0201 and the original as cause.
            return new TConnectionImpl(
                TInvocationFactory.getInstance().newInvocation(
                    new TDatabase(databaseUri)));
        }
        catch (TInvocationException ex)
        {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201,
                ex);
        }
        catch (MalformedURLException ex)
        {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201,
                ex);
        }
    }

    /**
     * Returns a new instance of 
     * <i>com.zallador.tamino.db.api.connection.TConnection</i> intitialised 
     * with given serverURI, user id and password.
     * If <code>userId</code> contains the domain separator, the part before
     * the separator is used as domain and the rest as user id.
     * <p/>
     * @param	databaseUri		The connection is established using this URI.
     * @param	userId			User id for this connection.
     * @param	password		Password for this connection.
     * @return	a new instance of <i>TConnection</i> that was initialised with 
     *			<i>databaseUri</i>, <i>userId</i> and <i>password</i>.
     * @throws	TServerNotAvailableException	
     * Thrown if the connection to the database with specified URI cannot be established.
     */
    public TConnection newConnection(
        String databaseUri,
        String userId,
        String password)
        throws TServerNotAvailableException
    {
        try
        {
            // A user id containing the separator is split and passed to the four-argument
            // overload. With a separator of "/", "dom/usr" yields domain "dom" and user "usr". A
            // null user id takes the plain path below.
            if (isDomainSpecified(userId))
            {
                return newConnection(
                    databaseUri,
                    getDomain(userId),
                    getUserId(userId),
                    password);
            }
            else
            {
                // No domain was found, so the user id is passed to the invocation unchanged.
                return new TConnectionImpl(
                    TInvocationFactory.getInstance().newInvocation(
                        new TDatabase(databaseUri),
                        userId,
                        password));
            }
        }
        catch (TInvocationException ex)
        {
            // Failures from either branch, including the recursive domain call, are wrapped the
            // same way with TAJCNE0201.
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201,
                ex);
        }
        catch (MalformedURLException ex)
        {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201,
                ex);
        }
    }

    /**
     * Returns a new instance of 
     * <i>com.zallador.tamino.db.api.connection.TConnection</i> intitialised 
     * with given serverURI, domain, user id and password.
     * <p/>
     * @param	databaseUri		The connection is established using this URI.
     * @param	domain			The domain name for this connection.
     * @param	userId			User id for this connection.
     * @param	password		Password for this connection.
     * @return	a new instance of <i>TConnection</i> that was initialised with
     *			<i>databaseUri</i>, <i>domain</i>, <i>userId</i>
     * 			and <i>password</i>.
     * @throws	TServerNotAvailableException	
     * Thrown if the connection to the database with specified URI cannot be established.
     */
    public TConnection newConnection(
        String databaseUri,
        String domain,
        String userId,
        String password)
        throws TServerNotAvailableException
    {
        try
        {
            return new TConnectionImpl(
                TInvocationFactory.getInstance().newInvocation(
                    new TDatabase(databaseUri),
                    domain,
                    userId,
                    password));
        }
        catch (TInvocationException ex)
        {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201,
                ex);
        }
        catch (MalformedURLException ex)
        {
            throw new TServerNotAvailableException(
                TConnectionMessages.TAJCNE0201,
                ex);
        }
    }

    /**
     * Checks, if domain is specified in user id.
     * @param	userIdDomain	User id (plus domain).
     * @return	<i>true</i> if domainname is specified in <i>userIdDomain</i>
     * 			<i>false</i> otherwise.
     */
    private boolean isDomainSpecified(String userIdDomain)
    {
        if (userIdDomain == null)
            return false;
        // Null counts as having no domain, so callers never split a null user id.
        return userIdDomain.indexOf(userIdDomainSeparator) != -1;
    }

    /**
     * Extracts the user id from given user id (which may contain the domain).
     * @param	userIdDomain	User id (plus domain).
     * @return	user name without domain name.
     */
    private String getUserId(String userIdDomain)
    {
        // Splitting happens at the first separator only. With "/", "a/b/c" gives user id "b/c". A
        // trailing separator gives an empty user id.
        return userIdDomain.substring(
            userIdDomain.indexOf(userIdDomainSeparator) + 1,
            userIdDomain.length());
    }

    /**
     * Extracts the domain name from given user id (which must contain the 
     * domain).
     * @param	userIdDomain	User id (plus domain).
     * @return	the domain name from the user name.
     */
    private String getDomain(String userIdDomain)
    {
        // This requires that the separator is present; otherwise indexOf returns -1 and substring
        // throws. A leading separator gives an empty domain. It is only called after
        // isDomainSpecified returned true.
        return userIdDomain.substring(
            0,
            userIdDomain.indexOf(userIdDomainSeparator));
    }

    /**
     * A reference to the instance of this class.
     */
    private static TConnectionFactory singleton = new TConnectionFactory();

    /**
     * The separator which divides the domain and the user id.
     */
    private String userIdDomainSeparator =
        TPreference.getInstance().getUserIdDomainSeparator();
}
