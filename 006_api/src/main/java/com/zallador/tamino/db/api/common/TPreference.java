/*
 * Holds process-wide configuration as key-value pairs in one lazily created instance reached
 * through getInstance. The private constructor fills a HashMap with defaults, typed setters store
 * values as strings through set, and every typed getter reads through get, which lets a JVM system
 * property with the same key override the stored value. Boolean getters parse with
 * Boolean.valueOf, so a missing key, null or any text other than a case-insensitive "true" reads
 * as false. Keys without a default, such as the invocation modifier or accept encoding, read as
 * null until set.
 */
package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import java.util.HashMap;

/**
 * A preference object contains settings for the system.
 * 
 */
public class TPreference {
	
	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static TPreference singleton = null;

	/**
	 * Maps key constants to values; all values are Strings except the default object model entry,
	 * which holds an object.
	 */
	private HashMap preferences = null;

	/*---- defaults for object models ----*/
	public static final String USE_APACHE_LOAD_EXTRNAL_DTD ="com.zallador.tamino.db.api.objectModel.useApacheLoadExternalDTD";
	public static final String ENCODING = "com.zallador.tamino.db.api.io.Encoding";
	public static final String ACCEPT_ENCODING = "com.zallador.tamino.db.api.io.AcceptEncoding";
	public static final String DEFAULT_OBJECT_MODEL = "com.zallador.tamino.db.api.objectModel.DefaultObjectModel";
	public static final String USE_INVALIDATABLE_ACCESSORS = "com.zallador.tamino.db.api.accessor.useInvalidatableAccessors";
	public static final String USE_RETRY_HANDLER = "com.zallador.tamino.db.api.invocation.useRetryHandler";
	public static final String INVOCATION_MODIFIER = "com.zallador.tamino.db.api.invocation.invocationModifier";
	
	/*---- connections ----*/
	public static final String USERID_DOMAIN_SEPARATOR = "com.zallador.tamino.db.api.connection.UserIdDomainSeparatorCharacter";
	public static final String LOCAL_TRANSACTION_CONNECT_MODE = "com.zallador.tamino.db.api.connection.localTransactionConnectMode";

	/*---- http invocation ----*/
	public static final String HTTP_URL_CONNECTION_AUTO_DISCONNECT = "com.zallador.tamino.db.api.invocation.http.autoDisconnect";
	public static final String CHECK_SERVER_AVAILABILITY = "com.zallador.tamino.db.api.invocation.TAbstractInvocation.checkServerAvailability";
	public static final String GET_SERVER_VERSION = "com.zallador.tamino.db.api.accessor.TSystemAccessor.getServerVersion";
	/*---- optimization ----*/
	public static final String IS_OPTIMIZATION_ON = "com.zallador.tamino.db.api.common.TOptimizationHints.isOn";

	/*---- Duration Logging ----*/
	public static final String DURATION_LOGGING = "com.zallador.tamino.db.api.logging.DurationLogging";
	public static final String DURATION_LOGGING_LEVEL  = "com.zallador.tamino.db.api.logging.DurationLoggingLevel";
	public static final String DURATION_LOGGING_PATTERN = "com.zallador.tamino.db.api.logging.DurationLoggingPattern";

	/*---- Disable INO Definations ----*/
	public static final String DISABLE_INO_DEFINATION  = "com.zallador.tamino.db.api.logging.DisableINODefinations";
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the constructor
	 * therefore runs once.
	 */
	public static synchronized TPreference getInstance() {
		if (singleton == null) {
			singleton = new TPreference();
		}
		return singleton;
	}

	public String getEncoding() {
		return (String)get(ENCODING);
	}

	/**
	 * @return returns the default object model, initially an instance of TDOMObjectModel
	 */
	public Object getDefaultObjectModel() {
		// Returns the stored TDOMObjectModel instance unless a system property with this key is
		// set, in which case the property's String is returned instead.
		return get(DEFAULT_OBJECT_MODEL);
	}

	/**
	 * @return returns the default buffer size. Default buffer size is the
	 *         amount of bytes for the buffer of a byte - character converter
	 */
	public int getDefaultBufferSize() {
		// Fixed at 5 * 1024 = 5120 bytes; it is not stored in the map, so neither set nor a system
		// property changes it.
		return 5*1024;
	}
	
	public void setInvocationModifier(String value){
		set(INVOCATION_MODIFIER,value);
	}
	public String getInvocationModifier(){
		return (String)get(INVOCATION_MODIFIER);
	}
	
	public boolean useInvalidatableAccessorsIsEnabled() {
		// Example: a stored "TRUE" gives true, while "yes" or an unset key gives false, since this
		// key has no default.
		return Boolean.valueOf((String)get(USE_INVALIDATABLE_ACCESSORS)).booleanValue();
	}
	
	public boolean useApacheLoadExternalDTD() {
		return Boolean.valueOf((String)get(USE_APACHE_LOAD_EXTRNAL_DTD)).booleanValue();
	}
	
	public boolean useRetryHandler() {
		// Defaults to "true", but starting the JVM with this key set to false makes get return the
		// property and this method false, whatever setUseRetryHandler stored.
		return Boolean.valueOf((String)get(USE_RETRY_HANDLER)).booleanValue();
	}
	
	public void setUseInvalidatableAccessorsIsEnabled(boolean b) {
		set(USE_INVALIDATABLE_ACCESSORS,String.valueOf(b));
	}
	
	public void setUseApacheLoadExternalDTD(boolean b) {
		set(USE_APACHE_LOAD_EXTRNAL_DTD,String.valueOf(b));
	}
	
	public void setUseRetryHandler(boolean b) {
		set(USE_RETRY_HANDLER,String.valueOf(b));
	}

	public String getUserIdDomainSeparator(){
		// Default is a single backslash character; the literal "\\" is only Java escaping.
		return (String)get(USERID_DOMAIN_SEPARATOR); 
	}
	
	public void setLocalTransactionConnectMode(String value) {
		set(LOCAL_TRANSACTION_CONNECT_MODE,value);
	}
	
	public String getLocalTransactionConnectMode() {
		// The constructor stores null here, so this returns null, the same as an absent key,
		// unless set or overridden by a system property.
		return (String)get(LOCAL_TRANSACTION_CONNECT_MODE);
	}
	
	public void setAutoDisconnectHttpUrlConnection(boolean enabled) {
		set(HTTP_URL_CONNECTION_AUTO_DISCONNECT, String.valueOf(enabled));
	}
	
	public boolean getAutoDisconnectHttpUrlConnection() {
		// Defaults to true, unlike the server availability and server version flags below, which
		// default to false.
		return Boolean.valueOf((String)get(HTTP_URL_CONNECTION_AUTO_DISCONNECT)).booleanValue();
	}
	
		public void setCheckServerAvailability(boolean enabled) {
			set(CHECK_SERVER_AVAILABILITY, String.valueOf(enabled));
		}
		
		public boolean getCheckServerAvailability() {
			return Boolean.valueOf((String)get(CHECK_SERVER_AVAILABILITY)).booleanValue();
		}

		public void setGetServerVersion(boolean enabled) {
			set(GET_SERVER_VERSION,String.valueOf(enabled));
		}
		
		public boolean getGetServerVersion() {
			return Boolean.valueOf((String)get(GET_SERVER_VERSION)).booleanValue();
		}
	
		/**
		 * enables/disables the optimization hints
		 */
		public void setIsOptimizationOn(boolean enabled) {
			set(IS_OPTIMIZATION_ON, String.valueOf(enabled));
		}
		
		public boolean getIsOptimizationOn() {
			return Boolean.valueOf((String)get(IS_OPTIMIZATION_ON)).booleanValue();
		}

		/*---- Duration Logging ----*/
		public void setDurationLogging(String value) {
			set(DURATION_LOGGING, value);
		}

		public String getDurationLogging() {
			return (String)get(DURATION_LOGGING);
		}
		
		public void setDurationLoggingLevel(String value) {
			set(DURATION_LOGGING_LEVEL, value);
		}

		public String getDurationLoggingLevel() {
			return (String)get(DURATION_LOGGING_LEVEL);
		}
		
		public void setDurationLoggingPattern(String value) {
			set(DURATION_LOGGING_PATTERN, value);
		}

		public String getDurationLoggingPattern() {
			// The default pattern contains %NAME% placeholders; this method returns it as stored,
			// with the placeholders unreplaced.
			return (String)get(DURATION_LOGGING_PATTERN);
		}

		/*---- disable INO definations ----*/
		public void setDisableINO(boolean enabled) {
			set(DISABLE_INO_DEFINATION,String.valueOf(enabled));
		}

		public boolean getDisableINO() {
			return Boolean.valueOf((String)get(DISABLE_INO_DEFINATION)).booleanValue();
		}
			
		
		/*---- accept encoding ----*/
		public  void setAcceptEncoding(String value) {
			set(ACCEPT_ENCODING, value);
		}
	
		public String getAcceptEncoding() {
			// No default, so null unless set via setAcceptEncoding or a system property.
			return (String)get(ACCEPT_ENCODING);
		}
		
		/***************** set/check ****************************/

		private void set(String key, Object object) {
			// Accepts null values, as the constructor's local transaction entry shows; a later set
			// for the same key replaces the earlier value.
			preferences.put(key, object);
		}

		/**
		 * gets an object of the settings object. Looks first for a
		 * corresponding system property. If not found, looks for a corresponding
		 * stored preference. If also not found, null is returned
		 */
		private Object get(String key) {

			Object value;
			// System properties are checked first on every call, so a property added at runtime
			// takes effect immediately and a property with a value hides any stored one.
			value = System.getProperty(key);
			if (value == null) {
				// Falls back to the map only when no property exists; a key absent from both
				// returns null.
				value = preferences.get(key);
			}
			return value;
		}

		/***************** initialize ****************************/

		private TPreference() {
			// Must be created before the set calls below, which write into it.
			preferences = new HashMap();

			set(ENCODING, new String("utf-8"));

			set(DEFAULT_OBJECT_MODEL, TDOMObjectModel.getInstance());
			set(USE_RETRY_HANDLER, new String("true"));

			set(USERID_DOMAIN_SEPARATOR, new String("\\"));
			set(LOCAL_TRANSACTION_CONNECT_MODE, null);
			
			set(USE_APACHE_LOAD_EXTRNAL_DTD, new String("true"));
			set(HTTP_URL_CONNECTION_AUTO_DISCONNECT, new String("true"));
			set(CHECK_SERVER_AVAILABILITY, new String("false"));
			set(GET_SERVER_VERSION, new String("false"));
			
			set(IS_OPTIMIZATION_ON, new String("true"));

			set(DURATION_LOGGING_LEVEL, new String("DEBUG"));
			set(DURATION_LOGGING_PATTERN, new String("Timekeeper[operation=%OPERATION%, totalOperationDuration=%TOTAL_OPERATION_DURATION%, totalCommunicationDuration=%TOTAL_COMMUNICATION_DURATION%, taminoServerDuration=%TAMINO_SERVER_DURATION%, xmlParseDuration=%XML_PARSE_DURATION%]"));

			set(DISABLE_INO_DEFINATION, new String("false"));			
		}
}
