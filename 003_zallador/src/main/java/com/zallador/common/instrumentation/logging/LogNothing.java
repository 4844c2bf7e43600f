package com.zallador.common.instrumentation.logging;

/**
 * The LogNothing class implements the Logger interface and is used to stub it.
 *
 *
 * @see Logger
 * @filesource
 */
public class LogNothing implements Logger {
    /**
     * Checks if the level set is deemed to be loggable
     *
     * @param level Level to test for loggability
     *
     * @return false.
     */
    @Override
    public boolean isLoggable(int level) {
        // Returns false for every level, including Level.ALL, so callers that guard with
        // isLoggable skip building their messages. The logging methods of this class ignore all
        // their arguments, accept nulls and never throw. That makes it usable wherever a Logger is
        // required but no output is wanted.
        return false;
    }

    /**
     * Simple trace message for entering the method.
     *
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
     * method should perform a trace.exiting()
     *
     * @param className Name of the class.
     * @param methodName Name of the method.
     */
    @Override
    public void entering(String className, String methodName) {
        // nothing
    }

    /**
     * Simple trace message for entering the method.
     *
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
     * method should perform a trace.exiting()
     *
     * @param className Name of the class.
     * @param methodName Name of the method.
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void entering(String className, String methodName, Object[] params) {
        // nothing
    }

    /**
     * Simple trace message for exiting the method.
     *
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
     * method should perform a trace.exiting()
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     */
    @Override
    public void exiting(String className, String methodName) {
        // nothing
    }

    /**
     * Simple trace message for exiting the method.
     *
     * <b>Please note </b> that in general the entry of a method should also perfom a trace.entering() and the exiting()
     * method should perform a trace.exiting()
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param result Object which holds the returned data from the method call.
     */
    @Override
    public void exiting(String className, String methodName, Object result) {
        // nothing
    }

    /**
     * Fine level trace.
     *
     *
     * @param message Message to be printed to the log file
     */
    @Override
    public void fine(String message) {
        // nothing
    }

    /**
     * Fine level trace.
     *
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void fine(String message, Object[] params) {
        // nothing
    }

    /**
     * Fine level trace.
     *
     * @param className Name of the class to output.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     */
    @Override
    public void fine(String className, String methodName, String message) {
        // nothing
    }

    /**
     * Fine level trace.
     *
     * @param className Name of the class to output.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void fine(String className, String methodName, String message, Object[] params) {
        // nothing
    }

    /**
     * Info level trace.
     *
     * @param message Message to be printed to the log file
     */
    @Override
    public void info(String message) {
        // nothing
    }

    /**
     * Info level trace.
     *
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void info(String message, Object[] params) {
        // nothing
    }

    /**
     * Info level trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     */
    @Override
    public void info(String className, String methodName, String message) {
        // nothing
    }

    /**
     * Info level trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void info(String className, String methodName, String message, Object[] params) {
        // nothing
    }

    /**
     * Log message of a given {@link Level Log Level}.
     *
     * @param level Log level which defines the type of output message
     * @param className Name of the output class.
     */
    @Override
    public void log(int level, String className, String methodName, String message, Throwable t) {
        // nothing
    }

    /**
     * Log message of a given {@link Level Log Level}.
     *
     * @param level Log level which defines the type of output message
     */
    @Override
    public void log(int level, String message, Throwable t) {
        // nothing
    }

    /**
     * log level severe trace.
     *
     * @param message Message to be printed to the log file
     */
    @Override
    public void severe(String message) {
        // nothing
    }

    /**
     * log level severe trace.
     *
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void severe(String message, Object[] params) {
        // nothing
    }

    /**
     * log level severe trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     */
    @Override
    public void severe(String className, String methodName, String message) {
        // nothing
    }

    /**
     * log level severe trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void severe(String className, String methodName, String message, Object[] params) {
        // nothing
    }

    /**
     * log level throwing trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param t The thrown exception.
     */
    @Override
    public void throwing(String className, String methodName, Throwable t) {
        // nothing
    }

    /**
     * log level warning trace.
     *
     * @param message Message to be printed to the log file
     */
    @Override
    public void warning(String message) {
        // nothing
    }

    /**
     * log level waning trace.
     *
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void warning(String message, Object[] params) {
        // nothing
    }

    /**
     * log level waning trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     */
    @Override
    public void warning(String className, String methodName, String message) {
        // nothing
    }

    /**
     * log level waning trace.
     *
     * @param className Name of the output class.
     * @param methodName Name of the method.
     * @param message Message to be printed to the log file
     * @param params Array of objects to add more detail to the log message.
     */
    @Override
    public void warning(String className, String methodName, String message, Object[] params) {
        // nothing
    }
}
