package com.zallador.tamino.db.api.invocation.http;

import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * THTTPAuthorizationStatus.
 * StatusHolder
 *
 */
class THTTPAuthorizationStatus
{
    /**
     * Constructor.
     * @param aConnection the current connection
     * @param aUserId the current user's id
     * @param aPassword the user's password
     * @param aScheme the current scheme
     */
    public THTTPAuthorizationStatus
    (URLConnection aConnection
    ,String aUserId
    ,String aPassword
    ,String aScheme
    )
    {
        // setConnection runs first; it also clears the cached header and scheme.
        setConnection(aConnection);
        setUserId(aUserId);
        setPassword(aPassword);
        setScheme(aScheme);
    }
    
    
   /**
     * Constructor.
     * @param aConnection the current connection
     * @param aDomain the current domain name
     * @param aUserId the current user's id
     * @param aPassword the user's password
     * @param aScheme the current scheme
     */
    public THTTPAuthorizationStatus
    (URLConnection aConnection
    ,String aDomain
    ,String aUserId
    ,String aPassword
    ,String aScheme
    )
    {
        setConnection(aConnection);
        setUserId(aUserId);
        setDomain(aDomain);
        setPassword(aPassword);
        setScheme(aScheme);
    }

    /**
     * Set the connection.
     * @param aConnection the connection to be used.
     */
    final public void setConnection(URLConnection aConnection)
    {
        // Changing the connection drops the cached header and scheme, so they are read again from
        // the new connection.
        connection                  = aConnection;
        authenticationHeader        = "";
        authenticationScheme        = "";
    }
    /**
     * Return the connection.
     * @return the connection.
     */
    final public URLConnection getConnection()
    {
        return connection;
    }
    /**
     * Set the user id.
     * @param aUserId the user id to be used.
     */
    final public void setUserId(String aUserId)
    {
        // Null is stored as "", so getUserId never returns null; the same holds for the other
        // setters.
        userId = aUserId != null ? aUserId : "";
    }
    /**
     * Return the user id.
     * @return the user id.
     */
    final public String getUserId()
    {
        return userId;
    }
    /**
     * Set the user id domain.
     * @param aDomain the domain to be used.
     */
    final public void setDomain(String aDomain)
    {
        domain = aDomain != null ? aDomain : "";
    }
    /**
     * Return the user id domain.
     * @return the domain.
     */
    final public String getDomain()
    {
        return domain;
    }
    
    /**
     * Set the password.
     * @param aPassword the password to be used.
     */
    final public void setPassword(String aPassword)
    {
        password = aPassword != null ? aPassword : "";
    }
    /**
     * Return the password.
     * @return the password.
     */
    final public String getPassword()
    {
        return password;
    }

    /**
     * Set the scheme.
     * @param aScheme the scheme to be used.
     */
    final public void setScheme(String aScheme)
    {
        scheme = aScheme != null ? aScheme : "";
    }
    /**
     * Return the scheme.
     * @return the scheme.
     */
    final public String getScheme()
    {
        return scheme;
    }
    
    /**
     * Determine if the HTTP authorization was successfull.
     * This is done by checking the "WWW-Authenticate" header.
     * @return true if no "WWW-Authenticate" header is set.
     */
    public boolean isSuccessfull()
    {
        String theAuthenticationHeader = getAuthenticationHeader();
        // Null here means the connection had no such header.
        return (null == theAuthenticationHeader) || (0 == theAuthenticationHeader.length());
    }
    
    /**
     * Return the "WWW-Authenticate" header.
     * @return returns the "WWW-Authenticate" header or null if it was not set.
     * While the content of the "WWW-Authenticate" header is scheme specific, the
     * content of the header actually uses following format: <scheme> <specific data>.
     * Example WWW-Authenticate: Basic realm="xxx".
     */
    public String getAuthenticationHeader()
    {
        // A non-empty header is cached. Otherwise the connection is asked again, and null is
        // returned when the header is absent, unlike THTTPAuthorizationResult, which returns "".
        return (authenticationHeader != null && authenticationHeader.length() != 0) 
                ? authenticationHeader
                : (authenticationHeader = connection.getHeaderField("WWW-Authenticate"));
    }
    
    /**
     * Return the authentication scheme.
     * @return the authentication scheme taken from the "WWW-Authenticate" header.
     */
    public String getAuthenticationScheme()
    {
        // Requires a non-empty header; call isSuccessfull first. The first token before a space is
        // cached, e.g. "Basic" from 'Basic realm="xxx"'.
        return authenticationScheme.length() != 0 
                ? authenticationScheme
                : (authenticationScheme = new StringTokenizer(getAuthenticationHeader(), " ").nextToken());
    }
    
    /**
     * The user id.
     */
    private String userId = "";
    
    /**
     * The password.
     */
    private String password = "";
    
    /**
     * The domain.
     */
    private String domain = "";
    
    /**
     * The scheme.
     */
    private String scheme = "";
    
    /**
     * The header holding the authentication information.
     */
    private String authenticationHeader = "";
    
    /**
     * The scheme in the header holding the authentication information.
     */
    private String authenticationScheme = "";
    
    /**
     * The connection used for authorization.
     */
    private URLConnection connection = null;
}
