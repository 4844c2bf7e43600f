package com.zallador.common.instrumentation.contract;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Decides per class whether precondition checks run, using a map from class-name prefixes to
 * states that is loaded once when this class is initialized.
 */
public class Contract {

    /** Cached class object of this class, used to name the logger. */
    static Class contractClass;

    /**
     * Static initializers run in textual order, so this logger must stay declared above the static
     * block; doInit logs through it and would meet a null otherwise.
     */
    static Logger logger = LoggerFactory.
                           getLogger(( (contractClass == null) ?
                               (contractClass = classForName("com.zallador.common.instrumentation.contract.Contract")) :
                contractClass) .getName());
    /** Undefined option value */
    final static int UNDEFINED = -1;
    /**
     * Value of the _DISABLED_ state<br>
     */
    final static int DISABLED = 1;
    /**
     * Value of the _DISABLED_BY_DEFAULT_ state<br>
     */
    final static int DISABLED_BY_DEFAULT = 2;
    /**
     * Value of the _ENABLED_BY_DEFAULT_ state<br>
     */
    final static int ENABLED_BY_DEFAULT = 3;
    /**
     * Value of the _ENABLED_ state<br>
     */
    final static int ENABLED = 4;
    /**
     * Name of system property for the config filename.
     */
    static String configFileProperty =
    "com.zallador.common.instrumentation.contract.ConfigFileName";
    /**
     * Name of resource bundle. This must be in CLASSPATH
     */
    static String baseName = "contract";
    /**
     * Map with contract config. Maps class names to one of DISABLED,
     * ENABLED_BY_DEfAULT, DISABLED_BY_DEFAULT, ENABLED
     */
    static Map configMap;

    /**
     * Execute one-time init stuff
     */
    static {
        // Runs once per class loader, so later changes to the property or to the configuration
        // file are not seen.
        doInit();
    }

    /**
     * Initialize-code for contract genration, executed one time on class
     * load.
     *
     */
    static void doInit () {
        logger.fine ("Contract", "static code", "started!!");

        String configFileName = null;
        configMap = null;
        try {
            // Check the system property specifying the configuration
            // filename. If set, try to read the file, otherwise read
            // from resource bundle.
            configFileName = System.getProperty (configFileProperty);
            // An unset or empty property selects the classpath bundle. A set property never falls
            // back to the bundle, even when its file is missing.
            if (configFileName == null || configFileName.length() == 0) {
                // If no system property use the resource bundle.
                ResourceBundle bundle = ResourceBundle.getBundle (baseName);
                Enumeration en = bundle.getKeys();
                configMap = new HashMap();
                for (; en.hasMoreElements();) {
                    String key = (String) en.nextElement();
                    configMap.put (key, bundle.getObject (key));
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine ("Contract", "static code", "Properties read from resource bundle");
                }
            }
            else {
                // Check if the filename points to an existing file.
                File file = new File (configFileName);
                // A missing path or a directory leaves configMap null, which ends in the single
                // GLOBAL default further below.
                if (! file.exists ()) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.
                            fine ("Contract", "static code",
                                  "File '" + configFileName +
                                  "' does not exist");
                    }
                    configMap = null;
                }
                else if (! file.isFile()) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.severe ("Contract", "static code", "File '" + configFileName +
                                    "' is not a file");
                    }
                    configMap = null;          
                }
                else {
                    // Read properties from file
                    Properties props = new Properties ();
                    FileInputStream in = new FileInputStream (
                        new File (configFileName));
                    try {
                        props.load (in);
                    }
                    finally {
                        in.close ();
                    }
                    configMap = props;
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine ("Contract", "static code",
                                     "Properties read from file:" + configFileName +
                                     " specified by -D option");
                    }
                }
            }
            if (configMap != null) {
                // Convert map entries to integer values, remember
                // values association in getCheckValue().
                for (Iterator it = configMap.keySet().iterator(); it.hasNext(); ) {
                    String name = (String) it.next();
                    String entry = (String) configMap.get (name);
                    int newEntry = getCheckValue (entry);
                    if (newEntry == UNDEFINED) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine ("Contract", "static code",
                                         "Undefined precondition option '" +
                                         entry + "' for entry '" + name + "'");
                        }
                        // Unknown values are removed so that every value left is an Integer, which
                        // isEnabled casts to.
                        it.remove ();
                        continue;
                    }
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine ("Contract", "static code", "Entry '" + name +
                                     "' converted to '" + entry +
                                     "::" + newEntry + "'");
                    }
                    configMap.put (name, new Integer (newEntry));
                }
            }
        }
        catch (FileNotFoundException ffne) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.severe ("Contract", "static code",
                            "Could not open properties file '" + configFileName + "'");
            }
            configMap = null;
        }
        catch (MissingResourceException mre) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.severe("Contract", "static code",
                           "Could not find the resource bundle: Exception: " + mre);
            }
            configMap = null;
        }
        catch (IOException ioe) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.severe("Contract", "static code",
                           "Cannot load the properties from file: '" + configFileName + "'; error: " + ioe);
            }
            configMap = null;
        } catch (AccessControlException e) {
            // Access denied: fall back to the default configuration.
            configMap = null;
        }
        // Every failure path ends here. With only GLOBAL set to disabledByDefault, isEnabled
        // returns false for every class.
        if (configMap == null) {
            // As default set all preconditions to the
            // DISABLED_BY_DEFAULT state.
            configMap = new HashMap (1);
            configMap.put ("GLOBAL",
                           new Integer (DISABLED_BY_DEFAULT));
        }
    }

    /**
     * Map the passed string to the given integer value.<br>
     * Return UNDEFINED if not known.
     */
    static int getCheckValue (String option) {
        // Matching is exact and case-sensitive, so "Enabled" yields UNDEFINED and its entry is
        // dropped.
        int result = UNDEFINED;
        if (option.equals ("enabled")) {
            result = ENABLED;
        }
        else if (option.equals ("enabledByDefault")) {
            result = ENABLED_BY_DEFAULT;
        }
        else if (option.equals ("disabledByDefault")) {
            result = DISABLED_BY_DEFAULT;
        }
        else if (option.equals ("disabled")) {
            result = DISABLED;
        }
        return result;
	}

    /******************************************************************************
     * Return true if precondition checks are enabled for a particular class.<br>
     * The given class is used to get it's class name. Resolving the
     * configuration state starts with the global entry and then walks the
     * dot-separated prefixes of the class name (packages first, then the full
     * class name). Each prefix with an entry overrides the state found so far;
     * the walk stops as soon as a prefix is set to enabled or disabled.
     *
     * @param classObj The class object to test.  If <code>null</code>, then
     * the global instrumentation state is checked.
     * @return Return <code>true</code> if precondition checks are enabled for the given class.
     */
	public static boolean isEnabled (Class classObj) {
		int i;
        //class name ("" if called with null)
		String className = "";
        if (classObj != null)
            className = classObj.getName();
        // UNDEFINED as dot makes the first pass read GLOBAL; DISABLED_BY_DEFAULT is the answer
        // when no entry matches at all.
        i = isEnabled (className, UNDEFINED, DISABLED_BY_DEFAULT);

        // Relies on the numeric order DISABLED < DISABLED_BY_DEFAULT < ENABLED_BY_DEFAULT <
        // ENABLED. Renumbering the constants changes this test.
        boolean result =  i > DISABLED_BY_DEFAULT;  // enabled by default or enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine ("Contract", "isEnabled()",  className + ": result: " + result);
        }
        return result;
    }

    /**
     * Get the value for precondition test state of the passed class.
     */
    static int isEnabled(String className, int dot, int result) {
        //defaults to parent result
        int nextResult = result;
        // For "a.b.C" the passes read GLOBAL, "a", "a.b" and "a.b.C", with dot going -1, 1, 3, 5.
        // The walk stops at the first enabled or disabled, so such an entry on GLOBAL or a package
        // overrides any more specific entry; only the ByDefault states can be overridden.
        Integer found;
        // An empty name reads GLOBAL, then reads it again with dot 0 and stops there.
        if(dot < 0 || className.length() <= 0) {
            //check global
            if ((found = (Integer)configMap.get ("GLOBAL")) != null)
                nextResult = found.intValue();
        }
        else {
            //check the name prefix up to the current dot
            if((found = (Integer)configMap.get (className.substring(0, dot))) != null)
                nextResult = found.intValue();
        }
        // nep marks the pass that has just checked the full name, after which there is nothing
        // deeper to look up. Recursion depth is the number of dots plus two.
        int indexOfNext = -1, nep = 0;
        //if exact match or no exact match need to get substring with next dot
        if(dot >= className.length()) {//last pass
            nep = 1;
        }
        else if ((indexOfNext = className.indexOf('.', dot+1)) < 0) {
            // no further dot: next pass checks the full name
            indexOfNext = className.length();
        }

        //if the current result is enabled or disabled no need to check any further
        if(nextResult == ENABLED || nextResult == DISABLED || nep == 1) return nextResult;
        //look in the next depth
        return isEnabled(className, indexOfNext, nextResult);

    }

    /** Loads the class with the given name. */
    static Class classForName (String className) {
        // Turns the checked exception into an Error so that this call can sit in a static field
        // initializer, which may not throw checked exceptions.
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
