package com.zallador.tamino.db.api.invocation;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.cst.util.security.SecurityToken;
import com.zallador.tamino.db.api.common.TPreference;
import com.zallador.tamino.db.api.common.TSSLProperties;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.message.TResourceId;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A factory to provide separate instances of {@link TInvocation} objects.
 * Each instance can be used to invoke Tamino commands.
 * To retrieve an individual instance of a {@link TInvocation} object use
 * {@link #newInvocation(com.zallador.tamino.db.api.common.TUri)}
 *
 */
public class TInvocationFactory {
  
  
  /**
   * The registry is built per factory instance. Through the shared singleton, all callers use one
   * registry.
   */
  protected TInvocationFactory () {
     invocationHandlerRegistry = new TInvocationHandlerRegistry ();
  }

  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }. 
   * @param ticket An access ticket that is instantly been passed to the means of http authentication.
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */
  public TInvocation newInvocation (TUri connectUri, SecurityToken ticket) throws TInvocationException {
    // The handler class is chosen by URI scheme plus the modifier from the global preferences.
    // That class must declare a public (TUri, SecurityToken) constructor, otherwise TAJIVE0303 is
    // raised.
    Class clazz = null;
    clazz = getInvocationClass (connectUri, TPreference.getInstance().getInvocationModifier());
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class, SecurityToken.class}, new Object[]{connectUri, ticket});
    initialize (invocation);
    return invocation;
  }

  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }.  
   * @param ticket An access ticket that is instantly been passed to the means of http authentication.
   * @param props A set of parameters that key the request for the https protocol.
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */
  public TInvocation newInvocation (TUri connectUri, SecurityToken ticket, TSSLProperties props) throws TInvocationException {
    Class clazz = null;
    // SSL overloads always use the "ssl" modifier, whatever the preferences say. Only "https" is
    // registered with it, so any other scheme fails with TAJIVE0307.
    clazz = getInvocationClass (connectUri, SSL_MODIFIER);
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class, SecurityToken.class, TSSLProperties.class}, new Object[]{connectUri, ticket, props});
    initialize (invocation);
    return invocation;
  }
  
  
  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }.  
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */
  public TInvocation newInvocation (TUri connectUri) throws TInvocationException {
    Class clazz = null;
    clazz = getInvocationClass (connectUri, TPreference.getInstance().getInvocationModifier());
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class}, new Object[]{connectUri});
    initialize (invocation);
    return invocation;
  }

  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }.  
   * @param dbUser The user name to use during HTTP authentication.
   * @param dbPwd The user password to use during HTTP authentication.
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */ 
  public TInvocation newInvocation (TUri connectUri, String dbUser, String dbPwd) throws TInvocationException {
    Class clazz = null;
    clazz = getInvocationClass (connectUri, TPreference.getInstance().getInvocationModifier());
    // Constructor lookup is by exact parameter types, so the handler class needs a public (TUri,
    // String, String) constructor.
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class, String.class, String.class}, new Object[]{connectUri, dbUser, dbPwd});
    initialize (invocation);
    return invocation;
  }

  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }. 
   * @param dbUser The user name to use during HTTP authentication.
   * @param dbPwd The user password to use during HTTP authentication.
   * @param props The parameters to set up the SSL protocol handler.
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */ 
  public TInvocation newInvocation (TUri connectUri, String dbUser, String dbPwd, TSSLProperties props) throws TInvocationException {
    Class clazz = null;
    clazz = getInvocationClass (connectUri, SSL_MODIFIER);
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class, String.class, String.class, TSSLProperties.class}, new Object[]{connectUri, dbUser, dbPwd, props});
    initialize (invocation);
    return invocation;
  }
  
  
  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }.
   * @param dbRealm The name of the DBMS realm containing the resource to access, can be zero length string if no DBMS realm is to be accessed.
   * @param dbUser The user name to use during HTTP authentication.
   * @param dbPwd The user password to use during HTTP authentication.
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */
  public TInvocation newInvocation (TUri connectUri, String dbRealm, String dbUser, String dbPwd) throws TInvocationException {
    Class clazz = null;
    clazz = getInvocationClass (connectUri, TPreference.getInstance().getInvocationModifier());
    // dbRealm is handed to the handler constructor unchanged. The matching (TUri, String, String,
    // String) signature must exist on the chosen class.
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class, String.class, String.class, String.class}, new Object[]{connectUri, dbRealm, dbUser, dbPwd});
    initialize (invocation);
    return invocation;
  }

  /**
   * Creates a new {@link TInvocation} instance according to the specified {@link TUri}.
   * The created {@link TInvocation} is already connected to a Tamino server.
   * @param connectUri The connection information used to create the right {@link TInvocation}
   * and the resource specified within Tamino. It is recommended to manually close a created
   * {@link TInvocation} instance using {@link TInvocation#close() }.
   * @param dbRealm The name of the DBMS realm containing the resource to access, can be zero length string if no DBMS realm is to be accessed.
   * @param dbUser The user name to use during HTTP authentication.
   * @param dbPwd The user password to use during HTTP authentication.
   * @param props The parameters to set up the SSL protocol handler.
   * @return A {@link TInvocation} that is connect to a Tamino server.
   * @throws TInvocationException
   */  
  public TInvocation newInvocation (TUri connectUri, String dbRealm, String dbUser, String dbPwd, TSSLProperties props) throws TInvocationException {
    Class clazz = null;
    clazz = getInvocationClass (connectUri, SSL_MODIFIER);
    TAbstractInvocation invocation = newInvocation (clazz, new Class[]{TUri.class, String.class, String.class, String.class, TSSLProperties.class}, new Object[]{connectUri, dbRealm, dbUser,dbPwd, props});
    initialize (invocation);
    return invocation;
  }
  
  /**
   * Created lazily under the class lock, so concurrent first calls get the same instance. A locale
   * set on it applies to every invocation created afterwards.
   */
  public static synchronized TInvocationFactory getInstance () {
    if (singleton == null) {
      singleton = new TInvocationFactory ();
    }  
    return singleton;
  }
  
  /**
   * Creates the handler reflectively with the given signature. A TInvocationException thrown by
   * the handler constructor is rethrown unchanged so its own message survives; any other failure
   * is wrapped.
   */
  private TAbstractInvocation newInvocation (Class clazz, Class[] paramTypes, Object args[]) throws TInvocationException {
    try {
      Constructor constructor = clazz.getConstructor (paramTypes);
      return (TAbstractInvocation) constructor.newInstance (args);
    } catch (NoSuchMethodException nSMExc) {
      throw new TInvocationException (new TInvocationMessages().createTResourceId (locale, "TAJIVE0303"), nSMExc, locale);
    } catch (InvocationTargetException exc) {
      // This is the exception thrown inside the constructor itself, not the reflective wrapper.
      Throwable th = exc.getTargetException ();
      if (th instanceof TInvocationException) {
        throw (TInvocationException) th;
      } else {
        throw new TInvocationException ("TAJIVE0304", th, locale);
      }
    } catch (IllegalAccessException iAExc) {
      throw new TInvocationException ("TAJIVE0305", iAExc, locale);
    } catch (java.lang.InstantiationException iEXc) {
      throw new TInvocationException ("TAJIVE0306", iEXc, locale);
    }
    
  }


  /**
   * Lookup needs an exact scheme and modifier match, with no fallback to the empty modifier. For
   * example, ("wsl", "ssl") has no entry and raises TAJIVE0307 with the scheme as {0}. A
   * registered class that cannot be loaded also ends here as null.
   */
  private Class getInvocationClass (TUri connectUri, String modifier) throws TInvocationException {
    Class clazz = invocationHandlerRegistry.get (connectUri.getScheme(), modifier);
    if (clazz == null) {
      TResourceId resId = new TInvocationMessages().createTResourceId (locale, "TAJIVE0307");
      resId.setParams (new Object[]{connectUri.getScheme()});
      throw new TInvocationException (resId, locale);
    }
    return clazz;
  }
  
  /**
   * Runs after construction, so every invocation gets its own handler objects.
   */
  private void initialize (TAbstractInvocation invObj) throws TInvocationException {
    addRetryHandlers (invObj);
  }
  
  private void addRetryHandlers (TAbstractInvocation invObj) {
    // New handlers are made per invocation because the timeout handler keeps per-session state.
    // When the preference is off, no handlers are added.
    if (TPreference.getInstance().useRetryHandler()) {
      TInvocationRetryOnConnectionTimeoutHandler sot = new TInvocationRetryOnConnectionTimeoutHandler ();
      sot.setLocale (locale);
      TInvocationRetryOnNoConnectionHandler snc = new TInvocationRetryOnNoConnectionHandler ();
      snc.setLocale (locale);
      invObj.addRetryHandler (sot);
      invObj.addRetryHandler (snc);
      
    }
    // else empty list
  }
  

  /**
   * Only invocations and handlers created after this call pick up the new locale.
   */
  public synchronized void setLocale (Locale l) {
    locale = l;
  }

  
  /**
   * Manages the registered invocation handler classes.
   * This class (by design) is able to register more than one invocation handler class
   * for the same protocol but different modifiers.
   *
   */
  private static class TInvocationHandlerRegistry {

    /**
     * Several entries may share a protocol when their modifiers differ. Plain "https" maps to the
     * HTTP class, and only the "ssl" modifier selects the HTTPS class.
     */
    public TInvocationHandlerRegistry () {
      add ("http",  "",         "com.zallador.tamino.db.api.invocation.http.THTTPInvocation");
      add ("https", "",         "com.zallador.tamino.db.api.invocation.http.THTTPInvocation");
      add ("https", SSL_MODIFIER, "com.zallador.tamino.db.api.invocation.http.THTTPSInvocation");
      add ("wsl",   "",         "com.zallador.tamino.db.api.invocation.wsl.TWSLInvocation");
      add ("http",  "HTTPClient", "com.zallador.tamino.db.api.invocation.HTTPClient.THTTPInvocation");
      add ("http",  "Apache",   "com.zallador.tamino.db.api.invocation.apache.THTTPInvocation");
      add ("mock",  "",         "com.zallador.tamino.db.api.invocation.mock.TMockInvocation");
    }

    /**
     * The specifier is stored as both key and value, so a probe without a class name can retrieve
     * the stored entry. Re-adding the same protocol and modifier replaces the class name that
     * lookups see.
     */
    public void add (String prt, String mdf, String hndlrClass) {
      TInvocationSpecifier spec = new TInvocationSpecifier (prt, mdf, hndlrClass);                           
      invocationHandlerMap.put (spec, spec);
    }

    public Class get (String prt, String mdf) {
      // The probe has an empty class name. equals ignores the class name, so the probe still
      // matches the stored entry.
      TInvocationSpecifier spec = invocationHandlerMap.get (new TInvocationSpecifier (prt, mdf));
      return (spec==null) ? null : spec.getHandlerClass(); 
    }

    // key-value map <invocation specifier, invocation specifier>
    private Map<TInvocationSpecifier, TInvocationSpecifier> invocationHandlerMap = new HashMap<TInvocationSpecifier, TInvocationSpecifier>();
  }
  
  /**
   * Identity is protocol plus modifier only. The class name and the loaded class take no part in
   * equals or hashCode.
   */
  private static class TInvocationSpecifier {
    /**
     * 
     * @param prt protocol, case sensitive!
     * @param mdf modifier, can be empty string; null is treated as empty string
     * @param className the name of the implementation class
     */
    public TInvocationSpecifier (String prt, String mdf, String className) {
      // Nulls are mapped to "" so equals and hashCode never see a null field; null and ""
      // modifiers are therefore the same key.
      protocol = (prt == null) ? "" : prt;
      modifier = (mdf == null) ? "" : mdf;
      this.className = (className == null) ? "" : className;
    }

    public TInvocationSpecifier (String prt, String mdf) {
      this (prt, mdf, "");
    }
    
    public Class getHandlerClass () {
      // The class is loaded on first use and then cached. A failed load leaves null, so every
      // later lookup tries again and logs again.
      if (clazz == null) {
        try {
          clazz = Class.forName (className);
        } catch (Exception exc) {
          clazz = null;
          if (logger.isLoggable (Level.SEVERE)) {
            logger.severe ("TInvocationFactory can not find " + className + " because of " + exc.getMessage());
          }
        }  
      }
      return clazz;
    }

    @Override
    public int hashCode () {
      // Only the protocol is hashed, so all modifiers of one protocol share a hash. This stays
      // consistent with equals, since equal specifiers always have equal protocols.
      return protocol.hashCode();  // a wrong hash code, doesn't help to sort different modifiers in
    }

    @Override
    public boolean equals (Object other) {
      if (other instanceof TInvocationSpecifier) {
        TInvocationSpecifier otherSpec = (TInvocationSpecifier) other;
        return protocol.equals(otherSpec.protocol) && modifier.equals(otherSpec.modifier);
      } else {
        return false;
      }
    }

    private String protocol = "";
    private String modifier = "";
    private String className = "";
    private Class clazz = null;
  }
  
  private static TInvocationFactory singleton = null;
  
  private TInvocationHandlerRegistry invocationHandlerRegistry = null;
  
  /**
   * Default locale at the time the factory is created; change it with setLocale.
   */
  private Locale locale = Locale.getDefault();
  
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger (LOG_NAME, "$Revision: 1.17 $");
  /**
   * Modifier used by every overload that takes TSSLProperties.
   */
  private final static String SSL_MODIFIER = "ssl";
  
}
