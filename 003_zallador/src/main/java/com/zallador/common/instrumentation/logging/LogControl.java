package com.zallador.common.instrumentation.logging;

/**
 * The LogControl class is for turning logging on and off.
 * 
 *  
 * @filesource
 */

public class LogControl
{
	/**
     * Wrapper to turn the logging switch on.
     * 
     */
	public static void switchLoggingOn()
	{
		// The switch only takes effect when logging is not always off. With Log4jLogger as it
		// stands, logging stays off.
		Log4jLogger.setSwitchLogging(true);
	}

	/**
     * Wrapper to turn the logging switch off.
     * 
     * 
     */
	public static void switchLoggingOff()
	{
		Log4jLogger.setSwitchLogging(false);
	}
	
	/**
     * Checks that the switch is set to allow log to be produced.
     * 
     * @return isLoggingOn.
     */
	public static boolean isLoggingOn()
	{
		// Always false, because Log4jLogger never lets loggingOn become true.
		return Log4jLogger.isLoggingOn();
	}

	/**
     * Sets the logging level for a given class.
     * 
     * @param categoryName name of the class to set the logging fpr.
     * @param level code defining the level of logging (defined in the Level.java class).
     */
	public static void setLevel(String categoryName, int level)
	{
		// The level is discarded, because Log4jLogger.setLevel does nothing.
		Log4jLogger.setLevel(categoryName, level);
	}
}
