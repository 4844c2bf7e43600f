package com.zallador.tamino.db.api.invocation;

/**
 * Invocation exception that additionally carries the authorization key and value
 * involved.
 *
 * @see  TException
 *
 */
public class TAuthorizationException extends TInvocationException {

	/**
	 * Constructor with the reason and key/value pair representing the cause of the exception.
	 * A <code>null</code> key or value is replaced by the empty string.
	 *
	 * @param reason texual description of reason.
	 * @param authorizationKey the authorization key.
	 * @param authorizationValue value of the authorization key.
	 */
	public TAuthorizationException (String reason, String authorizationKey, String authorizationValue) {

		super(reason);
		// Nulls are replaced so that the getters never return null.
		this.authorizationKey = (authorizationKey == null ? "" : authorizationKey);
		this.authorizationValue = (authorizationValue == null ? "" : authorizationValue);
	}

	/**
	 * Constructor with the reason of the exception. 
	 *
	 * @param reason string describing the reason.
	 */
	public TAuthorizationException (String reason) {

		// Key and value keep the empty strings from their field initializers.
		super(reason);
	}

	/**
	 * Returns the authorization key.
	 *
	 * @return name of the key.
	 */
	public String getAuthorizationKey () {

		return authorizationKey;
	}

	/**
	 * Returns the value of the authorization key.
	 *
	 * @return value of the authorization key.
	 */
	public String getAuthorizationValue () {

		return authorizationValue;
	}

	private String authorizationKey = "";

	private String authorizationValue = "";

}
