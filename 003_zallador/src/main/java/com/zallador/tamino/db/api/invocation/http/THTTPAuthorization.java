package com.zallador.tamino.db.api.invocation.http;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.cst.util.security.SecurityToken;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.invocation.TBase64EncodingStrategy;
import com.zallador.tamino.db.api.invocation.TEncodingStrategy;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * THTTPAuthorization
 * Perform a HTTP-Authorization.
 *
 */
public class THTTPAuthorization
{
    /**
     * Constructor.
     */
    public THTTPAuthorization()
    {
        // Each instance starts with only Basic mapped. Digest has a constant but no strategy, so
        // it is unsupported until one is registered.
        encodingStrategyMap.put(BASIC_SCHEME, TBase64EncodingStrategy.getInstance());
    }
    
    /**
     * Return the shared instance.
     * @return the instance.
     */
    static synchronized public THTTPAuthorization getInstance()
    {
        // Created lazily under the class lock. The constructor is public, so other instances can
        // exist, each with its own strategy map; a registration on one does not affect the others.
        if (null == singleton)
        {
            singleton = new THTTPAuthorization();
        }
        return singleton;
    }
    
    /**
     * Perform the client side authorization of an user using the BASIC scheme.
     * @param aRequestConnection the connection to be used.
     * @param aUserId the user to be authorized.
     * @param aPassword the password of the user.
     * @return the result of the authorization.
     */
    public THTTPAuthorizationResult authorize
    (URLConnection aRequestConnection, 
     String aUserId,
     String aPassword
    )
    {
        // An empty domain means no domain prefix is put in front of the user id.
        return authorize(BASIC_SCHEME, aRequestConnection, "", aUserId, aPassword);
    }
    
    /**
     * Perform the client side authorization of an user using the BASIC scheme.
     * @param aRequestConnection the connection to be used.
     * @param aDomain the domain of the user.
     * @param aUserId the user to be authorized.
     * @param aPassword the password of the user.
     * @return the result of the authorization.
     */
    public THTTPAuthorizationResult authorize
    (URLConnection aRequestConnection, 
     String aDomain,
     String aUserId,
     String aPassword
    )
    {
        return authorize(BASIC_SCHEME, aRequestConnection, aDomain, aUserId, aPassword);
    }
    
    /**
     * Perform the client side authorization of an user using the given scheme.
     * @param aScheme the authorization scheme to be used.
     * @param aRequestConnection the connection to be used.
     * @param aUserId the user to be authorized.
     * @param aPassword the password of the user.
     * @return the result of the authorization.
     */
    public THTTPAuthorizationResult authorize
    (String aScheme,
     URLConnection aRequestConnection, 
     String aUserId,
     String aPassword
    )
    {
        return authorize(aScheme, aRequestConnection, "", aUserId, aPassword);
    }

    /**
     * checks if user,password and/or domain are set.
     * If no login data is provided, no 'Authorization' header will be set.
     * 
     * @param aDomain
     * @param aUserId
     * @param aPassword
     * @return true if a 'Authorization' header should be created
     */
    private boolean requiresAuthorization(String aDomain, String aUserId, String aPassword)
    {
        // Any one non-empty value is enough to send the header. All three must be non-null, since
        // length() is called on each.
        return aUserId.length() > 0 || aPassword.length() > 0 || aDomain.length() > 0;
    }
    
    /**
     * Perform the client side authorization of an user.
     * @param aScheme the authorization scheme to be used.
     * @param aRequestConnection the connection to be used.
     * @param aDomain the domain of the user.
     * @param aUserId the user to be authorized.
     * @param aPassword the password of the user.
     * @return the result of the authorization.
     */
    public THTTPAuthorizationResult authorize
    (String aScheme,
     URLConnection aRequestConnection, 
     String aDomain,
     String aUserId,
     String aPassword
    )
    {
        // An unsupported scheme fails here, before any header is set on the connection.
        Precondition.check
        (supportsScheme(aScheme),
         "Authorization with requested scheme " + aScheme + " not supported!"
        );
        TEncodingStrategy encodingStrategy = encodingStrategyMap.containsKey(aScheme)
            ? encodingStrategyMap.get(aScheme)
            : encodingStrategyMap.get(aScheme.toUpperCase());
        if (requiresAuthorization(aDomain, aUserId, aPassword))
        {
            // first insert the domain name into the user id 
            String authorizationData;
            // With a domain, the encoded text is domain + separator + user id + ":" + password.
            // Without one, user u and password p encode the string "u:p". The header value is the
            // scheme, a space, then the encoded text.
            if (!"".equals(aDomain))
            {
                authorizationData = aScheme + " " 
                    + encodingStrategy.encode(aDomain + TPreference.getInstance().getUserIdDomainSeparator() + aUserId + ":" + aPassword);
            }
            else
            {
               authorizationData = aScheme + " " 
                    + encodingStrategy.encode(aUserId + ":" + aPassword);
            }
        
            // The password goes only into Authorization. The user id is also sent unencoded in the
            // two headers below.
            aRequestConnection.setRequestProperty("Authorization", authorizationData);
            
            // Additionally set the Tamino specific user headers.
        
            aRequestConnection.setRequestProperty("User"
                                                   ,aUserId
                                                   ); 
            aRequestConnection.setRequestProperty("X-INO-Authentication"
                                                   ,aUserId
                                                   ); 
            
            if (logger.isLoggable (Level.INFO))
            {
                logger.info("Authorization performed");
            }
        }
        // A result is returned even when no header was set; it carries the arguments exactly as
        // passed.
        return new THTTPAuthorizationResult
        (
         aRequestConnection
         ,aDomain
        ,aUserId 
        ,aPassword
        ,aScheme
        );
    }


    
    /**
     * Perform the client side authorization of an user.
     * @param aScheme the authorization scheme to be used.
     * @param aRequestConnection the connection to be used.
     * @param aSecurityToken the SecurityToken
     * @return the result of the authorization.
     */
    public THTTPAuthorizationResult authorize
    (String             aScheme,
     URLConnection      aRequestConnection, 
     SecurityToken      aSecurityToken
    )
    {
        // The scheme is checked but not used to encode anything. Only the SSO token header is set
        // here, and no Authorization header.
        Precondition.check
        (supportsScheme(aScheme),
         "Authorization with requested scheme " + aScheme + " not supported!"
        );

        
        // The token travels in its own header as the Base64 form produced by the token itself.
        aRequestConnection.setRequestProperty("X-INO-SSO-Token", aSecurityToken.toBase64());
        
        if (logger.isLoggable (Level.INFO))
        {
            logger.info("Authorization performed");
        }

        return new THTTPAuthorizationResult
        (
         aRequestConnection
        ,aSecurityToken 
        ,aScheme
        );
    }


    /**
     * Check if the supplied authorization scheme is supported.
     * @param aScheme the scheme to check.
     * @return true if the supplied scheme is supported, false otherwise.
     */
    public boolean supportsScheme(String aScheme)
    {
        // An exact, case-sensitive match is tried first, then the upper-case form. For example,
        // "basic" becomes "BASIC", which does not equal the registered "Basic", so it is
        // unsupported. aScheme must be non-null.
        for
        (Iterator<String> iter = encodingStrategyMap.keySet().iterator();
         iter.hasNext();
        )
        {
            String theKey = iter.next();
            if (aScheme.equals(theKey))
            {
                return true;
            }
        }
        return (null != encodingStrategyMap.get(aScheme.toUpperCase()));
    }
    
    /**
     * Register an encoding strategy to handle a specific authorization scheme. An
     * existing scheme will be overwritten with the supplied action.
     * @param aScheme the scheme which should be handled.
     * @param anEncodingStrategy the strategy to be registered.
     */
    public void registerEncodingStrategy(String aScheme, TEncodingStrategy anEncodingStrategy)
    {
        // Keys are case-sensitive, and a later registration for the same key replaces the earlier
        // one.
        encodingStrategyMap.put(aScheme, anEncodingStrategy);
    }
    

    /**
     * This class supports a set of different schemes. Each scheme is handeled via a dedicated encoding stategy.
     */
    private HashMap<String, TEncodingStrategy> encodingStrategyMap = new HashMap<>();

    /**
     * The BASIC authorization scheme.
     */
    public static final String BASIC_SCHEME = "Basic";

    /**
     * The DIGEST authorization scheme.
     */
    public static final String DIGEST_SCHEME = "Digest";

    
    /**
     * singleton instance.
     */
    private static THTTPAuthorization singleton = null;

    /**
     * The instrumentation logger.
     */
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.16 $");
}
