package com.zallador.tamino.db.api.common;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.Properties;

/**
 * This class is instantiates Key- and TrustStore for SSL connections.
 * The values for the Key- and TrustStore can be set using Properties or System
 * Properties. <p>
 * If passed Properties will be used first, System Properties will only
 * be considered if certain Properties are not explicitly set in the Properties.
 * <p>
 * <TABLE BORDER="1" CELLSPACING="0" CELLPADDING="3" WIDTH="100%">
 * <TR>
 * <TD ALIGN="CENTER" WIDTH="30%"><B>Description</B></TD>
 * <TD ALIGN="CENTER" WIDTH="15%"><B>Properties</B></TD>
 * <TD ALIGN="CENTER" WIDTH="15%"><B>System Properties</B></TD>
 * <TD ALIGN="CENTER" WIDTH="40%"><B>Comments</B></TD>
 *</TR>
 * <TR>
 * <TD>Path/URL to the keystore</TD>
 * <TD>com.zallador.centrasite.security.keyStore</TD>
 * <TD>javax.net.ssl.keyStore</TD>
 * <TD>mandatory if using client certificates</TD>
 * </TR>
 * <TR>
 * <TD>Type of keystore</TD>
 * <TD>com.zallador.centrasite.security.keyStoreType</TD>
 * <TD>javax.net.ssl.keyStoreType</TD>
 * <TD>optional if using client certificates: may be PKCS12, JKS or none</TD>
 * </TR>
 * <TR>
 * <TD>Password to access keystore</TD>
 * <TD>com.zallador.centrasite.security.keyStorePassword</TD>
 * <TD>javax.net.ssl.keyStorePassword</TD>
 * <TD>optional if using client certificates</TD>
 * </TR>
 * <TR><TD><B>optional for SSL connections</B></TD></TR>
 * <TR>
 * <TD>Path/URL to the truststore</TD>
 * <TD>com.zallador.centrasite.security.trustStore</TD>
 * <TD>javax.net.ssl.trustStore</TD>
 * <TD>mandatory if using SSL</TD>
 * </TR>
 * <TR>
 * <TD>Type of truststore</TD>
 * <TD>com.zallador.centrasite.security.trustStoreType</TD>
 * <TD>javax.net.ssl.trustStoreType</TD>
 * <TD>optional if using SSL: may be PKCS12, JKS or none</TD>
 *</TR>
 * <TR>
 * <TD>Password to access trustore</TD>
 * <TD>com.zallador.centrasite.security.trustStorePassword</TD>
 * <TD>javax.net.ssl.trustStorePassword</TD>
 * <TD>optional</TD>
 * </TR>
 * </TABLE>
 */

public class TSSLProperties {

	/** Property: location of the keystore file */
	public static final String PROP_KEYSTORE = "com.zallador.centrasite.security.keyStore";
	/** Property: password for the keystore file */
	public static final String PROP_KEYSTORE_PW = "com.zallador.centrasite.security.keyStorePassword";
	/** Property: type of keystore. may be empty... */
	public static final String PROP_KEYSTORE_TYPE = "com.zallador.centrasite.security.keyStoreType";
	/** Property: location of the truststore file */
	public static final String PROP_TRUSTSTORE = "com.zallador.centrasite.security.trustStore";
	/** Property: password for the truststore file */
	public static final String PROP_TRUSTSTORE_PW = "com.zallador.centrasite.security.trustStorePassword";
	/** Property: type of truststore. may be empty... */
	public static final String PROP_TRUSTSTORE_TYPE = "com.zallador.centrasite.security.trustStoreType";

	// these are the well known system properties, i.e. the location of the key- and trust-stores
	// are specified this way:

	/** System Property: location of the keystore file */
	private static final String SYS_KEYSTORE = "javax.net.ssl.keyStore";
	/** System Property: password for the keystore file */
	private static final String SYS_KEYSTORE_PW = "javax.net.ssl.keyStorePassword";
	/** System Property: type of keystore. may be empty... */
	private static final String SYS_KEYSTORE_TYPE = "javax.net.ssl.keyStoreType";
	/** System Property: location of the truststore file */
	private static final String SYS_TRUSTSTORE = "javax.net.ssl.trustStore";
	/** System Property: password for the truststore file */
	private static final String SYS_TRUSTSTORE_PW = "javax.net.ssl.trustStorePassword";
	/** System Property: type of truststore. may be empty... */
	private static final String SYS_TRUSTSTORE_TYPE = "javax.net.ssl.trustStoreType";

	private Properties sslProperties;
	private String keyStorePw;
	private KeyStore keyStore;
	private KeyStore trustStore;

	private static final String LOG_NAME = LoggerUtil.getThisClassName();
	private static final Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.28 $");

	/**
	 * Initializes the key- and truststore.
	 * @param sslPropertiesPar	the key- and truststore-properties to be used. may be null, then the mechanism falls back to using
	 * 							standard-system-properties   
	 * @throws TSSLPropertiesException if not all necessary settings are set to lcoate the key and truststore.
	 */
	public TSSLProperties(Properties sslPropertiesPar) throws TSSLPropertiesException {
		// With null, every lookup falls through to the javax.net.ssl system properties.
		this.sslProperties = sslPropertiesPar == null ? new Properties() : sslPropertiesPar;
		this.keyStore = null;
		// The keystore is optional: an empty path skips it and leaves keyStore and keyStorePw
		// null.
		String keyStorePath = getProperty(PROP_KEYSTORE, SYS_KEYSTORE );
		if (keyStorePath.length() > 0) {
			this.keyStorePw = getProperty(PROP_KEYSTORE_PW, SYS_KEYSTORE_PW);
			String keyStoreType = getProperty(PROP_KEYSTORE_TYPE, SYS_KEYSTORE_TYPE);
			// Loaded before the truststore check, so a bad keystore is reported even when the
			// truststore is missing.
			this.keyStore = loadKeyFile(keyStorePath, keyStorePw, keyStoreType);
		}

		String trustStorePath = getProperty(PROP_TRUSTSTORE, SYS_TRUSTSTORE);
		// The truststore is mandatory; with neither property set this throws TAJCME0111.
		if (trustStorePath.length() == 0) throw new TSSLPropertiesException("TAJCME0111");

		if( logger.isLoggable( Level.FINE )){
			// Only the paths are logged here, not the passwords.
			logger.entering(LOG_NAME, "TSSLProperties(keystore=|" + keyStorePath + "| truststore=|" + trustStorePath + "|)");
		}

		String trustStorePw = getProperty(PROP_TRUSTSTORE_PW, SYS_TRUSTSTORE_PW);
		String trustStoreType = getProperty(PROP_TRUSTSTORE_TYPE, SYS_TRUSTSTORE_TYPE);
		// A missing password is read as "" and reaches KeyStore.load as an empty char array, not
		// null.
		this.trustStore = loadKeyFile(trustStorePath, trustStorePw, trustStoreType);
	}

	/**
	 * Initializes the key- and truststore, based on the standard settings of the system properties.
	 * @throws TSSLPropertiesException if not all necessary settings are set to lcoate the key and truststore.
	 */
	public TSSLProperties() throws TSSLPropertiesException {
		this(null);
	}


	public String getKeyStorePw() {
		return this.keyStorePw;
	}

	public KeyStore getKeyStore() {
		return this.keyStore;
	}

	public KeyStore getTrustStore() {
		return this.trustStore;
	}

	private String getProperty(String customPropertyName, String systemPropertyName) {
		// A custom property set to "" is used as is and does not fall back to the system property;
		// only an absent one does.
		String val = sslProperties.getProperty(customPropertyName);
		if (val == null) {	// when the property has not explicit value, we take it from system...
			val = System.getProperty(systemPropertyName);
		}
		
		// Never returns null; "" stands for unset, which callers test with length().
		return val == null ? "" : val;
	}
	
	/** loads certificate*/
	private KeyStore loadKeyFile(String keyfilePath, String password, String keystoreType) throws TSSLPropertiesException {
		// An empty type means the JVM default type, so PKCS12 or JKS need not be named.
		if (keystoreType.length() == 0) keystoreType = KeyStore.getDefaultType();

		InputStream is = null;
		File keyStoreFile = new File(keyfilePath);
		if (! keyStoreFile.exists()) {
			is = tryURL(keyfilePath);
			if (is == null) throw new TSSLPropertiesException("TAJCME0110", keyfilePath);
		} else {
			// exists() can be true while opening still fails, e.g. for a directory, so this
			// reports the same TAJCME0110.
			try {
				is = new FileInputStream(keyStoreFile);
			} catch (FileNotFoundException e) {
				throw new TSSLPropertiesException("TAJCME0110", keyfilePath);
			}
		}
		try {
			KeyStore keyStore = KeyStore.getInstance(keystoreType);
			// A wrong password, wrong type or damaged file all end in TAJCME0112 with path, type
			// and the cause.
			keyStore.load(is, password.toCharArray());
			return keyStore;

		} catch (Exception e) {
			if( logger.isLoggable( Level.WARNING )){
				logger.warning("loadKeyFile failed with exception " + e + ", keystore: " + keyfilePath);
			}
			throw new TSSLPropertiesException("TAJCME0112", keyfilePath, keystoreType, e);

		} finally {
			try {
				// is is never null here, because both cases that leave it null threw above; close
				// errors are ignored so they cannot replace the result or the TAJCME0112
				// exception.
				is.close();
			} catch (IOException ignore) {}
		}
	}

	/** opens the key file as URL, null if that fails */
	private InputStream tryURL(String keyfilePath) {
		try {
			// Any failure, from a malformed URL to a connection error, yields null and its cause
			// is dropped.
			URL keyFileURL = new URL(keyfilePath);
			URLConnection conn = keyFileURL.openConnection();

			return conn.getInputStream();
			
		} catch (Exception e) {
			return null;
		}

	}
	
}
