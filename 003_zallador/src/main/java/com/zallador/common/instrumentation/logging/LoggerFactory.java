package com.zallador.common.instrumentation.logging;

/**
 * The LoggerFactory is aimed at abstracting all the logging mechanism coming from Log4j.
 * 
 *  
 * @filesource
 */
public class LoggerFactory
{
	/**
	 * Returns a Logger.
	 * 
	 * @param className Name of the class to be traced.
	 * @return logger
	 */
	public static Logger getLogger( String className)
	{
		Logger logger = null;
		
		// Always obtained from Log4jLogger, which hands back a new LogNothing on each call.
		logger = Log4jLogger.getLogger( className);

		return logger;
	}

	/**
     * Returns a Logger.
     * 
     * @param className Name of the class containing the logger.
     * @param revisionNumber Revision number to be used for the logger
     * 
     * @return logger
     */
	public static Logger getLogger( String className, String revisionNumber )
	{
		Logger logger = null;
		
        // The revision number is passed through, but the logger returned is still a LogNothing.
        logger = Log4jLogger.getLogger( className, revisionNumber );
	
		return logger;
	}
}
