package com.zallador.tamino.db.api.common;

import com.zallador.tamino.db.api.objectModel.dom.TDOMObjectModel;

import java.util.HashMap;

/**
 * This class holds common preferences for the Tamino API.
 * <p>
 */
public class TPreference {
  /**
   * Identifier for the encoding system property to set the encoding.
   */
  public static final String ENCODING = "com.zallador.tamino.db.api.io.Encoding";

  /**
   * Identifier for specifying the object model used by default when creating a connection.
   */
  public static final String DEFAULT_OBJECT_MODEL =
    "com.zallador.tamino.db.api.objectModel.DefaultObjectModel";

  /**
   * Identifier for the system property to control the usage of invalidatable accessors.
   */
  public static final String USE_INVALIDATABLE_ACCESSORS =
    "com.zallador.tamino.db.api.accessor.useInvalidatableAccessors";
  /**
   * Identifier for the system property to control the invocation modification process.
   */
  public static final String INVOCATION_MODIFIER =
    "com.zallador.tamino.db.api.invocation.invocationModifier";




  /**
   * Gets a default instance of the <code>TPreference</code> class.
   */
  public static synchronized TPreference getInstance() {
    // The instance is created lazily under the class lock, so concurrent first callers share one
    // instance. Construction also calls TDOMObjectModel.getInstance().
    if (singleton == null) {
      singleton = new TPreference();
    }
    return singleton;
  }

  /**
   * Gets a preference value identified by the given key.
   * System properties are searched for the key first.
   * The default values owned by this preference instance are searched afterwards.
   *
   * @param key     The identifier for the preference value.
   */
  public Object get(String key) {
    // A system property wins over a value set here, so the setters have no effect on a key also
    // given with -D. A key found in neither place yields null.
    Object value = System.getProperty(key);
    if (value == null) {
      value = preferences.get(key);
    }
    return value;
  }

  /**
   * Gets the default encoding system.
   *
   * @return The default encoding system.
   */
  public String getEncoding() {
    // The cast holds for the built-in default and for any system property, since both are strings.
    return (String) get(ENCODING);
  }

  /**
   * Gets the default instance of an object model.
   *
   * @return default instance of an object model
   */
  public Object getDefaultObjectModel() {
    return get(DEFAULT_OBJECT_MODEL);
  }

  /**
   * Gets the default buffer size used to initialize the requests.
   *
   * @return The default request size.
   */
  public int getDefaultBufferSize() {
    // A fixed 5120 bytes; it is not read through get, so it cannot be configured.
    return 1024 * 5; // 5 kb
  }

  /**
   * Returns the name of an implementation of the interface TInvocationModifier used for internal instrumentation purposes only to be specified as System property.
   *
   * @return The name of an implementation of the TInvocationModifier.
   */
  public String getInvocationModifier() {
    return (String) get(INVOCATION_MODIFIER);
  }

  /**
   * Sets the name an implementation of the interface TInvocationModifier used for internal instrumentation purposes only.
   * The name denotes the corresponding class, which has to be in the classpath.
   *
   * @param modifier  Name of the implemented class.
   */
  public void setInvocationModifier(String modifier) {
    set(INVOCATION_MODIFIER, modifier);
  }

  /**
   * Returns whether this process should be enabled to use Invalidatable Accessors.
   * @return true if Invalidatable Accessors can be used, false else.
   */
  public boolean useInvalidatableAccessorsIsEnabled() {
    // Anything other than "true" (ignoring case), including an absent value, gives false. The
    // feature is therefore off by default.
    return Boolean.valueOf((String) get(USE_INVALIDATABLE_ACCESSORS)).booleanValue();
  }
  
  /**
   * Sets whether this process should be enabled to use Invalidatable Accessors.
   * @param useInvalidatableAccessors <b>true</b> iff Invalidatable Accessors should be enabled 
   */
  public void setUseInvalidatableAccessorsIsEnabled(boolean useInvalidatableAccessors) {
    set(USE_INVALIDATABLE_ACCESSORS, String.valueOf(useInvalidatableAccessors));
  }

  /**
   * Sets a preference value identified by the given key.
   * The System property is NOT changed by this method!.
   *
   * @param key     The identifier for the preference value.
   * @param value   The setting for the value.
   */
  private void set(String key, Object value) {
    // Changes only the in-memory map of this instance. System properties are left as they are.
    preferences.put(key, value);
  }

  // Default constructor
  private TPreference() {
    // Only the encoding and object model get defaults. The invocation modifier and
    // invalidatable-accessor keys read as null/false until set.
    preferences = new HashMap();

    // Default preferences
    set(ENCODING, new String("utf-8"));
    set(DEFAULT_OBJECT_MODEL, TDOMObjectModel.getInstance());

  }

  private static TPreference singleton = null;
  private HashMap preferences = null;
}
