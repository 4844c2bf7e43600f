/*
 * Both getters return an empty string rather than null. The three-argument constructor replaces
 * null arguments with empty strings, and the message-only constructor leaves the empty field
 * defaults.
 */
package com.zallador.tamino.db.api.invocation;

/**
 * Invocation exception carrying an authorization key and value.
 */
public class TAuthorizationException extends TInvocationException {
	public TAuthorizationException(String message, String authorizationKey,
			String authorizationValue) {
		super(message);
		this.authorizationKey = authorizationKey != null ? authorizationKey : "";
		this.authorizationValue = authorizationValue != null ? authorizationValue
				: "";
	}

	public TAuthorizationException(String message) {
		super(message);
	}

	public String getAuthorizationKey() {
		return authorizationKey;
	}

	public String getAuthorizationValue() {
		return authorizationValue;
	}

	private String authorizationKey = "";
	private String authorizationValue = "";
}
