/*
 * Reports a fixed product code, a tag name cut out of an embedded keyword string, and the Java and
 * operating system versions read from system properties, all through one lazily created shared
 * instance. getInstance is synchronized and builds the instance on its first call. Each instance
 * getter computes its value on first use and caches it in a field, so later calls return the same
 * string. The static getCVSTagName does the keyword stripping and accepts any raw string; main
 * prints all four values.
 */
package com.zallador.tamino.db.api.common;

/**
 * Singleton class which enables to ask the Java API
 * for its "identity". In this case the identity is defined
 * by the product code and the CVS tag name of the current
 * code basis, as well as installation specific details like
 * the Java and operating system version the Java API is running on.
 *
 */
public class TIdentity {

    /**
     * Each cache stays null until its getter first runs.
     */
    private String tagName = null;
    private String javaVersion = null;
    private String osNameAndVersion = null;


    private static TIdentity singleton;

    static {
        singleton = null;
    }


    private static final String  PRODUCT_CODE                    = "TAJ";
    private static final String  CVS_TAG_NAME                    = "$Name: JavaTaminoAPI_4_1_4_42_1_1 $";

    private static final String  CVS_TAG_NAME_PREFIX             = "$Name:";
    private static final String  CVS_TAG_NAME_POSTFIX            = "$";
    private static final String  UNKNOWN_TAG                     = "not tagged";

    private static final String  JAVA_VERSION_KEY                = "java.version";
    private static final String  OS_NAME_KEY                     = "os.name";
    private static final String  OS_VERSION_KEY                  = "os.version";

    private TIdentity() {}

    public static synchronized TIdentity getInstance() {
        if (singleton == null) {
            singleton = new TIdentity();
        }
        return singleton;
    }


    public String getProductCode() {
        return PRODUCT_CODE;
    }


    /**
     * Passes the built-in keyword string to the static parser and keeps the result.
     */
    public String getCVSTagName() {
        if (tagName == null) {
            tagName = getCVSTagName(CVS_TAG_NAME);
        }
        return tagName;
    }


    public String getJavaVersion() {

        if (javaVersion == null) {
            try {
                // "?" is returned when the property is absent; a lookup that throws, such as a
                // denied one, falls back to the fixed text instead.
                javaVersion = System.getProperty(JAVA_VERSION_KEY, "?");
            } catch (Throwable error) {
                javaVersion = "unknown Java version";
            }
        }

        return javaVersion;
    }


    public String getOSNameAndVersion() {

        if (osNameAndVersion == null) {
            try {
                osNameAndVersion = System.getProperty(OS_NAME_KEY, "?");
            } catch (Throwable error) {
                osNameAndVersion = "unknown OS name";
            }

            // The space is appended even when the name lookup failed, so the result always has the
            // form "name version".
            osNameAndVersion += " ";

            try {
                osNameAndVersion += System.getProperty(OS_VERSION_KEY, "?");
            } catch (Throwable error) {
                osNameAndVersion += "unknown OS version";
            }
        }

        return osNameAndVersion;
    }


    /**
     * For example "$Name: X $" gives "X", and "$Name: $" trims to empty and gives "not tagged".
     * Input lacking the prefix or any "$" comes back unchanged; null throws NullPointerException.
     */
    public static String getCVSTagName(final String rawCVSTagName) {
        if (rawCVSTagName.startsWith(CVS_TAG_NAME_PREFIX)) {
            int postfix = rawCVSTagName.lastIndexOf(CVS_TAG_NAME_POSTFIX);
            if (postfix != -1) {
                try {
                    // For "$Name:" alone the last "$" sits at index 0, before the prefix end, so
                    // substring throws and the raw string is returned below.
                    String tag = rawCVSTagName.substring(CVS_TAG_NAME_PREFIX.length(), postfix).trim();
                    return (tag.length() != 0 ? tag : UNKNOWN_TAG);
                } catch (IndexOutOfBoundsException _e) {
                    // if rawTagName is corrupted,
                    // then returns raw tag name
                }
            }
        }
        return rawCVSTagName;
    }


    public static void main(String[] args) {
        System.out.println("Product Code: " + getInstance().getProductCode());
        System.out.println("CVS Tag Name: " + getInstance().getCVSTagName());
        System.out.println("Java Version: " + getInstance().getJavaVersion());
        System.out.println("OS Name     : " + getInstance().getOSNameAndVersion());
    }

}
