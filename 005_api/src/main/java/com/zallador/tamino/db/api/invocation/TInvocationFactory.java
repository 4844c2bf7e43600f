/*
 * Creates invocation objects for a database URI. It picks a class from the URI's protocol and the
 * invocation modifier in the preferences, then calls that class's String constructor by
 * reflection. A fixed table of specifiers maps protocol plus modifier to a class, and the first
 * match wins. An unmatched protocol or a malformed URI becomes a TInvocationException. Class
 * objects are loaded once into static fields and reused, and getInstance returns one shared
 * factory.
 */
package com.zallador.tamino.db.api.invocation;

import com.zallador.tamino.db.api.common.TPreference;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

public class TInvocationFactory {

	protected TInvocationFactory() {
	}

	public TInvocation newInvocation(String databaseURI)
			throws TInvocationException {
		// The modifier is read from the global preferences on every call, so the same URI can
		// resolve to a different class after the preference changes.
		Class invocationClass = getInvocationClass(databaseURI,
				TPreference.getInstance().getInvocationModifier());
		// Needs a public constructor taking one String. The stringClass check loads String on
		// first use and reuses it afterward.
		return newInvocation(
				invocationClass,
				new Class[] { stringClass == null ? stringClass = loadClass("java.lang.String")
						: stringClass },
						new Object[] { databaseURI });
	}

	public TInvocation newInvocation(String databaseURI, String userId,
			String password) throws TInvocationException {
		Class invocationClass = getInvocationClass(databaseURI,
				TPreference.getInstance().getInvocationModifier());
		// Needs a public constructor taking three Strings in the order URI, user id, password.
		// Only the first slot can load String; the other two then find it cached.
		return newInvocation(
				invocationClass,
				new Class[] {
						stringClass == null ? stringClass = loadClass("java.lang.String")
								: stringClass,
								stringClass == null ? stringClass = loadClass("java.lang.String")
										: stringClass,
										stringClass == null ? stringClass = loadClass("java.lang.String")
												: stringClass }, new Object[] { databaseURI,
														userId, password });
	}

	public static TInvocationFactory getInstance() {
		return singleton;
	}

	/**
	 * Each reflection failure becomes a TInvocationException with its own message. An exception
	 * thrown inside the constructor itself arrives wrapped as InvocationTargetException.
	 */
	private TInvocation newInvocation(Class invocationClass,
			Class[] parameterTypes, Object[] parameters)
			throws TInvocationException {
		try {
			Constructor invocationClassConstructor = invocationClass
					.getConstructor(parameterTypes);
			return (TInvocation) invocationClassConstructor
					.newInstance(parameters);
		} catch (NoSuchMethodException noSuchMethodException) {
			throw new TInvocationException(
					"Invocation class has wrong constructor.",
					noSuchMethodException);
		} catch (InvocationTargetException invocationTargetException) {
			throw new TInvocationException("Invocation constructor failed.",
					invocationTargetException);
		} catch (IllegalAccessException illegalAccessException) {
			throw new TInvocationException(
					"Invocation class is not accessible.",
					illegalAccessException);
		} catch (InstantiationException instantiationException) {
			throw new TInvocationException(
					"Invocation class can not be instantiated.",
					instantiationException);
		}
	}

	private Class getInvocationClass(String databaseURI, String modifier)
			throws TInvocationException {
		// A null modifier is treated as empty, so it matches the table entries registered with "".
		if (modifier == null) {
			modifier = "";
		}

		try {
			String protocol = getProtocol(databaseURI);

			for (int i = 0; i < invocationSpecifierList.length; i++) {
				Class invocationClass = invocationSpecifierList[i]
						.getInvocationClass(protocol, modifier);
				if (invocationClass != null) {
					return invocationClass;
				}
			}

			throw new TInvocationException(
					"Unknown protocol specified:" + protocol);
		} catch (MalformedURLException malformedURLException) {
			throw new TInvocationException(
					"Database specified with malformed URL",
					malformedURLException);
		}
	}

	/**
	 * java.net.URL throws MalformedURLException for a protocol it does not know. The "Unknown
	 * protocol" error is therefore reached only for protocols URL accepts but the table lacks,
	 * such as "ftp".
	 */
	private String getProtocol(String databaseURI) throws MalformedURLException {
		URL url = new URL(databaseURI);
		return url.getProtocol();
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an Error, so callers do not receive it as a
	 * TInvocationException.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException notFoundException) {
			throw new NoClassDefFoundError(notFoundException.getMessage());
		}
	}

	/**
	 * One table row. It matches only when both the protocol and the modifier are equal, and null
	 * values are stored as empty strings.
	 */
	private static class TInvocationSpecifier {
		public TInvocationSpecifier(String protocol, String modifier,
				Class invocationClass) {
			this.protocol = protocol == null ? "" : protocol;
			this.modifier = modifier == null ? "" : modifier;
			this.invocationClass = invocationClass;
		}

		public Class getInvocationClass(String protocol, String modifier) {
			return (this.protocol.equals(protocol) && this.modifier
					.equals(modifier)) ? invocationClass : null;
		}

		private String protocol;
		private String modifier;
		private Class invocationClass;
	}

	static Class stringClass;
	static Class httpInvocationClass;

	private static TInvocationFactory singleton = new TInvocationFactory();

	/**
	 * Both http and https map to the same class, loaded once during class initialization. If that
	 * class cannot be found, the NoClassDefFoundError from loadClass aborts initialization of the
	 * factory class.
	 */
	private static TInvocationSpecifier[] invocationSpecifierList = {
			new TInvocationSpecifier("http", "",
					httpInvocationClass == null ? httpInvocationClass = loadClass("com.zallador.tamino.db.api.invocation.http.THTTPInvocation")
							: httpInvocationClass),
							new TInvocationSpecifier("https", "",
									httpInvocationClass == null ? httpInvocationClass = loadClass("com.zallador.tamino.db.api.invocation.http.THTTPInvocation")
											: httpInvocationClass), };
}
