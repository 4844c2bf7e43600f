package com.zallador.tamino.db.api.invocation.wsl;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.invocation.TInvocationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A class with access to the native WSL library &quot;modwsl&quot;.
 *
 * The library is loaded once, by the first instance of this class.
 * The first &quot;begin&quot; starts the library up, &quot;close&quot; cleans it up
 * again so that the next &quot;begin&quot; starts it anew.
 * Loading errors are delivered as TInvocationException.
 */
public class WSL {

    /**
     * Runs the command described by the values given to the setters.
     * @return WSL code
     */
    public native int submit();

    /**
     * Sets the numerical property-like with the given name to given value.
     * @param name WSL property-like name
     * @param value assigned  value
     */
    public native void setNumProperty(String name, int value);

    /**
     * Gives the numerical property-like given by name.
     * @param name WSL property-like name
     * @return WSL property-like value
     */
    public native int getNumProperty(String name);

    /**
     * Gives the text-valued  property-like given by name.
     * @param name WSL property-like name
     * @return WSL property-like value
     */
    public native String getTextProperty(String name);

    /**
     * Gives the raw response of the last command.
     * @return byte-array holding result data
     */
    public native byte[] getResponse();

    /**
     * Native diagnostic entry point.
     * @param key diagnostic key
     * @param value diagnostic value
     * @return WSL code
     */
    public native int diagnose(String key, String value);

    /**
     * Runs an XQL query on a collection.
     * @param collection db coll.
     * @param xql xql string
     * @param aResult kind of result wanted
     * @return WSL code
     */
    public native int xql(String collection, String xql, String aResult);

    /**
     * Loads "modwsl" at most once per class. The flag is set only after a successful load, so
     * after a failure the next construction tries again.
     */
    public WSL() throws TInvocationException {
        synchronized(this.getClass()) {
            if ( !loaded ) {
                try {
                    System.loadLibrary("modwsl");
                    loaded = true;
                } catch(Error e) {
                    // Linkage failures arrive as Errors, such as UnsatisfiedLinkError. They are
                    // turned into a checked TInvocationException using the Error's message and the
                    // default locale.
                    throw new TInvocationException( e.getMessage(), java.util.Locale.getDefault() );
                }
            }
        }
    }

    /**
     * The native startup runs only while needsStartup is set, and that flag is shared by all
     * instances. init runs on every call, outside the class lock.
     */
    public void begin() {
        synchronized(this.getClass()) {
            if ( needsStartup) {
                if (WSL.logger.isLoggable( Level.INFO )) logger.info( "starting WSL");
                startup();
                needsStartup = false;
            }
        }
        init();
    }

    /**
     * Cleans up the library for every instance at once and sets needsStartup, so the next begin on
     * any instance starts it again.
     */
    public void close() {
        synchronized(this.getClass()) {
            if (WSL.logger.isLoggable( Level.INFO )) logger.info( "stopping WSL");
            cleanup();
            needsStartup = true;
        }
    }

    public void setUri( String uri ) {
        this.uri = uri;
    }

    public String getUri( ) {
        return uri;
    }

    public void setRequestMethod( String requestMethod ) {
        this.requestMethod = requestMethod;
    }

    public String getRequestMethod( ) {
        return requestMethod;
    }

    public void setQueryString( String queryString ) {
        this.queryString = queryString;
    }

    public String getQueryString( ) {
        return queryString;
    }

    public void setAcceptCharset( String acceptCharset ) {
        this.acceptCharset = acceptCharset;
    }

    public String getAcceptCharset( ) {
        return acceptCharset;
    }

    public void setContentType( String contentType ) {
        this.contentType = contentType;
    }

    public String getContentType( ) {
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

    /**
     * A null key is ignored and a null value removes the key. Returns the number of headers kept
     * afterwards.
     */
    public int setInoHeader(String key, String value) {
        if ( key != null ) {
            if ( value != null ) {
                header.put( key, value );
            } else {
                header.remove( key );
            }
        }
        return header.keySet().size();
    }

    public String getInoHeader(String key) {
        if ( key != null ) {
            return header.get( key );
        } else {
            return null;
        }
    }

    public void resetInoHeaders(){
        header.clear();
    }

    /**
     * Rebuilds xIno from the headers whose names start with "X-INO-", compared case-sensitively.
     * Each one adds its name without the prefix, the control character '\027', its value and
     * another '\027'. Example: "X-INO-Foo"="bar" gives "Foo\027bar\027". Pairs come in HashMap
     * order, which is not fixed. With no such header xIno becomes an empty string.
     */
    protected void buildXIno() {
        final StringBuffer xino = new StringBuffer( 100 );
        final Set<String> keys = header.keySet();

        Iterator<String> i = keys.iterator();
        while ( i.hasNext() ) {
            Object obj = i.next();
            String key = obj.toString();
            if ( key.startsWith( X_INO ) ) {
                xino.append( key.substring( X_INO_LENGTH ) ).append( '\027' )
                        .append( header.get( obj )).append( '\027' );
            }
        }
        xIno = xino.toString();
    }

    /**
     * Keeps the array reference, not a copy. The length is stored as given and not checked against
     * the array.
     */
    public void setBody( byte[] bodyContent, long length) {
        this.bodyContent = bodyContent;
        bodyLength = length;
    }

    public byte[] getBodyContent() {
        return bodyContent;
    }

    public long getBodyLength() {
        return bodyLength;
    }
    /**
     * The native init() - method.
     * Is called on begin().
     */
    private native void init();

    /**
     * The native startup() - method.
     * Called by the first begin() after loading or after close().
     */
    private native void startup();

    /**
     * The native end() - method.
     */
    public native void end();

    /**
     * The native cleanup() - method.
     */
    private native void cleanup();

    /**
     * True if library is loaded.
     */
    private static boolean loaded = false;


    /**
     * handle used by the native library
     */
    public int handle = -1;

    /**
     * Package-visible and static. begin and close read and write it only under the class lock.
     */
    static boolean needsStartup = true;

    private String uri = null;

    private String requestMethod = null;

    private String acceptCharset = null;

    private String contentType = null;

    private String queryString = null;

    /**
     * User id and password start empty, not null, unlike the other request fields.
     */
    private String userId = "";

    private String password = "";

    private String xIno = null;

    private byte[] bodyContent = null;

    private long bodyLength = 0;

    private Map<String, String> header = new HashMap<>();

    private static final String X_INO = "X-INO-";

    /**
     * Length of the prefix cut from header names in buildXIno, here 6.
     */
    private static final int X_INO_LENGTH = X_INO.length();

    private static final String LOG_NAME = LoggerUtil.getThisClassName();

    private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.10 $");
}
