package com.zallador.tamino.db.api.common;

import com.zallador.cst.util.base.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * TIdentity is a singleton wich collects all possible identity informations of the
 * product (Tamino Java class library), the Java environment or the OS.
 * All informations are derived on demand once. Afterwards the singleton
 * returns a cached value.
 */
public class TIdentity {

	/**
	 * Creates new instance of TIdentity
	 */
	private TIdentity() {
		// The bundle lookup sits outside both try blocks, so a missing bundle is thrown out of the
		// constructor and out of getInstance; only a missing key falls back to a placeholder.
		final ResourceBundle bundle = ResourceBundle.getBundle("com.zallador.tamino.db.api.common.ProductInfo");
		try {
			PRODUCT_CODE = bundle.getString("product.code");
			// A value rejected by StringUtil.isNonEmpty gets the same placeholder as a missing
			// key.
			if (!StringUtil.isNonEmpty(PRODUCT_CODE) ) {
				PRODUCT_CODE = "UNKNOWN";
			}
		}
		catch (final Exception resourceException) {
			PRODUCT_CODE = "UNKNOWN";
		}
		
		try {
			PRODUCT_VERSION = bundle.getString("product.version");
			if (!StringUtil.isNonEmpty(PRODUCT_VERSION) ) {
				PRODUCT_VERSION = "UNKNOWN VERSION";
			}
		}
		catch (final Exception resourceException) {
			PRODUCT_VERSION = "UNKNOWN VERSION";
		}
		
	}

	/**
	 * Creates singleton instance or returns existing one.
	 * 
	 * @return the only instance
	 */
    public static synchronized TIdentity getInstance() {
    	// Runs under the class lock, so concurrent first calls create only one instance.
    	if (singleton == null) {
    		singleton = new TIdentity();
    	}
    	return (singleton);
    }


	/**
	 * Yields the product's code.
	 * 
	 * @return product's code
	 */
	public String getProductCode() {
		return PRODUCT_CODE;
	}

	/**
	 * Yields the product's version.
	 * 
	 * @return product's version
	 */
	public String getProductVersion() {
		return PRODUCT_VERSION;
	}


    /**
     * Yields the current Java version.
     *
     * @return Java version
     */
    public String getJavaVersion() {
    	// Computed on the first call and then kept, including a fallback message, so a later
    	// setLocale does not change the returned text.
    	if (javaVersion==null) {
    		try {
    			// "?" when the property is absent; the catch handles a security manager refusing
    			// access.
    			javaVersion = System.getProperty(JAVA_VERSION_KEY,"?");
    		} catch (final Throwable throwable) {
				javaVersion = new TCommonMessages().createTResourceId(getLocale(), "TAJCME0107").getResourceMessage().getMessageContent();
    		}
    	}
    	return javaVersion;
    }

    /**
     * Yields a string which consists of the operating system's name and its version.
     *
     * @return concatenated string [OS_NAME] [OS_VERSION]
     */
    public String getOSNameAndVersion() {
    	if (osNameAndVersion == null) {
    		try {
    			osNameAndVersion = System.getProperty(OS_NAME_KEY,"?");
    		} catch (final Throwable throwable) {
				osNameAndVersion = new TCommonMessages().createTResourceId(getLocale(), "TAJCME0108").getResourceMessage().getMessageContent();
			}
			// The space is added whether or not either lookup failed, giving "? ?" when both
			// properties are absent.
			osNameAndVersion += " ";
    		try {
    			osNameAndVersion += System.getProperty(OS_VERSION_KEY,"?");
    		} catch (final Throwable throwable) {
				osNameAndVersion += new TCommonMessages().createTResourceId(getLocale(), "TAJCME0109").getResourceMessage().getMessageContent();
			}
    	}
    	return osNameAndVersion;
    }

    /**
     * Sets the value to be returned by {@link #getLocale}.
     * Note that after setting  a new {@link java.util.Locale} the methods returning informations may
     * not result in unclean results, because of obtaining informations under different language conditions.
     * 
     * @param locale
     */
    public synchronized void setLocale(final Locale locale) {
    	this.locale = locale;
    }

    /**
     * Gets the the locale used for messages.
     * Default value is obtained by {@link java.util.Locale#getDefault}
     * 
     * @return value set by {@link #setLocale} or Locale.getDefault
     */
    public Locale getLocale() {
    	return locale;
    }

    /**
     * Returns <CODE>true</CODE> if the java version under which tamino runs is
     * below version 1.4.
     * 
     * @return true if version is below 1.4
     */
    public boolean isJavaVersionBelow14() {
    	if (isJavaBelow14==null) {
    		isJavaBelow14 = new Boolean (isJavaVersionBelow14(getJavaVersion()));
    	}
    	return isJavaBelow14.booleanValue();
    }
    
    /**
	 * Returns <CODE>true</CODE> if the java version used is
	 * below version 1.4.
     * This method is Test-friendly.
	 * 
     * @param vers   java version of form 1.x...
	 * @return true if version is below 1.4
	 */
	public static boolean isJavaVersionBelow14 (final String vers) {
		// Only the text up to the second dot is parsed: "1.3.1_02" gives 1.3 (true), while "1.8.0"
		// gives 1.8 and "11.0.2" gives 11.0 (both false).
		final int firstDot = vers.indexOf('.');
		// A string without a dot, such as "17", is parsed whole; one starting with a dot counts as below 1.4.
		if (firstDot != 0) {
			int secondDot = vers.indexOf('.',firstDot+1);
			secondDot = secondDot < 0 ? vers.length() : secondDot;
			Float version;
			try {
				version = new Float(vers.substring(0,secondDot));
				if (version.isNaN()) {
					return true;
				}
				return (version.compareTo(JDK_14_MARK) < 0);
			} catch (final NumberFormatException e) {
				// Unparsable text such as "1.x" also counts as below 1.4.
				return true;
			}
		}
		else return true;
	}


    // some instance vars for caching (lazy call to analyze once then cache)
	private String    javaVersion     = null;
	private String    osNameAndVersion= null;
	private Boolean   isJavaBelow14   = null;

	// various constatnts
	private static String  PRODUCT_CODE = null;
	private static String  PRODUCT_VERSION = null;

	private static final Float   JDK_14_MARK   = new Float("1.4");
	private static final String JAVA_VERSION_KEY = "java.version";
	private static final String OS_NAME_KEY = "os.name";
	private static final String OS_VERSION_KEY = "os.version";

	// the singleton
	private static TIdentity singleton = null;

	// current locale for messages
	private Locale locale = Locale.getDefault();

}
