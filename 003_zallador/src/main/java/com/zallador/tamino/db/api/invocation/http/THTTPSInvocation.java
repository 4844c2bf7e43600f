package com.zallador.tamino.db.api.invocation.http;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.cst.util.security.SecurityToken;
import com.zallador.tamino.db.api.common.TSSLProperties;
import com.zallador.tamino.db.api.common.TSSLPropertiesException;
import com.zallador.tamino.db.api.common.TUri;
import com.zallador.tamino.db.api.invocation.TCommunicationException;
import com.zallador.tamino.db.api.invocation.TInvocationException;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP invocation over SSL, using the key and trust stores of the
 * given SSL properties.
 */
public class THTTPSInvocation extends THTTPInvocation
{
   /**
    * Constructs an instance of <code>THTTPSInvocation</code> for the communication
    * using the HTTPS protocol.
    * @param databaseUri     an object representing the database URI.
    * @param userId          the userId to access the database.
    * @param password        the password for the <CODE>userId</CODE>.
    * @param sslProperties   the SSL properties.
    */
   public THTTPSInvocation(TUri databaseUri, String userId, String password, TSSLProperties sslProperties)
      throws TInvocationException
   {
      super(databaseUri, userId, password);
      // A null sslProperties leaves the connection's default socket factory in place.
      this.sslProperties = sslProperties;
   }

   /**
    * Constructs an instance of <code>THTTPSInvocation</code> for the communication
    * using the HTTPS protocol.
    * @param databaseUri     an object representing the database URI.
    * @param domain          the domain name for ntlm auth.
    * @param userId          the userId to access the database.
    * @param password        the password for the <CODE>userId</CODE>.
    * @param sslProperties   the SSL properties.
    */
   public THTTPSInvocation(TUri databaseUri, String domain, String userId, String password, 
                           TSSLProperties sslProperties)
      throws TInvocationException
   {
      super(databaseUri, domain, userId, password);
      this.sslProperties = sslProperties;
   }

   /**
    * Constructs an instance of <code>THTTPSInvocation</code> for the communication
    * using the HTTPS protocol.
    * @param databaseUri     an object representing the database URI.
    * @param securityToken   the security token to access the database.
    * @param sslProperties   the SSL properties.
    */
   public THTTPSInvocation(TUri databaseUri, SecurityToken securityToken, TSSLProperties sslProperties)
      throws TInvocationException
   {
      super(databaseUri, securityToken);
      this.sslProperties = sslProperties;
   }

   /**
    * Constructs an instance of <code>THTTPSInvocation</code> for the communication
    * using the HTTPS protocol. This constructor does not set the SSL properties.
    * @param databaseUri     an object representing the database URI.
    * @param userId          the userId to access the database.
    * @param password        the password for the <CODE>userId</CODE>.
    */
   public THTTPSInvocation(TUri databaseUri, String userId, String password)
      throws TInvocationException
   {
      // Without SSL properties, setAuthentication keeps the default socket factory until
      // setSSLProperties is called.
      this(databaseUri, userId, password, null);
   }

   /**
    * Constructs an instance of <code>THTTPSInvocation</code> for the communication
    * using the HTTPS protocol, with the SSL properties taken from the system properties.
    * @param databaseUri     an object representing the database URI.
    */
   public THTTPSInvocation(TUri databaseUri)
      throws TInvocationException
   {
      this(databaseUri, "", "", sslPropertiesFromSystem());
   }

   private static TSSLProperties sslPropertiesFromSystem()
      throws TInvocationException
   {
      try {
         return new TSSLProperties();
      }
      catch (TSSLPropertiesException e) {
         throw new TInvocationException(e.getMessage(), e, Locale.getDefault());
      }
   }

   public void setSSLProperties(TSSLProperties sslProperties)
   {
      this.sslProperties = sslProperties;
   }

   protected HttpURLConnection getHttpURLConnection(String uriString)
      throws TCommunicationException
   {
      HttpURLConnection httpURLConnection =
         super.getHttpURLConnection(uriString);
      // The legacy com.sun.net.ssl connection class is replaced by a fresh connection from the
      // URL's current https handler; if that fails, the original is kept and only a warning is
      // logged.
      if (isOldImpl(httpURLConnection)) {
         try {
            URL url = new URL(uriString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
         }
         catch (Exception e) {
            logger.warning("setAuthentication(): HttpsURLConnectionOldImpl failed with: "+e);
         }
      }
      return httpURLConnection;
   }

   private boolean isOldImpl(HttpURLConnection conn)
   {
      String connName = conn.getClass().getName(); 
      return "com.sun.net.ssl.internal.www.protocol.https.HttpsURLConnectionOldImpl".
               equals(connName);
   }

   protected void setAuthentication(HttpURLConnection httpURLConnection)
      throws TInvocationException
   {
      // Non-HTTPS connections and instances without SSL properties keep the default socket
      // factory.
      if ((httpURLConnection instanceof HttpsURLConnection) &&
            (sslProperties != null))
      {
         HttpsURLConnection httpsURLConnection = (HttpsURLConnection)
            httpURLConnection;
         httpsURLConnection.setSSLSocketFactory(getSSLFactory());
      }

   }

   private SSLSocketFactory getSSLFactory()
         throws TInvocationException
   {
      if(logger.isLoggable(Level.INFO))
         logger.info("getSSLFactory()");

      // A cached factory is looked up by the sslProperties object, then host, port and thread.
      SSLSocketFactory sslSocketFactoryFromCache = getSSLSocketFactory();
      if(sslSocketFactoryFromCache != null)
         return sslSocketFactoryFromCache;

      try {
         // force the client to use TLS protocol
         SSLContext sc = SSLContext.getInstance("TLS");
         // With no key store this stays empty, so no client certificate is offered.
         KeyManager[] keyManagers = new KeyManager[0];
         KeyStore keyStore = sslProperties.getKeyStore();

         if (keyStore != null) {
            String alg = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmFact = KeyManagerFactory.getInstance(alg);
            // The key store password must be non-null whenever a key store is set.
            kmFact.init(keyStore, sslProperties.getKeyStorePw().toCharArray());
            keyManagers = kmFact.getKeyManagers();
         }
         KeyStore trustStore = sslProperties.getTrustStore();
         String alg = TrustManagerFactory.getDefaultAlgorithm();
         TrustManagerFactory tmFact = TrustManagerFactory.getInstance(alg);
         // A null trust store makes the factory fall back to the platform's default trust store.
         tmFact.init(trustStore);

         TrustManager[] trustManagers = tmFact.getTrustManagers();
         sc.init(keyManagers, trustManagers, new SecureRandom());
         SSLSocketFactory factory = sc.getSocketFactory();
         putSSLContext(factory);
         return factory;
      }
      catch (Exception e) { 
         // Any failure while building the factory, such as a wrong password or unknown algorithm,
         // is wrapped as a communication error.
         throw new TCommunicationException(SSLSocketFactory.class.getName()+".getSSLFactory()", 
                 e, this.getLocale());
      }
   }

   private SSLSocketFactory getSSLSocketFactory()
   {
      String key = getKey();
      // A malformed database URI disables caching, so every call then builds a new factory.
      if(key == null)
         return null;

      synchronized (sslSocketFactoryCache)
      {
         Map<String, SSLSocketFactory> factories = sslSocketFactoryCache.get(sslProperties);
         return (factories == null) ? null : factories.get(key);
      }
   }

   private void putSSLContext(SSLSocketFactory socketFactory)
   {
      String key = getKey();
      if(key != null)
      {
         // Writes are synchronized on the shared static map; two threads never share a key, since
         // the thread id is part of it.
         synchronized (sslSocketFactoryCache)
         {
            Map<String, SSLSocketFactory> factories = sslSocketFactoryCache.get(sslProperties);
            if (factories == null)
            {
               factories = new HashMap<String, SSLSocketFactory>();
               sslSocketFactoryCache.put(sslProperties, factories);
            }
            factories.put(key, socketFactory);
         }
      }
   }

   // cache key: host, port and current thread, within the entry of the SSL properties object
   private String getKey()
   {
      try
      {
         URL u = new URL(getDatabaseUri().getUri());
         return u.getHost() + "@" + u.getPort() + "@" + Thread.currentThread().getId();
      }
      catch (MalformedURLException e)
      {
         return null;
      }
   }

   private TSSLProperties sslProperties;
   private static Logger logger =
      LoggerFactory.getLogger(LoggerUtil.getThisClassName(), "$Revision: 1.74 $");
   /**
    * Static, so shared by all instances; an entry goes once its TSSLProperties is no longer used.
    */
   private static Map<TSSLProperties, Map<String, SSLSocketFactory>> sslSocketFactoryCache =
      new WeakHashMap<TSSLProperties, Map<String, SSLSocketFactory>>();
}
