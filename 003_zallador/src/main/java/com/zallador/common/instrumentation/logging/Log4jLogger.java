package com.zallador.common.instrumentation.logging;

/**
 * The Log4jLogger class is a stub logger; its output methods do nothing.
 * 
 *  
 * @filesource
 */
public class Log4jLogger
{
	/**
     * Internal usage counter.
     */
    protected static int useCount = 0;
    
    /**
     * Name of property that switches logging on or off.
     */
    public static final String OPTION_LOGGING_SWITCH = "com.zallador.LoggingOn";
    
    /**
     * Name of property that automatically filters input log entries.
     */
    public static final String OPTION_AUTO_INIT = "autoFilter";
    
    /**
     * Layout pattern for log output.
     */
    private static final String LAYOUT_PATTERN = "%-5p [%t] %20c - %m%n";
    
    /**
     * Name of the Resource bundle to use for the loggins properties.
     */
	public static final String  RESOURCE_BUNDLE_NAME = "log4j";
	
	/**
     * Revision number of the source file used for the logger instance.
     */	
    private String revNumber = "";
    
	/**
     * Initialising logStatusKnown.
     */
	private static boolean logStatusKnown = false;
	 
	/**
     * Sets whether the log status is known.
     * 
     */
	private static void setLogStatusKnown( boolean flag )
	{
		 logStatusKnown = flag;
	}
	 
	/**
     * Returns whether the log status is known.
     * 
     */
	private static boolean isLogStatusKnown()
	{
		 return logStatusKnown;
	}
		
	/**
     * Initialising loggingAlwaysOff.
     */
	private static boolean loggingAlwaysOff = true;
	
	/**
     * Initialising loggingOn.
     */	
	private static boolean loggingOn = false;		 	
	
	/**
     * Sets the switch parameter for loggin via a flag.
     * 
     * @param value whether loggin is on or off. 
     */	
	protected static void setSwitchLogging( boolean value )
	{
		// logging stays off while it is always off
		loggingOn = (value && !isLoggingAlwaysOff());
	}
	
	/**
     * Returns whether logging is always off.
     * 
     * @return loggingAlwaysOff.
     */	
	protected static boolean isLoggingAlwaysOff()
	{
		// readLogStatus sets loggingAlwaysOff to true before it is read, so this returns true on
		// every call, whatever the earlier state.
		readLogStatus();
		
		return loggingAlwaysOff;
	}

	/**
     * Returns whether logging is switched on.
     * 
     * @return loggingOn.
     */	
	protected static boolean isLoggingOn()
	{
		// readLogStatus only touches loggingAlwaysOff. loggingOn is returned as it stands.
		readLogStatus();
		
		// loggingOn is only assigned by setSwitchLogging, which ANDs the new value with
		// !isLoggingAlwaysOff(). Since that is always false, this always returns false.
		return loggingOn;
	}	
   
	/**
     * Initialisation of the autoFilter property.
     * 
     */
    private static boolean autoFilter = false;

	/**
     * Initialisation of the autoFilterName property.
     * 
     */    
    private static String autoFilterName;
	  
    /**
     * Setup of the protected log4j logger.
     * 
     * @param className Name of the class to be set up for logging.
     */
    protected Log4jLogger( String className )
	{
    	// The class name is ignored and no field is set, so revNumber keeps its empty initial
    	// value.
    	super();
	}
	
    /**
     * inactivates the Log4jLogger and maps it to LogNothing.java
     * 
     * @param className Name of the class to be set up for logging.
     *         
     * @return a LogNothing instance
     */
	public static Logger getLogger( String className )
	{
		// The class name is ignored and nothing is cached. Every call hands out a fresh
		// LogNothing, so two calls never return the same instance.
		return new LogNothing();
	}
	
	/**
     * inactivates the Log4jLogger and maps it to LogNothing.java
     * 
     * @param className Name of the class to be set up for logging.
     * @param revisionNumber Revision number to be set for the logger.
     * 
     * @return logger
     */
	public static Logger getLogger( String className, String revisionNumber )
	{
		// Delegates so that both overloads hand out the same kind of logger.
		Logger logger = getLogger( className);

		// isLoggingAlwaysOff() is tested first and always returns true. So the revision number is
		// not parsed here, and a null revisionNumber passes through without harm.
		if ( !isLoggingAlwaysOff() && logger instanceof Log4jLogger )
		{
			( (com.zallador.common.instrumentation.logging.Log4jLogger)logger).setRevisionNumber( revisionNumber );
		}
		
		// This is the LogNothing from the one-argument overload, returned unchanged.
		return logger;
	}
	
	/**
     * Sets the revision number.
     * 
     * @param revisionNumber required as input to set the revision number.
     */
	private void setRevisionNumber( String revisionNumber )
	{
		// revisionNumber.indexOf(":") gives the position of the ':' in
		// revisionNumber (as in "Revision: $").
		int index = revisionNumber.indexOf(":");
		// the text after ':' without the trailing character, trimmed
		revNumber = "$" + revisionNumber.substring(index + 1, revisionNumber.length() - 1).trim();
	}

	/**
     * Marks logging as always off.
     */
	private static void readLogStatus()
	{
		// Runs on every status read and forces logging off unconditionally. No caller can make it
		// false.
		loggingAlwaysOff = true;
	}	
	
	/**
     * Initial setup of the Log4j properties; does nothing.
     * 
     * @param categoryName Name of the property required to automate initialisation.
     */
	private static void autoInitLog4j( String categoryName )
	{
	}

	/**
     * Wrapper method for Level.java; does nothing.
     * 
     * @param categoryName Name of the category to set the logging level for.
     * @param level Logging level as per Level.java definitions
     */
	protected static void setLevel(String categoryName, int level)
	{
	}

	/**
     * Checks if the level set is deemed to be loggable
     * 
	 * @param level Level to test for loggability
	 *
	 * @return false.
	 */
	public boolean isLoggable(int level)
	{
		// Returns false for every level, whatever loggingOn holds. Callers that guard output with
		// isLoggable therefore never log through this class.
		if (!loggingOn)
		{
			return false;
		}
		
		return false;
	}

	/**
     * Sets the level.
     * 
     * @param level required to identify the level to be set.
     */
	public void setLevel(int level)
	{	    
	}

	/**
     * Simple trace message for entering the method. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param aClass Name of the calling class.
	 * @param methodName Name of the method.
	 */
	public void entering(String aClass, String methodName) 
	{
	}

	/**
     * Simple trace message for entering the method. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param className Name of the calling class.
	 * @param methodName Name of the method.
	 * @param params Array of objects to add more detail to the log messages.
	 */
	public void entering(String className, String methodName, Object[] params)
	{
	}

	/**
     * Simple trace message for exiting the method. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param aClass Name of the output class.
	 * @param methodName Name of the method.
	 */
	public void exiting(String aClass, String methodName)
	{
	}

	/**
     * Simple trace message for exiting the method. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param aClass Name of the output class.
	 * @param methodName Name of the method.
	 * @param result Object which holds the returned data, if any, from the method call.
	 */
	public void exiting(String aClass, String methodName, Object result)
	{
	}

	/**
     * Fine level trace. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param message Message to be printed in the message file
	 */
	public void fine(String message)
	{
	}
	
	/**
     * Fine level trace. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param message Message to be printed to the log file
	 * @param objArray Array of objects to add greater detail to the log message.
	 */
	public void fine(String message, Object[] objArray)
	{
	}

	/**
     * Fine level trace. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param aClass Name of the class to output.
	 * @param methodName Name of the method.
	 * @param message Message to be printed to the log file.
	 */
	public void fine(String aClass, String methodName, String message)
	{
	}

	/**
     * Fine level trace. 
     * 
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
	 * method should perform a trace.exiting() 
     * 
	 * @param classname Name of the class to output.
	 * @param methodName Name of the method.
	 * @param message Message to be printed to the log file.
	 * @param objArray Array of objects to add more detail to the log message.
	 */
	public void fine(String classname, String methodName, String message, Object[] objArray)
	{
	}
	
	/**
     * Info level trace. 
     * 
	 * @param message Message to be printed to the log file.
	 */
	public void info(String message)
	{
	}

	/**
     * Info level trace. 
     * 
	 * @param message Message to be printed to the log file.
	 * @param objArray Array of objects to add more detail to the log message.
	 */
	public void info(String message, Object[] objArray)
	{
	}

	/**
     * Info level trace. 
     * 
	 * @param aClass Name of the output class.
	 * @param methodName Name of the method.
	 * @param message Message to be printed to the log file.
	 */
	public void info(String aClass, String methodName, String message)
	{
	}
	
	/**
     * Info level trace. 
     * 
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file.
     * @param objArray Array of objects to add more detail to the log message.
	 */
	public void info(String className, String methodName, String message, Object[] objArray)
	{
	}

	/**
     * Log message of a given {@link Level Log Level}. 
     * 
     * @param level Log level which defines the type of output message
     * @param className Name of the output class.
	 */
	public void log(int level, String className, String methodName, String message, Throwable t)
	{
	}
	
	/**
     * Log message of a given {@link Level Log Level}. 
     * 
     * @param level Log level which defines the type of output message
	 */
	public void log(int level, String message, Throwable t)
	{
	}
	
	/**
     * log level severe trace.
     * 
     * @param message Message to be printed to the log file.
	 */
	public void severe(String message)
	{
	}
	
	/**
     * log level severe trace.
     * 
     * @param message Message to be printed to the log file.
     * @param objArray Array of objects to add more detail to the log message.
	 */
	public void severe(String message, Object[] objArray)
	{
	}
	
	/**
     * log level severe trace.
     * 
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file.
	 */
	public void severe(String className, String methodName, String message)
	{
	}
	
	/**
     * log level severe trace.
     * 
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file.
     * @param objArray Array of objects to add more detail to the log message.
	 */
	public void severe(String className, String methodName, String message, Object[] objArray)
	{
	}

	/**
     * log level throwing trace.
     * 
     * @param aClass Name of the output class.
	 * @param methodName Name of the method.
	 * @param thrown The thrown exception.
	 */
	public void throwing(String aClass, String methodName, Throwable thrown)
	{
	}
	
	/**
     * log level warning trace.
     * 
     * @param message Message to be printed to the log file.
	 */
	public void warning(String message)
	{
	}
	
	/**
     * log level waning trace.
     * 
     * @param message Message to be printed to the log file.
     * @param objArray Array of objects to add more detail to the log message.
	 */
	public void warning(String message, Object[] objArray)
	{	
	}

	/**
     * log level waning trace.
     * 
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file.
	 */
	public void warning(String className, String methodName, String message)
	{
	}

	/**
     * log level waning trace.
     * 
     * @param aClass Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file.
     * @param objArray Array of objects to add more detail to the log message.
	 */
	public void warning(String aClass, String methodName, String message, Object[] objArray)
	{
	}

}
