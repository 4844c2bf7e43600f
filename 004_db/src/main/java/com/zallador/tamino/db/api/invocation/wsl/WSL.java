/*
 * Wraps the native library modwsl. Its native methods start and end the library, submit a request
 * and read response properties and bytes. The request settings (URI, method, charsets, content
 * type, query string, credentials, x-ino value and body) are kept in plain fields with getters and
 * setters. The order of calls is: constructor, which loads the library once per class; begin,
 * which runs startup once until close resets it, then init on every call; set the fields, submit,
 * and read the response.
 */
package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.invocation.TInvocationException;

public class WSL {

  /**
   * Name of this class
   */
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  /**
   * Used logger instance
   */
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.3 $");

  private static boolean loaded = false;
  static                boolean             needsStartup = true;
    private native void startup();
    private        native void init();
    public        native void end();
    private native void cleanup();
    public native int  submit();
    public native void setNumProperty(String name, int value);
    public native int  getNumProperty(String name);
    public native String getTextProperty(String name);
    public native byte[] getResponse();
    private native int  diagnose(String username, String passwd);
    private        native int  xql(String xql, String username, String passwd);

    public WSL() throws TInvocationException
    {
        // Locking on the class makes concurrent constructors load the library only once. loaded is
        // set only after loading succeeds, so after a failure the next constructor tries again.
        // The Error is turned into a TInvocationException that carries its message.
        synchronized(this.getClass()) {
            if(!loaded) {
                try {
                    System.loadLibrary ("modwsl");
                    loaded = true;
                } catch (java.lang.Error ex) {
                        throw new TInvocationException (ex.getMessage ());
                }
            }
        }
    }

    public void begin()
    {
        synchronized(this.getClass()) {
            // needsStartup is static and shared by all instances, so startup runs once across
            // them; init still runs for each begin, outside the lock.
            if (needsStartup) {
			    if (logger.isLoggable(Level.INFO)) logger.info("starting WSL");
                startup ();
                needsStartup = false;
            }
        }
        init();
    }

    public void close()
    {
        synchronized(this.getClass()) {
		    if (logger.isLoggable(Level.INFO)) logger.info("stopping WSL");
            cleanup ();
            // Resetting the flag lets a later begin run startup again after cleanup.
            needsStartup = true;
        }
    }

    private int   handle  = -1;                  /* current conn handle */

    private String  uri = null;
    private String  requestMethod = null;
    private String  acceptCharset = null;
    private String  contentType = null;
    private String  queryString = null;
    /**
     * Credentials default to the empty string rather than null. TWSLInvocation sets them once,
     * right after begin.
     */
    private String  userId = "";
    private String  password = "";
    private String  xIno = null;
    private byte []   bodyContent = null;
    private long bodyLength = 0;

    /**
     * TWSLInvocation sets these before submit and sets them back to null in a finally block, so
     * settings from one request, such as a GET query string, do not carry into the next.
     */
    public void setUri(String value) { uri = value; }
    public String getUri() { return uri; }
    public void setRequestMethod(String value) { requestMethod = value; }
    public String getRequestMethod() { return requestMethod; }
    public void setQueryString(String value) { queryString = value; }
    public String getQueryString() { return queryString; }
    public void setAcceptCharset(String value) { acceptCharset = value; }
    public String getAcceptCharset() { return acceptCharset; }
    public void setContentType(String value) { contentType = value; }
    public String getContentType() { return contentType; }
    public void setUserId(String value) { userId = value; }
    public String getUserId() { return userId; }
    public void setPassword(String value) { password = value; }
    public String getPassword() { return password; }
    public void setXIno(String value) { xIno = value; }
    public String getXIno() { return xIno; }
    /**
     * The array reference and the length are stored as given; close in the request writer passes
     * the buffer's bytes together with their size.
     */
    public void setBody(byte[] value, long length) { bodyContent = value; bodyLength = length; }

}
