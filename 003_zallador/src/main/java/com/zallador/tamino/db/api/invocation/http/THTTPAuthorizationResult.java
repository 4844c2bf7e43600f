package com.zallador.tamino.db.api.invocation.http;

import com.zallador.cst.util.security.SecurityToken;

import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * THTTPAuthorizationResult.
 * Result-holder for authorization details.
 *
 */
class THTTPAuthorizationResult
{
    /**
     * Constructor for SSO Token only
     * @param aConnection the current connection
     * @param aToken the SSO token
     * @param aScheme the current scheme
     */
    public THTTPAuthorizationResult
    (URLConnection     aConnection
    ,SecurityToken     aToken
    ,String            aScheme
    )
    {
        // Only the token is set. User id, password and domain stay "", so this result describes an
        // SSO request.
        connection = aConnection; 
        scheme     = aScheme;
        token      = aToken;
    }

    
    /**
     * Constructor.
     * 
     * @param aConnection the current connection
     * @param aDomain the domain of the current user id
     * @param aUserId the current user's id
     * @param aPassword the user's password
     * @param aScheme the current scheme
     */
    public THTTPAuthorizationResult
    (URLConnection aConnection
    ,String aDomain
    ,String aUserId
    ,String aPassword
    ,String aScheme
    )
    {
        // Values are stored as given; unlike THTTPAuthorizationStatus, null is not turned into "".
        connection = aConnection; 
        userId     = aUserId;
        password   = aPassword;
        scheme     = aScheme;
        domain     = aDomain;
    }
    
    /**
     * Constructor.
     * @param aConnection the current connection
     * @param aUserId the current user's id
     * @param aPassword the user's password
     * @param aScheme the current scheme
     */
    public THTTPAuthorizationResult
    (URLConnection aConnection
    ,String aUserId
    ,String aPassword
    ,String aScheme
    )
    {
        // Domain keeps its default "", so getDomain never reports a domain for results built here.
        connection = aConnection; 
        userId = aUserId;
        password = aPassword;
        scheme = aScheme;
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
     * Return the user id.
     * @return the user id.
     */
    final public String getUserId()
    {
        return userId;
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
     * Return the password.
     * @return the password.
     */
    final public String getPassword()
    {
        return password;
    }
    
   
    /**
     * Return the SSO token.
     * @return the token used for SSO authentication
     */
    final public SecurityToken getSecurityToken()
    {
        return token;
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
        // A missing or empty header counts as success. Reading a header makes the connection fetch
        // the response, so all request headers must be set before this is called.
        String theAuthenticationHeader = getAuthenticationHeader();
        return (null == theAuthenticationHeader) || (0 == theAuthenticationHeader.length());
    }
    
    /**
     * Return the "WWW-Authenticate" header.
     * @return returns the "WWW-Authenticate" header or "" if it was not set.
     * While the content of the "WWW-Authenticate" header is scheme specific, the
     * content of the header actually uses following format: <scheme> <specific data>.
     * Example WWW-Authenticate: Basic realm="xxx".
     */
    public String getAuthenticationHeader()
    {
        // Only a non-empty header is cached. While the header is absent, every call asks the
        // connection again.
        if (0 == authenticationHeader.length())
        {
            authenticationHeader = connection.getHeaderField("WWW-Authenticate"); 
        }
        // A missing header is returned as "", never null.
        authenticationHeader = (null == authenticationHeader) ? "" : authenticationHeader;
        return authenticationHeader;
    }
    
    /**
     * Return the authentication scheme.
     * @return the authentication scheme or "" if not set.
     */
    public String getAuthenticationScheme()
    {
        // The scheme is the text before the first space, e.g. 'Basic realm="xxx"' gives "Basic".
        // An absent header gives "" and is looked up again on the next call.
        if (0 == authenticationScheme.length())
        {
            String theAuthenticationHeader = getAuthenticationHeader();
            if (0 != theAuthenticationHeader.length())
            {
                StringTokenizer theScheme = new StringTokenizer(theAuthenticationHeader, " ");
                authenticationScheme = theScheme.nextToken();
            }
            else
            {
                authenticationScheme = "";
            }
        }
        return authenticationScheme;
    }
    
    /**
     * The SSO token
     */
    private SecurityToken token = null;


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
