package com.zallador.tamino.db.api.invocation;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Instances of the class <code>TInvocationFactory</code> are used to create a
 * TInvocation instance given an URL. The supported protocols are configured in
 * the <code>invocationSpecifierList</code>. If the protocol of the given URL
 * is unknown or the URL is malformed, a {@link TInvocationException} is thrown.
 */
public class TInvocationFactory {

	/**
	 * Static member to store the factory instance.
	 */
	private static TInvocationFactory singleton = new TInvocationFactory();

	/**
	 * Lists all supported protocols.
	 */
	private static TInvocationSpecifier[] invocationSpecifierList = {
		new TInvocationSpecifier("http", "", (TInvocationFactory.cachedHttpInvocationClass == null ? 
			(TInvocationFactory.cachedHttpInvocationClass = loadClass("com.zallador.tamino.db.api.invocation.http.THTTPInvocation")) : 
			TInvocationFactory.cachedHttpInvocationClass)),
		new TInvocationSpecifier("https", "", (TInvocationFactory.cachedHttpInvocationClass == null ? 
			(TInvocationFactory.cachedHttpInvocationClass = loadClass("com.zallador.tamino.db.api.invocation.http.THTTPInvocation")) : 
			TInvocationFactory.cachedHttpInvocationClass))
	};

	/**
	 * Filled on first use by newInvocation and reused afterwards.
	 */
	static Class cachedStringClass;

	/**
	 * Has no initializer on purpose: the specifier list above assigns it during class
	 * initialization, and an explicit initializer here would run later and reset it. If the HTTP
	 * invocation class cannot be loaded, the factory class itself fails to initialize.
	 */
	static Class cachedHttpInvocationClass;

	/**
	 * Constructor of the invocation factory.
	 */
	protected TInvocationFactory () {}



	/**
	 * Creates a concrete invocation given a URL.
	 *
	 * @param databaseURI URL of the Tamino object.
	 *
	 * @return the invocation depending on the protocol. The returned value is never <code>null</code>.
	 *
	 * @exception TInvocationException is thrown if something went wrong.
	 */

	public TInvocation newInvocation (String databaseURI) throws com.zallador.tamino.db.api.invocation.TInvocationException {
		// The invocation class must have a public constructor that takes a single String.
		return newInvocation(
			getInvocationClass (databaseURI,
			com.zallador.tamino.db.api.common.TPreference.getInstance().getInvocationModifier()),
			new Class[] {(cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : 
				cachedStringClass)},
			new Object[] {databaseURI}
		);
	}

	/**
	 * Creates a concrete invocation given a URL providing the 
	 * username and password for user authentification.
	 *
	 * @param databaseURI URL of the Tamino object.
	 * @param user user name for authentification.
	 * @param pass password for authentification.
	 *
	 * @return the invocation depending on the protocol. The returned value is never <code>null</code>.
	 *
	 * @exception TInvocationException is thrown if something went wrong.
	 */

	public TInvocation newInvocation (String databaseURI, String user, String pass) throws com.zallador.tamino.db.api.invocation.TInvocationException {
		// A null user or password is passed through unchanged to a public constructor taking three
		// Strings.
		return newInvocation(
			getInvocationClass (databaseURI,
			com.zallador.tamino.db.api.common.TPreference.getInstance().getInvocationModifier()),
			new Class[] {(cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass),
				(cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass),
				(cachedStringClass == null ? (cachedStringClass = loadClass("java.lang.String")) : cachedStringClass)},
			new Object[] {databaseURI, user, pass}
		);
	}

	/**
	 * Static method to accesse the invocation factory singleton instance. 
	 * 
	 * @return reference to the singleton object of class InvocationFactory. 
	 */
	public static TInvocationFactory getInstance () {

		return singleton;
	}

	/**
	 * Creates a new instance.
	 *
	 * @param invocation invocation class.
	 * @param parms types of the arguments.
	 * @param args data items.
	 *
	 * @exception TInvocationException if construction failed.
	 */

	private TInvocation newInvocation (Class invocation, Class[] parms, Object[] args) throws com.zallador.tamino.db.api.invocation.TInvocationException {

		try {
			// An exception thrown inside the constructor arrives wrapped in
			// InvocationTargetException and is wrapped once more here.
			return (TInvocation) invocation.getConstructor(parms).newInstance(args);
		} catch (NoSuchMethodException e) {
			throw new TInvocationException("Invocation class has wrong constructor.", e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new TInvocationException("Invocation constructor failed.", e);
		} catch (IllegalAccessException e) {
			throw new TInvocationException("Invocation class is not accessible.", e);
		} catch (InstantiationException e) {
			throw new TInvocationException("Invocation class can not be instantiated.", e);
		}

	}

	/**
	 * Returns the invocation class.
	 *
	 * @param databaseURI URL of the Tamino object.
	 * @param invocationModifier invocation modifier value.
	 *
	 * @return class of the invocation
	 *
	 * @exception  TInvocationException	If the protocol was not found.
	 */
	private Class getInvocationClass (String databaseURI, String invocationModifier) throws com.zallador.tamino.db.api.invocation.TInvocationException {

		Class invocationClass;
		String protocol;

		// Null is treated as the empty modifier, which matches the http and https entries.
		if (invocationModifier == null) {
			invocationModifier = "";
		}

		try {

			protocol = getProtocol(databaseURI);

			// The first entry that matches both protocol and modifier wins.
			for (int i = 0; i < invocationSpecifierList.length; i++) {

				invocationClass = invocationSpecifierList[ i].getInvocationClass(protocol, invocationModifier);
				if (invocationClass != null) {
					return invocationClass;
				}

			}

			// Also thrown for a known protocol when the modifier matches no entry.
			throw new TInvocationException("Unknown protocol specified:" + protocol);

		} catch (MalformedURLException e) {
			// java.net.URL also rejects a scheme it has no handler for, so such URIs end up here
			// rather than at the unknown-protocol message.
			throw new TInvocationException("Database specified with malformed URL", e);
		}

	}

	/**
	 * Returns the protocol of the given databaseURI.
	 * 
	 * @param databaseURI URL of the Tamino object.
	 * @return Protocol scheme used during communication.
	 * 
	 * @exception MalformedURLException If the database  syntax is not valid.
	 */
	private String getProtocol (String databaseURI) throws MalformedURLException {

		URL databaseURL;
		databaseURL = new URL(databaseURI);
		return databaseURL.getProtocol();

	}

	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cfne) {
			// A missing class is rethrown as an Error instead of being swallowed.
			throw new NoClassDefFoundError(cfne.getMessage());
		}
	}

	private static class TInvocationSpecifier {

		/**
		 * Constructs object for a given protocol.
		 *
		 * @param protocol name of the protocol.
		 * @param invocationModifier value of the invocation modifier.
		 * @param invocationClass class of the invocation.
		 */
		public TInvocationSpecifier (String protocol, String invocationModifier, Class invocationClass) {

			// Nulls are replaced so that the equals calls below never run on null; a null argument
			// simply does not match.
			this.protocol = (protocol == null ? "" : protocol);
			this.invocationModifier = (invocationModifier == null ? "" : invocationModifier);
			this.invocationClass = invocationClass;
		}

		/**
		 * Returns class of the invocation.
		 *
		 * @param protocol name of the protocol.
		 * @param invocationModifier value of the invocation modifier.
		 * @return class of the invocation, or <code>null</code> if protocol and modifier do not match.
		 */
		public Class getInvocationClass (String protocol, String invocationModifier) {
			// Both values must be equal exactly, including case.
			return (this.protocol.equals(protocol) && this.invocationModifier.equals(invocationModifier)
				? this.invocationClass
				: null);
		}

		private String protocol; // protocol name (http)
		private String invocationModifier; // invocation modifier ("")
		private Class invocationClass; // class of the invocation

	}

}
