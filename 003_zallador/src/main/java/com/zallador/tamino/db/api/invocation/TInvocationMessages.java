package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

/**
 * Holds the message keys looked up in the resource bundle named below. Each constant's value
 * equals its name, so the plain string and the constant are interchangeable.
 */
public class TInvocationMessages {
  private static final String resourceBundle = "com.zallador.tamino.db.api.invocation.TInvocationMessages";

	public static final String TAJIVE0301 = "TAJIVE0301";

	public static final String TAJIVE0302 = "TAJIVE0302";
	/**
	 * Could not find constructor of the invocation implementation class
	 */
	public static final String TAJIVE0303 = "TAJIVE0303";
	/**
	 * Could not invoke contructor of the invocation implemntation class, because of {1,eqtype}
	 */
	public static final String TAJIVE0304 = "TAJIVE0304";
	/**
	 * Failed to access constructor of invocation implementation class because of {1,eqtype}
	 */
	public static final String TAJIVE0305 = "TAJIVE0305";
	/**
	 * Failed to instantiate invocation because of {1,eqtype}
	 */
	public static final String TAJIVE0306 = "TAJIVE0306";
	/**
	 * Could not find invocation handler for scheme {0} invcation request(s) may not be processed correctly.
	 */
	public static final String TAJIVE0307 = "TAJIVE0307";

	public static final String TAJIVE0308 = "TAJIVE0308";

	public static final String TAJIVE0309 = "TAJIVE0309";

	public static final String TAJIVE0310 = "TAJIVE0310";

	public static final String TAJIVE0311 = "TAJIVE0311";
  /**
   * Failed to establish a clean connection after session lost
   * new session will not be valid
   */
  public static final String TAJIVE0312 = "TAJIVE0312";
  /**
   * Failed to re-invoke the original command after session lost
   * the original transaction is no longer enlisted, returning null as a result
   */  
  public static final String TAJIVE0313 = "TAJIVE0313";

  public static final String TAJIVE0314 = "TAJIVE0314";
  /**
   * Unable to (re-)connect after session lost
   * the session is not valid. Re-invocation of the original command not possible
   * returning null as result
   */  
  public static final String TAJIVE0315 = "TAJIVE0315";
  /**
   * No need to re-connect after session lost, because the current command was disconnect
   * the session is not valid. Re-invocation of the original command not possible
   * returning null as result
   */  
  public static final String TAJIVE0316 = "TAJIVE0316";

  public static final String TAJIVE0317 = "TAJIVE0317";

  public static final String TAJIVE0318 = "TAJIVE0318";

  public static final String TAJIVE0319 = "TAJIVE0319";

  public static final String TAJIVE0320 = "TAJIVE0320";


  /**
   * A new id is created on each call. Callers set parameters on it, such as {0} for TAJIVE0307,
   * before passing it to an exception.
   */
  public TResourceId createTResourceId (Locale locale, String resourceId) {
    return new TResourceId (resourceBundle, locale, resourceId);
  }
  
}
