package com.zallador.common.instrumentation.logging;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

/**
 * An implementation of <code>Logger</code> that uses log4j as the underlying logging mechanism.
 * <p>
 * See <code>Logger</code> for the full description of this class's methods.
 */
public class Log4jLogger  implements Logger {
	/** The underlying logging mechanism from log4j. */
	protected Category cat;

	/** Number of times getLogger has been called.  Used for autoInitLog4j. */
	protected static int useCount = 0;
	/** Name of the system property used to turn logging on or off. */
	public static final String OPTION_LOGGING_SWITCH = "com.zallador.LoggingOn";
	/** Name of the system property used to automatically initialize log4j. */
	public static final String OPTION_AUTO_INIT = "autoFilter";
	/** Pattern used to lay out logging statements. */
	private static final String LAYOUT_PATTERN = "%-5p [%t] %20c - %m%n";
	/** Name of the Java resource property bundle used to configure log4j. */
	public static final String RESOURCE_BUNDLE_NAME = "log4j";
	/** The revision number of the code from which the log statement was issued. */
	private String revNumber = "";

	/** Flag that shows when log status has been determined. */
	private static boolean logStatusKnown = false;
	/** Flag that shows when logging is to be suppressed for the entire application. */
	private static boolean loggingAlwaysOff = true;
	/** Flag that shows when logging is on for the application. */
	private static boolean loggingOn = false;
	/** Flag that shows when auto filtering has been set. */
	private static boolean autoFilter = false;
	/** Name of the auto filter to use for all loggers.  Null if none requested. */
	private static String autoFilterName;

	/** Marks when log status has been read. */
	private static void setLogStatusKnown(boolean value) { logStatusKnown = value; }
	/** Marks when log status has been read. */
	private static boolean isLogStatusKnown() { return logStatusKnown; }

	/** Sets whether or not logging is being turned on for the entire application. */
	protected static void setSwitchLogging(boolean value) { loggingOn = value && !isLoggingAlwaysOff(); }
	/** Marks whether or not logging is forcibly turned off. */
	protected static boolean isLoggingAlwaysOff() { readLogStatus(); return loggingAlwaysOff; }
	/** Marks whether or not logging is turned on. */
	protected static boolean isLoggingOn() { readLogStatus(); return loggingOn; }

	/** Use the getLogger methods to obtain a logger. */
	protected Log4jLogger(String name) {
		// Each logger wraps the log4j category of the same name.
		cat = Category.getInstance(name);
	}

	/** Get a logger. */
	public static Logger getLogger(String name) {
		// Status is read and auto-init applied only on the first call. Later changes to the system
		// properties are ignored.
		if (useCount==0) {
			readLogStatus();
			if (!isLoggingAlwaysOff() && autoFilter) autoInitLog4j(autoFilterName);
		}
		useCount++;

		// With the switch property unset, every caller gets a LogNothing and log4j is never
		// touched.
		if (isLoggingAlwaysOff())
			return new LogNothing();
		else
			return new Log4jLogger(name);
	}

	/** Get a logger and cache the revision number. */
	public static Logger getLogger(String name,String revNumber) {
		Logger result = getLogger(name);
		// LogNothing takes no revision, so only real loggers get one.
		if (!isLoggingAlwaysOff() && result instanceof Log4jLogger)
			((Log4jLogger)result).setRevisionNumber(revNumber);
		return result;
	}

	/** Stores the revision number taken from the text after the colon of a revision keyword. */
	private void setRevisionNumber(String compiletimeRevNumber) {
		// For "$Revision: 12 $" the text between the colon and the final character trims to "12",
		// giving "$12". Without a colon, colon+1 is 0 and everything but the last character is
		// kept.
		int colon = compiletimeRevNumber.indexOf(":");
		this.revNumber = "$" + compiletimeRevNumber.substring(colon+1,compiletimeRevNumber.length()-1).trim();
	}

	/** Read the status of loggers.  Has to be static as it's used by static methods. */
	static private void readLogStatus() {
		if (!isLogStatusKnown()) {
			try
			{
				// Set before reading, so a failure part-way is not retried. It also makes the
				// isLoggingAlwaysOff call inside setSwitchLogging return at once instead of
				// recursing.
				setLogStatusKnown(true);

				String switchPropVal = System.getProperty(Log4jLogger.OPTION_LOGGING_SWITCH);
				if (switchPropVal == null) {
					loggingAlwaysOff = true; // not set so must be logging off.
				}
				else {
					// Any value other than "true" in any case gives false. Callers then get real
					// Log4jLogger objects whose isLoggable always returns false.
					Boolean propValue = new Boolean(switchPropVal);
					// Must be cleared before setSwitchLogging, which ANDs the switch with
					// !isLoggingAlwaysOff().
					loggingAlwaysOff = false;
					setSwitchLogging(propValue.booleanValue());
				}
				// A SecurityException from this read keeps the switch already applied but leaves
				// auto filtering off.
				String propName = System.getProperty(OPTION_AUTO_INIT);
				if (propName!=null) {
					autoFilter = true;
					autoFilterName = new String(propName);
				}
			}
			catch (SecurityException unexpected) {
				// use defaults - no property settings
			}
			catch (NullPointerException unexpected) {
				// use defaults - no name
			}
			catch (IllegalArgumentException unexpected) {
				// use defaults - bad name or value
			}
		}
	}


	/**
	 * Root is raised to FATAL, so below that level only the named category and categories under it
	 * log, at INFO and above, to System.out.
	 */
	private static void autoInitLog4j(String loggerName) {
		BasicConfigurator.configure();
		Category root = Category.getRoot();
		root.removeAllAppenders();
		PatternLayout rootLayout = new PatternLayout(LAYOUT_PATTERN);
		root.addAppender(new ConsoleAppender(rootLayout, "System.out"));
		root.setPriority(Priority.FATAL);
		Category cat = Category.getInstance(loggerName);
		cat.setPriority(Priority.INFO);
	}

	protected static void setLevel(String logger, int level) {
		// exists returns null for a category never created, so this never creates one and ignores
		// unknown names.
		Category cat = Category.exists(logger);
		if (cat!=null) {
			cat.setPriority(Priority.toPriority(level));
		}
	}

	/** Determine if we can really log. */
	public boolean isLoggable(int level) {
		// Reads the field directly. An instance exists only after getLogger has read the status,
		// so the flag is already settled. A false switch suppresses every level regardless of the
		// category priority.
		if (!loggingOn)
			return false;
		return cat.isEnabledFor(Priority.toPriority(level));
	}

	public void setLevel(int level) {
		cat.setPriority(Priority.toPriority(level));
	}

	public void entering(String sourceClass, String sourceMethod) {
		cat.debug(new LogParmsEnter(sourceClass + revNumber, sourceMethod));
	}

	public void entering(String sourceClass, String sourceMethod, Object [] params) {
		cat.debug(new LogParmsEnterWithParams(sourceClass + revNumber, sourceMethod, params));
	}

	public void exiting(String sourceClass, String sourceMethod) {
		cat.debug(new LogParmsExit(sourceClass + revNumber, sourceMethod));
	}

	public void exiting(String sourceClass, String sourceMethod, Object result) {
		cat.debug(new LogParmsExitWithResult(sourceClass + revNumber, sourceMethod, result));
	}

	public void fine(String msg) {
		cat.debug(msg);
	}

	public void fine(String msg, Object [] params) {
		cat.debug(msg + new LogParmsObjArray(params).toString());
	}

	public void fine(String sourceClass, String sourceMethod, String msg) {
		cat.debug(new LogParmsClassMethodMessage(sourceClass + revNumber, sourceMethod, msg));
	}

	public void fine(String sourceClass, String sourceMethod, String msg, Object [] params) {
		cat.debug(new LogParmsClassMethodMessageParams(sourceClass + revNumber, sourceMethod, msg, params));
	}

	public void info(String msg) {
		cat.info(msg);
	}

	public void info(String msg, Object [] params) {
		cat.info(new LogParmsMessageParams(msg, params));
	}

	public void info(String sourceClass, String sourceMethod, String msg) {
		cat.info(new LogParmsClassMethodMessage(sourceClass + revNumber, sourceMethod, msg));
	}

	public void info(String sourceClass, String sourceMethod, String msg, Object [] params) {
		cat.info(new LogParmsClassMethodMessageParams(sourceClass + revNumber, sourceMethod, msg, params));
	}

	public void log(int level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		cat.log(Priority.toPriority(level), new LogParmsClassMethodMessage(sourceClass + revNumber, sourceMethod, msg), thrown);
	}

	public void log(int level, String msg, Throwable thrown) {
		cat.log(Priority.toPriority(level), msg, thrown);
	}

	public void severe(String msg) {
		cat.error(msg);
	}

	public void severe(String msg, Object [] params) {
		cat.error(new LogParmsMessageParams(msg, params));
	}

	public void severe(String sourceClass, String sourceMethod, String msg) {
		cat.error(new LogParmsClassMethodMessage(sourceClass + revNumber, sourceMethod, msg));
	}

	public void severe(String sourceClass, String sourceMethod, String msg, Object [] params) {
		cat.error(new LogParmsClassMethodMessageParams(sourceClass + revNumber, sourceMethod, msg, params));
	}

	public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
		// Thrown exceptions are logged at debug level with the fixed message "THROW".
		cat.debug(new LogParmsClassMethodMessage(sourceClass + revNumber, sourceMethod, "THROW"), thrown);
	}

	public void warning(String msg) {
		cat.warn(msg);
	}

	public void warning(String msg, Object [] params) {
		cat.warn(new LogParmsMessageParams(msg, params));
	}

	public void warning(String sourceClass, String sourceMethod, String msg) {
		cat.warn(new LogParmsClassMethodMessage(sourceClass + revNumber, sourceMethod, msg));
	}

	public void warning(String sourceClass, String sourceMethod, String msg, Object [] params) {
		cat.warn(new LogParmsClassMethodMessageParams(sourceClass + revNumber, sourceMethod, msg, params));
	}
}
