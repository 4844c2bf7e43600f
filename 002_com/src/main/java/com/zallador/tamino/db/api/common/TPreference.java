package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import java.util.HashMap;

/**
 * This class manages global configuration settings.
 * The configuration can be done over system properties or over the TPreference class.
 * System properties are prior to the configuration of this class.
 * 
 * 
 */
public class TPreference {

    /**
     * the key for the configuration property,
     * if the external DTD should be loaded with the Apache Parser or with the ObjectModel.
     * The default mode is true (Apache Parser).
     *
     * @key "com.zallador.tamino.db.api.objectModel.useApacheLoadExternalDTD"
     * @loc all
     * @default true Default is true.
     * @values true or false
     * @grp Internal configuration
     */
    public static final String USE_APACHE_LOAD_EXTRNAL_DTD        = "com.zallador.tamino.db.api.objectModel.useApacheLoadExternalDTD";

    /**
     * the key for the configuration property,
     * if the header encoding has to be used for converting bytes to string.
     *
     * @key "com.zallador.tamino.db.api.io.Encoding"
     * @loc all
     * @default UTF-8 Default is UTF-8.
     * @values e.g.: UTF-8 or ISO-8859-1
     * @grp Internal configuration
     */
    public static final String ENCODING                           = "com.zallador.tamino.db.api.io.Encoding";

    /**
     * the key for the configuration property,
     * if the object model has to be used (@see com.zallador.tamino.db.api.objectModel.TObjectModel).
     * Set a alternative object model to use.
     *
     * @key "com.zallador.tamino.db.api.objectModel.DefaultObjectModel"
     * @loc all
     * @default TDOMObjectModel
     * @values a class which implements TObjectModel
     * @grp Internal configuration
     */
    public static final String DEFAULT_OBJECT_MODEL               = "com.zallador.tamino.db.api.objectModel.DefaultObjectModel";

    /**
     * the key for the configuration property, if there have to be used accessors which can be invalidated.
     *
     * @key "com.zallador.tamino.db.api.accessor.useInvalidatableAccessors"
     * @loc all
     * @default false Default is false.
     * @boolean
     * @grp Internal configuration
     */
    public static final String USE_INVALIDATABLE_ACCESSORS            = "com.zallador.tamino.db.api.accessor.useInvalidatableAccessors";

    /**
     * the key for the configuration property,
     * if a retry handler has to be used while trying to connect and calling the server.
     *
     * @key "com.zallador.tamino.db.api.invocation.useRetryHandler"
     * @loc all
     * @default TRUE Default is TRUE.
     * @values TRUE or FALSE
     * @grp Internal configuration
     */
    public static final String USE_RETRY_HANDLER = "com.zallador.tamino.db.api.invocation.useRetryHandler";

    /**
     * the key for the configuration property, which modify the invocation.
     *
     * @key "com.zallador.tamino.db.api.invocation.invocationModifier"
     * @loc all
     * @default none Default is none.
     * @grp Internal configuration
     */
    public static final String INVOCATION_MODIFIER                = "com.zallador.tamino.db.api.invocation.invocationModifier";

    /**
     * the key for the configuration property, which defines the separator character
     * to distinguish between userId and domain if necessary
     *
     * @key "com.zallador.tamino.db.api.connection.UserIdDomainSeparatorCharacter"
     * @loc all
     * @default "/"
     * @grp Internal configuration
     */
    public static final String USERID_DOMAIN_SEPARATOR            = "com.zallador.tamino.db.api.connection.UserIdDomainSeparatorCharacter";

    /**
     * the key for the configuration property,
     * which defines the mode how connections get created if local transactions are used
     *
     * @key "com.zallador.tamino.db.api.connection.localTransactionConnectMode"
     * @loc all
     * @default null
     * @grp Internal configuration
     */
    public static final String LOCAL_TRANSACTION_CONNECT_MODE = "com.zallador.tamino.db.api.connection.localTransactionConnectMode";

    /**
     * the key for the configuration property,
     * which defines the mode how an http url connection has to handle the end of session
     *
     * @key "com.zallador.tamino.db.api.invocation.http.autoDisconnect"
     * @loc all
     * @default TRUE
     * @values TRUE, FALSE
     * @grp Internal configuration
     */
    public static final String HTTP_URL_CONNECTION_AUTO_DISCONNECT = "com.zallador.tamino.db.api.invocation.http.autoDisconnect";

    /**
     * Created on the first getInstance call. The constructor fills in the defaults.
     */
    private static TPreference singleton;
    static {
        singleton = null;
    }

    private HashMap preferences = null;

    /**
     * Synchronized so that only one instance, and so one preferences map, ever exists.
     */
    public static synchronized TPreference getInstance() {
        if (singleton == null) {
            singleton = new TPreference();
        }
        return singleton;
    }

    /**
     * Returns the global encoding.
     * @return The global encoding.
     */
    public String getEncoding() {
        // Defaults to "utf-8". A system property with the ENCODING key overrides it.
        return (String) get(ENCODING);
    }

    /**
     * Returns the default object model.
     * @return The default object model.
     */
    public Object getDefaultObjectModel() {
        // The stored default is the TDOMObjectModel instance. When the system property is set, the
        // result is its String value instead, so callers may receive either type.
        return get(DEFAULT_OBJECT_MODEL);
    }
    
    /**
     * Returns the default buffer size
     * @return the default buffer size
     */
    public int getDefaultBufferSize() {
        // Fixed at 5 * 1024 = 5120. Neither a system property nor set() changes it.
        return 5 * 1024;
    }


    /**
     * Returns the invocation modifier.
     * @return The invocation modifier
     */
    public String getInvocationModifier() {
        // There is no default, so this is null unless set here or given as a system property.
        return (String)get(INVOCATION_MODIFIER);
    }

    /**
     * Sets the invocation modifier.
     * @param invocationModifier The invocation modifier.
     */
    public void setInvocationModifier(String invocationModifier) {
        set(INVOCATION_MODIFIER, invocationModifier);
    }

    /**
     * Test whether the invalidatable accessors has the be used.
     * @return True, if the invalidatable accessors have to be used.
     */
    public boolean useInvalidatableAccessorsIsEnabled() {
        // There is no default in the constructor. Boolean.valueOf is true only for "true",
        // ignoring case, so a missing value means false.
        String value = (String) get(USE_INVALIDATABLE_ACCESSORS);
        return Boolean.valueOf(value);
    }

    /**
     * Test whether the Apache Parser is to be used to parse external DTDs.
     * @return True, if the Apache Parser is to be used to parse external DTDs.
     */
    public boolean useApacheLoadExternalDTD() {
        // Any value other than "true" (ignoring case), including null, disables the Apache load.
        String value = (String) get(USE_APACHE_LOAD_EXTRNAL_DTD);
        return Boolean.valueOf(value);
    }

    /**
     * Test whether the retry handler is to be used.
     * @return True, if the retry handler is to be used.
     */
    public boolean useRetryHandler() {
        // Defaults to "true". A system property such as "FALSE" turns the handler off.
        String value = (String) get(USE_RETRY_HANDLER);
        return Boolean.valueOf(value);
    }

    /**
     * Enables/disables the invalidatable accessor.
     * @param enabled True, to enable the invalidatable accessor, otherwise false.
     */
    public void setUseInvalidatableAccessorsIsEnabled(boolean enabled) {
        set(USE_INVALIDATABLE_ACCESSORS, String.valueOf(enabled));
    }

    /**
     * Enables/disables the Apache Parser to load external DTDs.
     * @param enabled True, to use the Apache Parser, otherwise false.
     */
    public void setUseApacheLoadExternalDTD(boolean enabled) {
        set(USE_APACHE_LOAD_EXTRNAL_DTD, String.valueOf(enabled));
    }

    /**
     * Enables/disables the retry handler.
     * @param enabled True, to enable the retry handler, otherwise false.
     */
    public void setUseRetryHandler(boolean enabled) {
        set(USE_RETRY_HANDLER, String.valueOf(enabled));
    }
    
    /**
     * Returns the separator character user id and domain if necessary.
     * @return The separator character.
     */
    public String getUserIdDomainSeparator() {
        // Defaults to "/". TConnectionFactory reads this once, when its instance is built, so
        // later changes do not reach it.
        return (String)get(USERID_DOMAIN_SEPARATOR);
    }
    
    /**
     * A null mode is stored as a map value and reads back the same as an unset key.
     */
    public void setLocalTransactionConnectMode(String mode) {
        set(LOCAL_TRANSACTION_CONNECT_MODE,mode);
    }
    
    public String getLocalTransactionConnectMode() {
        return (String)get(LOCAL_TRANSACTION_CONNECT_MODE);
    }

    /**
     * Defaults to "true". Any other value, or a null, gives false.
     */
    public boolean getAutoDisconnectHttpUrlConnection() {
        return Boolean.valueOf((String) get(HTTP_URL_CONNECTION_AUTO_DISCONNECT));
    }

    public void setAutoDisconnectHttpUrlConnection(boolean enabled) {
        set(HTTP_URL_CONNECTION_AUTO_DISCONNECT, String.valueOf(enabled));

    }

    /**
     * A value stored here is hidden whenever a system property with the same key exists, because
     * get() consults System first.
     */
    private void set(String key, Object value) {
        preferences.put(key, value);
    }


    /**
     * System properties take precedence over the map. The map is consulted only when the property
     * is absent.
     */
    private Object get(String key) {
        Object value = System.getProperty(key);
        if (value == null) {
            value = preferences.get(key);
        }
        return value;
    }


    /**
     * Boolean defaults are stored as strings, like system property values, so both sources are
     * parsed the same way.
     */
    private TPreference() {
        preferences = new HashMap();
        set(ENCODING, new String("utf-8"));
        set(DEFAULT_OBJECT_MODEL, TDOMObjectModel.getInstance());
        set(USE_RETRY_HANDLER, new String("true"));
        set(USERID_DOMAIN_SEPARATOR,new String("/"));
        set(LOCAL_TRANSACTION_CONNECT_MODE,null);
        set(USE_APACHE_LOAD_EXTRNAL_DTD, new String("true"));
        set(HTTP_URL_CONNECTION_AUTO_DISCONNECT, new String("true"));
    }
}
