package com.zallador.tamino.db.api.common;

/**
 * General helper methods used in Java API implementation.
 * Provides some convenience methods (i.e. a debugging print method)
 * used by the implementation of the Tamino API.
 */

public class TDebug {

    //
    // Attribute declarations
    //

    /**
     * Flag for system debug output.
     */
    private static boolean isOn = false;

    /**
     * Flag whether the global system property was read; while it is false
     * isOn() reads the property on every call.
     * The global system property can be used to turn the
     * TDebug output on and off generally for all applications.
     *
     */
    private static boolean isInitialized = false;

    /**
     * Global system property.
     * Can be used to turn the TDebug output on and off generally for all applications.
     * <pre>Example:<br>
     * system-directive:<br>
     * "-Dcom.zallador.tamino.db.api.common.TDebug.isOn=true"
     * </pre>
     */
    public static final String DEBUG_SYSTEM_PROPERTY = "com.zallador.tamino.db.api.common.TDebug.isOn";

    //
    // Methods
    //

    /**
     * Checks if debugging output is enabled.
     * @return true if debugging is enabled
     */
    public static boolean isOn() {
        // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
        // case. Any other value, or none, means off.
        if (!isInitialized) {
            isOn = Boolean.getBoolean(DEBUG_SYSTEM_PROPERTY);
        }
        return isOn;
    }

    /**
     * Debugging print method.
     * If TDebug.isOn is true the specified message is written to 
     * the system console (System.out).
     *
     * @param  toPrint String object to be written to the system console
     */
    public static void print(String toPrint) {
        // The caller builds toPrint even when output is off; only the write is skipped.
        if (isOn()) {
             System.out.print(toPrint);
        }
    }

    /**
     * Debugging println method.
     * Works analog to "print", but appends a line separator to the output.
     *
     * @param  toPrint String object to be written to the system console
     */
    public static void println(String toPrint) {
        if (isOn()) {
            System.out.println(toPrint);
        }

    }
}
