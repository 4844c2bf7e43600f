package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import java.util.HashMap;

/**
 * This class is able to store preferences.<BR>
 * The values of the
 * preferences can be changed, but the class is not persistent:<BR>
 * After restart this class
 * has default values.
 * <B>Be careful</B>, changing the default settings
 * will have consequences on the behavour of Tamino !<p>
 * The following preferences are stored in this class:
 * <TABLE BORDER="1" CELLSPACING="0" CELLPADDING="3" WIDTH="100%">
 * <TR>
 * <TD ALIGN="CENTER" WIDTH="10%"><B>Parameter</B></TD>
 * <TD ALIGN="CENTER" WIDTH="35%"><B>Description</B></TD>
 * <TD ALIGN="CENTER" WIDTH="20%"><B>Default value</B></TD>
 * </TR>
 * <TR>
 * <TD><CODE>ENCODING</CODE></TD>
 * <TD>Specifies the default encoding which will be used within
 * a TInputStream/TOutputStream, when no encoding value has been
 * explicitly set.
 * </TD>
 * <TD><CODE>utf-8</CODE></TD>
 * </TR>
 * <TR>
 * <TD><CODE>ACCEPT_ENCODING</CODE></TD>
 * <TD>Specifies the value of the ACCEPT-ENCODING header field, which consists
 * of a comma separated list of Charset-aliases.
 * </TD>
 * <TD></TD>
 * </TR>
 * <TR>
 * <TD><CODE>DEFAULT_OBJECT_MODEL</CODE></TD>
 * <TD>Specifies the default object model which will be used to
 * translate a tamino result set to objects.
 * </TD>
 * <TD>TDOMObjectModel.getInstance()</TD>
 * </TR>
 * <TR>
 * <TD><CODE>USERID_DOMAIN_SEPARATOR</CODE></TD>
 * <TD>Specifies the character which separates the domain from the user name
 * when the UserId is build out of the user name and a domain name within the
 * createUserId methods of the TConnectionFactory.
 * </TD>
 * <TD>"\\"</TD>
 * </TR>
 * <TR>
 * <TD><CODE>USE_INVALIDATABLE_ACCESSORS</CODE></TD> *
 * <TD>If this property has value <em>true</em> then 
 * method {@link com.zallador.tamino.db.api.invocation.TConnection#getAccessor(String) TConnection.getAccessor(org.w3c.dom.Node)}
 * can return invalidatable accessors, whicha re marked invalid after beeing used by an update operation.
 * Using them is only save if they are given back after the this update operation.
 * Default: false.
 * </TD>
 * </TR>
 * <TR>
 * <TD><CODE>USE_RETRY_HANDLER</CODE></TD> *
 * <TD>If this property has value <em>true</em> then 
 *  a Retry Handler is used in method {@link com.zallador.tamino.db.api.invocation.TConnection#doInvocation 
 *  doInvocation}
 * </TD>
 * <TD>true<D>
 * </TR>
 * <TR>
 * <TD><CODE>INVOCATION_MODIFIER</CODE></TD> *
 * <TD>The invocation modifier is a comma seperated list of key-value pairs. These pairs are
 * added to every URI in the given scope.
 * E.g. focusedIndex=abc, discardAnswer=false 
 * </TD>
 * <TD>Null.<D>
 * </TR>
 * <TR>
 * <TD><CODE>USE_APACHE_LOAD_EXTRNAL_DTD</CODE></TD> *
 * <TD>If this property has value <em>true</em> then we can successfully convert DOM trees containing
 * MDA data to Java classes. (DOCTYPE is EXTERNAL:tamino-schema-3.1.0.xsd)
 * </TD>
 * <TD>true<D>
 * </TR>
 * <TR>
 * <TD><CODE>LOCAL_TRANSACTION_CONNECT_MODE</CODE></TD> *
 * <TD>Value of this preference is considered by {@link #TConnectionFactory newConnection(Object transaction)}
 * and {@link #TConnectionFactory newConnection(int transaction, TConnection base)}. To make this functional please
 * set the length first before invoking these methods.
 * </TD>
 * <TD>null.<D>
 * </TR>
 * <TR>
 * <TD><CODE>HTTP_URL_CONNECTION_AUTO_DISCONNECT</CODE></TD> *
 * <TD>The default behaviour of the protocol handlers for "http" and "https" is 
 * to call disconnect() on the url connection object, i.e. if a 
 * child connection has to deal with an existing parent connection the parent is cancelled.
 * This is caused by the KeepAlive handling of java.net.* connections. If switching Alive handling off 
 * a parent transaction has to be finished explicitly.
 * </TD>
 * <TD>true<D>
 * </TR>
 * <TR>
 * <TD><CODE>CHECK_SERVER_AVAILABILITY</CODE></TD> *
 * <TD>When a connection is created, the connected tamino server can be checked before the 
 * first operation with this connection. boolean value. 
 * </TD>
 * <TD>false<D>
 * </TR>
 * <TR>
 * <TD><CODE>GET_SERVER_VERSION</CODE></TD> *
 * <TD>Tamino supports optimization for the xml parsing based on the version of the server. 
 * To make use of this optimization the version of the server must be known. The version
 * of the server can either be obtained automatically at each connection establishement with
 * the cost of sending an additional request to the server each time a new transaction is started.
 * </TD>
 * <TD>false<D>
 * </TR>
 * <TR>
 * <TD><CODE>IS_OPTIMIZATION_ON</CODE></TD> *
 * <TD>Tamino supports optimization for the xml parsing based on the version of the server. If no 
 * version is indicated then isOn will be set to false. If this preference is set to true, the version 
 * will be mapped according to the following rules:
 * 
 * <TABLE BORDER="1" CELLSPACING="0" CELLPADDING="3" WIDTH="100%">
 * <TR>
 * <TD ALIGN="CENTER" WIDTH="10%"><B>Version pattern</B></TD>
 * <TD ALIGN="CENTER" WIDTH="35%"><B>Optimization is on parameter </B></TD>
 * </TR>
 * <TR>
 * <TD>4.1.0.0 or ALL</TD>
 * <TD>true</TD>
 * </TR>
 * <TR>
 * <TD>.*</TD>
 * <TD>false</TD>
 * </TR>
 * <TR>
 * <TD>&lt;all others&gt;</TD>
 * <TD>ignored</TD>
 * </TR>
 * </TABLE>
 * 
 * </TD>
 * <TD>true<D>
 * </TR>
 * <TR>
 * <TD><CODE>DURATION_LOGGING</CODE></TD> *
 * <TD>Enable logging of durations for requests. Requires an implementation of the
 * {@link com.zallador.tamino.db.api.common.logging.TLoggingWriter} interface to do the logging. 
 * </TD>
 * <TD>false<D>
 * </TR>
 * <TR>
 * <TD><CODE>DURATION_LOGGING_LEVEL</CODE></TD> *
 * <TD>Logging level for a durations log message.
 * </TD><TD>DEBUG<D>
 * </TR>
 * <TR>
 * <TD><CODE>DURATION_LOGGING_PATTERN</CODE></TD> *
 * <TD>Pattern for the content of a durations log message. 
 * </TD>
 * <TD>Timekeeper[operation=%OPERATION%, <BR>
 *     totalOperationDuration=%TOTAL_OPERATION_DURATION%, <BR>
 *	   totalCommunicationDuration=%TOTAL_COMMUNICATION_DURATION%, <BR>
 *     taminoServerDuration=%TAMINO_SERVER_DURATION%, <BR>
 *     xmlParseDuration=%XML_PARSE_DURATION%]<D>
 * </TR>
 * <TR>
 * <TD><CODE>DISABLE_INO_DEFINATION</CODE></TD> *
 * <TD>Defines whether the user thread's INO:Defination 'logging' stack should get cleared every 
 * time a query is executed.
 * </TD>
 * <TD>false<D>
 * </TR>
 * </TABLE>
 */
public class TPreference
{
	/**
	 * Like the keys below, this value is both the map key and the JVM property name that overrides
	 * it, so renaming it changes which -D setting is honored.
	 */
	public static final String USE_APACHE_LOAD_EXTRNAL_DTD = "com.zallador.tamino.db.api.objectModel.useApacheLoadExternalDTD";
	
    /* The parameter values are fully qualified names to follow
     * the Java package naming conventions.
     *
     * Beware: Do not change the string values, c.f. the constraints above!
     */
    public static final String ENCODING                          = "com.zallador.tamino.db.api.io.Encoding";
    /**
     * No default is stored for this key, so the getter returns null unless the JVM property is
     * given.
     */
    public static final String ACCEPT_ENCODING                   = "com.zallador.tamino.db.api.io.AcceptEncoding";
    public static final String DEFAULT_OBJECT_MODEL              = "com.zallador.tamino.db.api.objectModel.DefaultObjectModel";
    /**
     * No default either; the boolean getter turns the missing value into false.
     */
    public static final String USE_INVALIDATABLE_ACCESSORS       = "com.zallador.tamino.db.api.accessor.useInvalidatableAccessors";
    public static final String USE_RETRY_HANDLER                 = "com.zallador.tamino.db.api.invocation.useRetryHandler";
    /**
     * No default; null unless set or given as a JVM property.
     */
    public static final String INVOCATION_MODIFIER               = "com.zallador.tamino.db.api.invocation.invocationModifier";
    public static final String USERID_DOMAIN_SEPARATOR           = "com.zallador.tamino.db.api.connection.UserIdDomainSeparatorCharacter";
    public static final String LOCAL_TRANSACTION_CONNECT_MODE    = "com.zallador.tamino.db.api.connection.localTransactionConnectMode";
    public static final String HTTP_URL_CONNECTION_AUTO_DISCONNECT = "com.zallador.tamino.db.api.invocation.http.autoDisconnect";
    public static final String CHECK_SERVER_AVAILABILITY         = "com.zallador.tamino.db.api.invocation.TAbstractInvocation.checkServerAvailability";
    public static final String GET_SERVER_VERSION                = "com.zallador.tamino.db.api.accessor.TSystemAccessor.getServerVersion";
    public static final String IS_OPTIMIZATION_ON                = "com.zallador.tamino.db.api.common.TOptimizationHints.isOn";
    /**
     * No default; getDurationLogging returns the raw string, null when unset.
     */
    public static final String DURATION_LOGGING					 = "com.zallador.tamino.db.api.logging.DurationLogging";
	public static final String DURATION_LOGGING_LEVEL            = "com.zallador.tamino.db.api.logging.DurationLoggingLevel";
    public static final String DURATION_LOGGING_PATTERN          = "com.zallador.tamino.db.api.logging.DurationLoggingPattern";
    public static final String DISABLE_INO_DEFINATION            = "com.zallador.tamino.db.api.logging.DisableINODefinations";




    /**
     * Creates new instance of TPreference.
     */
    public static synchronized TPreference getInstance ()
    {
        // Lazy creation under the class lock, so concurrent first calls build a single instance
        // and its defaults once.
        if (singleton == null) {
            singleton = new TPreference();
        }
        return (singleton);
    }




    /**
     * Returns the default encoding which will be used within
     * a TInputStream/TOutputStream, when no encoding is explicitly set.
     *
     * @see Charset
     *
     * @return encoding
     *
     * @see Charset
     */
    public String getEncoding ()
    {
        // Default "utf-8"; a JVM property of the same name overrides it.
        return (String) get (ENCODING);
    }


    /**
     * Returns the default object model used for reading results as DataObjects.
     * 
     * @return objectmodel, usually a TDOMObjectModel
     */
    public Object getDefaultObjectModel()
    {
        // Normally the TDOMObjectModel stored by the constructor, but a JVM property of the same
        // name makes this return that property's String instead.
        return get(DEFAULT_OBJECT_MODEL);
    }

    /**
     * Returns the default buffer size for InputStream etc.
     *
     * @return the size
     */
    public int getDefaultBufferSize()
    {
        // Fixed value, not kept in the map, so neither set nor a JVM property can change it.
        return 5120;
    }

    /**
     * Returns true if invalidatable accessors are enabled.
     * It can be set both per JVM-Property (see TITOP.properties) and
     * per TPreference.set().
     * The Idea behind IdentityHashMap is to prevent the programmer from messing up 
     * accessors. So if true, TDocumentAccessors cannot be bound twice to the same Document/Node
     * and cannot be committed twice. Default is false.
     */
    public boolean useInvalidatableAccessorsIsEnabled() {
    	// Boolean.valueOf yields true only for "true" in any case; null, "yes" or "1" all give
    	// false.
    	return Boolean.valueOf ((String) get(USE_INVALIDATABLE_ACCESSORS)).booleanValue();
    }
    
    public boolean useApacheLoadExternalDTD () {
    	// Default "true"; a JVM property with any text other than "true" turns it off.
    	return Boolean.valueOf ((String) get(USE_APACHE_LOAD_EXTRNAL_DTD)).booleanValue();
    }
    
    
    public boolean useRetryHandler () {
    	// Default "true"; overriding follows the same rule.
    	return Boolean.valueOf ((String) get(USE_RETRY_HANDLER)).booleanValue();
    }

    /**
     * Returns the invocation modifier.
     * 
     * @return the modifier
     */
    public String getInvocationModifier() {
        // Null by default; setInvocationModifier(null) clears it unless a JVM property is set.
        return (String) get(INVOCATION_MODIFIER);
    }
    
    /**
     * Sets the invocation modifier.
     * 
     * @param invocationModifier the modifier
     */
    public void setInvocationModifier(final String invocationModifier) {
        set(INVOCATION_MODIFIER, invocationModifier);
    }


    /**
     * Sets whether java.util.IdentityHashMap are used by com.zallador.tamino.generic.TDocumentAccessor and
     * com.zallador.tamino.generic.TSchemaAccessor for binding themselves to org.w3c.dom.Documents.
     *
     * @param useInvalidatableAccessors        
     */
    public void setUseInvalidatableAccessorsIsEnabled(final boolean useInvalidatableAccessors)
    {
        // Stored as the string "true" or "false" so get returns the same type a JVM property
        // would.
        set (USE_INVALIDATABLE_ACCESSORS, String.valueOf(useInvalidatableAccessors));
    }
    
    public void setUseApacheLoadExternalDTD(boolean useApacheLoadExternalDTD) {
    	set (USE_APACHE_LOAD_EXTRNAL_DTD, String.valueOf (useApacheLoadExternalDTD));
    }
    
    public void setUseRetryHandler(boolean useRetryHandler) {
    	set (USE_RETRY_HANDLER, String.valueOf (useRetryHandler));
    }

    /**
     * Gets the user id domain separator from the JVM property or a default.
     *
     * @return the DomainSeparator
     */
    public String getUserIdDomainSeparator ()
    {
        // Default is one backslash character; the Java literal "\\" escapes it.
        return (String) get (USERID_DOMAIN_SEPARATOR);
    }


    /**
     * Sets the mode for a local transaction which can be <CODE>TConnection.AUTOCOMMIT</CODE> or 
     * <CODE>TConnection.NOAUTOCOMMIT</CODE>.
     *  
     * @param localTransactionConnectMode  if transaction is a local one, then this describes the mode for commit
     */
    public void setLocalTransactionConnectMode(final String localTransactionConnectMode ) {
    	// A null argument undoes an earlier call, since a null entry and an absent key read the
    	// same.
    	set (LOCAL_TRANSACTION_CONNECT_MODE, localTransactionConnectMode);
    } 

    /**
     * Returns the mode for a local transaction which can be <CODE>TConnection.AUTOCOMMIT</CODE> or 
     * <CODE>TConnection.NOAUTOCOMMIT</CODE>.
     *  
     * @return  the connect mode String
     */
    public String getLocalTransactionConnectMode() {
    	// Null by default, since the constructor stores null.
    	return (String) get (LOCAL_TRANSACTION_CONNECT_MODE);
    } 
    
    /**
     * The default behaviour of the protocol handlers for "http" and "https" is to call
     * disconnect() on the url connection object. If this option is set to false the
     * connection itself is not disconnected, resulting in keep-alive handling of java.net.
     * 
     * @param autoDisconnect
     */
    public void setAutoDisconnectHttpUrlConnection(boolean autoDisconnect) {
    	// Stored as "true" or "false" and read back through the same parsing as a JVM property
    	// value.
    	set (HTTP_URL_CONNECTION_AUTO_DISCONNECT, String.valueOf(autoDisconnect));
    }

    /**
     * Returns the value of the url connection cleanup handling. See setAutoDisconnectHttpUrlConnection()
     * 
     * @return default value: true 
     */
    public boolean getAutoDisconnectHttpUrlConnection() {
    	// Default "true"; only "true" in any case keeps auto-disconnect on, so an empty JVM
    	// property turns it off.
    	return Boolean.valueOf ((String) get (HTTP_URL_CONNECTION_AUTO_DISCONNECT)).booleanValue();
    }

    /**
     * When a connection is created, the connected tamino server can be checked before the 
     * first operation with this connection. boolean value. 
     * 
     * @param checkEachConnection
     */
    public void setCheckServerAvailability(boolean checkEachConnection) {
    	set (CHECK_SERVER_AVAILABILITY, String.valueOf(checkEachConnection));
    }

    /**
     * When a connection is created, the connected tamino server can be checked before the 
     * first operation with this connection. boolean value. 
     * 
     * @return default value: false
     */
    public boolean getCheckServerAvailability() {
    	// Default "false"; only "true" in any case turns the check on.
    	return Boolean.valueOf ((String) get (CHECK_SERVER_AVAILABILITY)).booleanValue();
    }

    /**
     * Tamino supports optimization for the xml parsing based on the version of the server. 
     * To make use of this optimization the version of the server must be known which can 
     * either be obtained automatically at each connection establishement with the cost of 
     * sending an additional request to the server each time a new transaction is started. 
     * 
     * @param getOnEachCall
     */
    public void setGetServerVersion(boolean getOnEachCall) {
    	set (GET_SERVER_VERSION, String.valueOf(getOnEachCall));
    }

    /**
     * Tamino supports optimization for the xml parsing based on the version of the server. 
     * To make use of this optimization the version of the server must be known which can 
     * either be obtained automatically at each connection establishement with the cost of 
     * sending an additional request to the server each time a new transaction is started. 
     * 
     * @return default value: false
     */
    public boolean getGetServerVersion() {
    	// Default "false"; "true" in any case enables it.
    	return Boolean.valueOf ((String) get (GET_SERVER_VERSION)).booleanValue();
    }
    
    /**
     * Tamino supports optimization for the xml parsing based on the version of the server. If no 
     * version is indicated then isOn will be set to false. If this preference is set to true, the version 
     * will be mapped according to the following rules:
     * 
     * <TABLE BORDER="1" CELLSPACING="0" CELLPADDING="3" WIDTH="100%">
     * <TR>
     * <TD ALIGN="CENTER" WIDTH="10%"><B>Version pattern</B></TD>
     * <TD ALIGN="CENTER" WIDTH="35%"><B>Optimization is on parameter </B></TD>
     * </TR>
     * <TR>
     * <TD>4.1.0.0 or ALL</TD>
     * <TD>true</TD>
     * </TR>
     * <TR>
     * <TD>.*</TD>
     * <TD>false</TD>
     * </TR>
     * <TR>
     * <TD>&lt;all others&gt;</TD>
     * <TD>ignored</TD>
     * </TR>
     * </TABLE>
     * 
     *  Can be set to true only by preferences. When prefernce is true the server version 
     *  setting  will be mapped, otherwise ignored
     * 
     * @param isOn
     */
    public void setIsOptimizationOn(boolean isOn) {
    	// Stored as "true" or "false"; a JVM property with the same key still takes precedence on
    	// read.
    	set (IS_OPTIMIZATION_ON, String.valueOf(isOn));
    }
    
    /**
     * Tamino supports optimization for the xml parsing based on the version of the server. If no 
     * version is indicated then isOn will be set to false. If this preference is set to true, the version 
     * will be mapped according to the following rules:
     * 
     * <TABLE BORDER="1" CELLSPACING="0" CELLPADDING="3" WIDTH="100%">
     * <TR>
     * <TD ALIGN="CENTER" WIDTH="10%"><B>Version pattern</B></TD>
     * <TD ALIGN="CENTER" WIDTH="35%"><B>Optimization is on parameter </B></TD>
     * </TR>
     * <TR>
     * <TD>4.1.0.0 or ALL</TD>
     * <TD>true</TD>
     * </TR>
     * <TR>
     * <TD>.*</TD>
     * <TD>false</TD>
     * </TR>
     * <TR>
     * <TD>&lt;all others&gt;</TD>
     * <TD>ignored</TD>
     * </TR>
     * </TABLE>
     * 
     * @return default value: true
     */
    public boolean getIsOptimizationOn() {
    	// Default "true"; an empty or unknown JVM property value turns optimization off.
    	return Boolean.valueOf ((String) get (IS_OPTIMIZATION_ON)).booleanValue();
    }
    
    
    /**
     * Enables/disables logging of durations. Actual behaviour is implemented by {@link com.zallador.tamino.db.api.common.logging.TLoggingWriter}. 
     * @param logging
     */
    public void setDurationLogging(String logging) {
    	// Stored as given, unlike the boolean setters; the string is not checked here.
    	set (DURATION_LOGGING, logging);
    }
    
    /**
     * Returns the value of the durations logging enablement. See SetDurationLogging(...);
     *
     */
    public String getDurationLogging() {
    	return (String) get (DURATION_LOGGING);
    }
	
	/**
     * Logging level for a durations log message. See {@link com.zallador.tamino.db.api.common.logging.TDurationLoggingLevel}.
     * @param durationLoggingLevel
     */
    public void setDurationLoggingLevel(String durationLoggingLevel) {
    	// Stored unchecked; the default is "DEBUG".
    	set (DURATION_LOGGING_LEVEL, durationLoggingLevel);
    }
	
	/**
     * Logging level for a durations log message.
     */
    public String getDurationLoggingLevel() {
    	return (String) get (DURATION_LOGGING_LEVEL);
    }
    
    /**
     * Pattern for the content of a durations log message.
     * @param durationLoggingPattern
     */
    public void setDurationLoggingPattern(String durationLoggingPattern) {
    	// Replaces the whole default pattern, including its %...% placeholders.
    	set (DURATION_LOGGING_PATTERN, durationLoggingPattern);
    }
	
	/**
     * Pattern for the content of a durations log message.
     */
    public String getDurationLoggingPattern() {
    	return (String) get (DURATION_LOGGING_PATTERN);
    }
    
    /**
     * Enables/Disables the logging of INO:Definations .
     *
     * @param state
     */
    public void setDisableINO( boolean state ) {
    	set( DISABLE_INO_DEFINATION, String.valueOf( state ) );
    }

    /**
     * Returns state of SetDisableINO
     *
     * @return the state
     */
    public boolean getDisableINO() {
    	// Default "false"; same "true"-only parsing as the other flags.
    	return Boolean.valueOf( (String) get( DISABLE_INO_DEFINATION ) ).booleanValue();
    }
    
    public void setAcceptEncoding (String acceptEncoding) {
    	set (ACCEPT_ENCODING, acceptEncoding);
    }
    
    /**
     * Returns the value of the accept encoding header field (comma separated list of Charset aliases).
     */  
    public String getAcceptEncoding() {
    	// Null unless set or given as a JVM property; no default is stored.
    	return (String) get (ACCEPT_ENCODING);
    }

    /**
     * Sets a preference.
     *
     * @param parameter
     * @param value
     */
    private void set (final String parameter, final Object value)
    {
        // A stored value is shadowed whenever a JVM property of the same name exists, so a value
        // set here may never be read.
        preferences.put (parameter, value);
    }


    /**
     * Gets a preference.
     *
     * @param parameter
     */
    private Object get (final String parameter)
    {
    	// is it defined as JVM-property?
    	Object value = System.getProperty(parameter);
    	// A JVM property, even an empty one, wins over any stored value; only an absent property
    	// falls back to the map.
    	if (value == null) { // no: then we take it from the preferences...
    		// Null both for keys never set and for keys stored as null.
    		value = preferences.get (parameter);    		
    	}
        return (value);
    }

    /**
     * Creates new instance of TPreference.<BR>
     * All parameters will have their default values.
     */
    private TPreference ()
    {
        // Every default is set here; keys not listed read as null until set or given as a JVM
        // property.
        preferences = new HashMap<String, Object>();

        set (ENCODING, new String ("utf-8"));
        // Creating the first TPreference also calls TDOMObjectModel.getInstance(); this is the
        // only non-String value, so getDefaultObjectModel is the only getter without a String
        // cast.
        set (DEFAULT_OBJECT_MODEL, TDOMObjectModel.getInstance());
        set (USE_RETRY_HANDLER, new String ("true"));
        set (USERID_DOMAIN_SEPARATOR, new String ("\\"));
        // Explicit null, which reads the same as no entry.
        set (LOCAL_TRANSACTION_CONNECT_MODE, null);
        set (USE_APACHE_LOAD_EXTRNAL_DTD, new String("true"));
        set (HTTP_URL_CONNECTION_AUTO_DISCONNECT, new String("true"));
        set (CHECK_SERVER_AVAILABILITY, new String("false"));
    	set (GET_SERVER_VERSION, new String("false"));
    	set (IS_OPTIMIZATION_ON, new String("true"));
    	set (DURATION_LOGGING_LEVEL, new String("DEBUG"));
    	// The %...% placeholders are kept literally here; nothing in this class substitutes them.
    	set (DURATION_LOGGING_PATTERN, new String("Timekeeper[operation=%OPERATION%, totalOperationDuration=%TOTAL_OPERATION_DURATION%, totalCommunicationDuration=%TOTAL_COMMUNICATION_DURATION%, taminoServerDuration=%TAMINO_SERVER_DURATION%, xmlParseDuration=%XML_PARSE_DURATION%]"));
    	set (DISABLE_INO_DEFINATION, new String("false"));
    }




    // The singleton instance.
    private static TPreference singleton = null;

    // Store for preferences.
    private HashMap<String, Object> preferences = null;
}
