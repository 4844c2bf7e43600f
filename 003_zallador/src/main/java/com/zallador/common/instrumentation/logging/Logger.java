package com.zallador.common.instrumentation.logging;

/**
 * The Logger interface is what the library code logs through. LoggerFactory hands it out;
 * LogNothing and the log4j based logger implement it.
 *
 * @see LoggerFactory
 * @see Level
 * @filesource
 */
public interface Logger
{
	/** Checks if the given level (see Level) is deemed to be loggable. */
	public boolean isLoggable(int level);

	/** Trace message for entering a method. */
	public void entering(String className, String methodName);

	/** Trace message for entering a method, with parameters. */
	public void entering(String className, String methodName, Object[] params);

	/** Trace message for exiting a method. */
	public void exiting(String className, String methodName);

	/** Trace message for exiting a method, with its result. */
	public void exiting(String className, String methodName, Object result);

	/** Fine level trace. */
	public void fine(String message);

	/** Fine level trace. */
	public void fine(String message, Object[] params);

	/** Fine level trace. */
	public void fine(String className, String methodName, String message);

	/** Fine level trace. */
	public void fine(String className, String methodName, String message, Object[] params);

	/** Info level message. */
	public void info(String message);

	/** Info level message. */
	public void info(String message, Object[] params);

	/** Info level message. */
	public void info(String className, String methodName, String message);

	/** Info level message. */
	public void info(String className, String methodName, String message, Object[] params);

	/** Message with a throwable at the given level. */
	public void log(int level, String className, String methodName, String message, Throwable t);

	/** Message with a throwable at the given level. */
	public void log(int level, String message, Throwable t);

	/** Severe level message. */
	public void severe(String message);

	/** Severe level message. */
	public void severe(String message, Object[] params);

	/** Severe level message. */
	public void severe(String className, String methodName, String message);

	/** Severe level message. */
	public void severe(String className, String methodName, String message, Object[] params);

	/** Trace message for a throwable thrown out of a method. */
	public void throwing(String className, String methodName, Throwable t);

	/** Warning level message. */
	public void warning(String message);

	/** Warning level message. */
	public void warning(String message, Object[] params);

	/** Warning level message. */
	public void warning(String className, String methodName, String message);

	/** Warning level message. */
	public void warning(String className, String methodName, String message, Object[] params);
}
