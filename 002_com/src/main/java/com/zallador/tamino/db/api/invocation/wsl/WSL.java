/*
 * Wraps the modwsl native library for HTTP-style requests. The constructor loads the library once
 * per JVM. begin() runs the process-wide native startup if it is pending, then initialises this
 * object. The setters hold per-request values such as URI, method, charset, credentials and body.
 * submit() runs the request, and the status, length and text properties and the response bytes are
 * then read back through the get methods. TWSLInvocation clears the request values after every
 * submit so the next request starts empty.
 */
package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.invocation.TInvocationException;

/**
 * Helper class for WSL Server Invocation implementation. The functionality
 * is provided by native methods implemented in the modwsl native library.
 * The native methods are accessible from the public methods provided by this
 * class.
 */
public class WSL {

   /**
    * Shared by all instances and checked under the class lock, so the library is loaded only once;
    * it stays false if loading throws, so a later constructor tries again.
    */
   private static boolean loaded = false;
   /**
    * True while the native startup is still due; begin() sets it to false, close() sets it back to
    * true.
    */
   static boolean needsStartup = true;

   private int handle = -1;
   
   private String uri = null;
   private String requestMethod = null;
   private String acceptCharset = null;
   private String contentType = null;
   private String queryString = null;
   private String userId = "";
   private String password = "";
   private String xIno = null;
   /**
    * The body array and its length are set together by setBody; setBody(null, 0) is how a request
    * body is cleared.
    */
   private byte[] bodyContent = null;
   private long bodyLength = 0;

   private static final String LOG_NAME = LoggerUtil.getThisClassName();

   private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.5 $");


   /* Native methods provided in the modwsl native library. */

   private native void startup();
   private native void init();
   public native void end();
   private native void cleanup();
   public native int submit();
   public native void setNumProperty(String key, int val);
   public native int getNumProperty(String key);
   public native String getTextProperty(String key);
   public native byte[] getResponse();
   private native int diagnose(String xml,String xino);
   private native int xql(String URI,String xql,String xino);




   /**
    * Create a connection helper class.
    * @exception TInvocationException if invoking failed.
    */
   public WSL() throws TInvocationException{
      synchronized(getClass()) {
            if (!loaded) {
                try {
                    System.loadLibrary("modwsl");
                    loaded = true;
                }
                catch (Error e) {
                    // Errors from loading the library, such as a missing native file, are turned
                    // into the checked invocation exception with the same message.
                    throw new TInvocationException(e.getMessage());
                }
            }
        }
   }

   public void begin() {
      synchronized(getClass()) {
         if(needsStartup) {
            if (logger.isLoggable(Level.INFO))
                logger.info("starting WSL");
            // Runs under the class lock so concurrent begin() calls cannot start the library
            // twice.
            startup();
            needsStartup = false;
         }
      }
      // Runs on every begin(), outside the lock, unlike the one-time startup.
      init();
   }


   /**
    * Frees the resources needed by the WSL library.
    */
   public void close() {
      synchronized(getClass()) {
         if (logger.isLoggable(Level.INFO))
             logger.info("stopping WSL");
     // Resetting the flag after cleanup makes the next begin() run startup again; end() is the
     // per-object call used when an invocation closes.
     cleanup();
     needsStartup = true;
      }
   }

   /* Properties read by invoke method from WSL object */

   public void setUri( String uri ) {
      this.uri = uri;
   }
   
   public String getUri() {
      return uri;
   }

   public void setRequestMethod( String requestMethod ) {
      this.requestMethod = requestMethod;
   }
   
   public String getRequestMethod() {
      return requestMethod;
   }

   public void setQueryString ( String queryString ) {
      this.queryString = queryString;
   }
   
   public String getQueryString () {
      return queryString;
   }

   public void setAcceptCharset( String acceptCharset ) {
      this.acceptCharset = acceptCharset;
   }
   
   public String getAcceptCharset() {
      return acceptCharset;
   }
    
   public void setContentType( String contentType ) {
      this.contentType = contentType;
   }
   
   public String getContentType() {
      return contentType;
   }
   
   public void setUserId( String userId ) {
      this.userId = userId;
   }
    
   public String getUserId() {
      return userId;
   }

   public void setPassword( String password ) {
      this.password = password;
   }
    
   public String getPassword() {
      return password;
   }
   
   public void setXIno( String xIno ) {
      this.xIno = xIno;
   }
    
   public String getXIno() {
      return xIno;
   }
    
   public void setBody( byte[] body, long bodyLength ) {
      this.bodyContent = body;
        this.bodyLength = bodyLength;
   }
   
}
