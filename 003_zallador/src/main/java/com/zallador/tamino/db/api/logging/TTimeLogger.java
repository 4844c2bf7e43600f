package com.zallador.tamino.db.api.logging;

import com.zallador.tamino.db.api.common.TPreference;

import java.util.Hashtable;

/**
 * Main internal timekeeper class. Only a single instance of this class is created, which is responsible for creating the timekeepers and for delivering log information. Singleton class.
 */
public class TTimeLogger {

    /** decode output settings */
    public static final int FULL_OUTPUT = 1;
    
    /** decode output settings */
    public static final int COMPACT_OUTPUT = 2;
    
    /** decode output settings */
    public static final int UNIVERSAL_OUTPUT = 3;

    /** if true never allow logging */
    private boolean loggingAlwaysOff = true;

    /** is logging turned on */
    private boolean loggingOn = false;

    /** output format (one of the enumerations FULL_OUTPUT, COMPACT_OUTPUT or UNIVERSAL_OUTPUT) */
    private int outputForm = COMPACT_OUTPUT;

    /** which instrumentation wrapper should be used? */
    TExternalLogger externalLogger = null;

    /** local singleton instance */
    private static TTimeLogger singleton = new TTimeLogger();

    /** contains all not ended top timekeepers */
    private Hashtable<Thread, TTimekeeperImpl> activeTopTimekeepers = new Hashtable<Thread, TTimekeeperImpl>();

    /** constructor, reading preferences */
    private TTimeLogger() {
        // Preferences are read once, when the class loads, because the singleton is created
        // eagerly.
        readLogStatus();

        TExternalLoggerFactory factory = TExternalLoggerFactory.getInstance();
        // The wrapper is chosen once here. Later calls to setLoggingOn never switch from the no-op
        // logger to log4j.
        if (loggingAlwaysOff) {
            externalLogger = factory.getNoLogger();
        } else {
            externalLogger = factory.getLog4jLogger();
        }
    }

    /**
     * return singleton instance of TTimeLogger
     * 
     * @return TTimeLogger singleton instance
     */
    public static synchronized TTimeLogger getInstance() {
        return singleton;
    }

    /**
     * read basic settings from preferences
     */
    private void readLogStatus() {
        // turn on logging?
        String logging = TPreference.getInstance().getDurationLogging();
        // With no preference, logging stays off for good. Any value lifts that block, but only
        // "true" (any case) turns logging on; "yes" leaves it off.
        if (logging != null) {
            // do logging
            loggingAlwaysOff = false;
            
            Boolean onOrOff = new Boolean(logging);
            loggingOn = onOrOff.booleanValue();
        }
    }

    /**
     * Is logging turned on?
     * 
     * @return value of loggingOn
     */
    public boolean isLoggingOn() {
        return loggingOn;
    }

    /**
     * Set the value of loggingOn
     * 
     * @param set
     *            (true=on,false=off)
     */
    public synchronized void setLoggingOn(boolean set) {
        // If the preference was missing at startup, this always leaves logging off.
        loggingOn = !loggingAlwaysOff && set;
    }

    /**
     * return output form (compact or full)
     * 
     * @return int output form
     */
    int getOutputForm() {
        return outputForm;
    }

    /**
     * set output form (compact or full)
     * 
     * @param int output form
     */
    public void setOutputForm(int form) {
        // Any unknown value falls back to compact output.
        if (form == FULL_OUTPUT) {
            outputForm = FULL_OUTPUT;
        } 
        else if (form == UNIVERSAL_OUTPUT) {
        	outputForm = UNIVERSAL_OUTPUT;
        }
        else {
            outputForm = COMPACT_OUTPUT;
        }
    }

    /**
     * register a timekeeper; if timekeeper is top timekeeper, add it to the lookup table
     * 
     * @param timekeeper
     */
    private synchronized void registerTimekeeper(TTimekeeperImpl timekeeper) {
        Thread currentThread = Thread.currentThread();
        // The first timekeeper created on a thread with no active entry becomes that thread's top,
        // whatever its type. Later ones on the same thread become its children until it ends.
        TTimekeeperImpl parentTimekeeper = activeTopTimekeepers.get(currentThread);
        if (parentTimekeeper != null) {
            parentTimekeeper.addSubordinate(timekeeper);
        } else {
            activeTopTimekeepers.put(currentThread, timekeeper);
        }
        // In full mode every timekeeper is also logged when created, still unended. Its text then
        // shows "started" rather than a duration.
        if (getOutputForm() == FULL_OUTPUT) {
            log(timekeeper);
        }
        // The clock restarts after registration, so waiting for the lock and any logging above are
        // not counted.
        timekeeper.reset();
    }

    /**
     * return auxiliary timekeeper
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getTimekeeper(String name) {
        TTimekeeperImpl timekeeper = new TTimekeeperImpl(name);
        registerTimekeeper(timekeeper);
        return timekeeper;
    }

    /**
     * return auxiliary timekeeper
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getTimekeeper() {
        TTimekeeperImpl timekeeper = new TTimekeeperImpl();
        registerTimekeeper(timekeeper);
        return timekeeper;
    }

    /**
     * return a timekeeper for the XML parser
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getParserTimekeeper() {
        TTimekeeperImpl timekeeper = new TParserTimekeeper();
        registerTimekeeper(timekeeper);
        return timekeeper;
    }

    /**
     * return a timekeeper for the complete Tamino server's duration
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getServerTimekeeper(String duration) {
        TTimekeeperImpl timekeeper = new TServerTimekeeper(duration);
        registerTimekeeper(timekeeper);
        return timekeeper;
    }

    /**
     * return a timekeeper for the complete communication duration
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getCommunicationTimekeeper() {
        TTimekeeperImpl timekeeper = new TCommunicationTimekeeper();
        registerTimekeeper(timekeeper);
        return timekeeper;
    }

    /**
     * return a top timekeeper for the complete operation
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getTopTimekeeper(String name) {
        TTimekeeperImpl timekeeper = new TTopTimekeeper(name);
        registerTimekeeper(timekeeper);
        return timekeeper;
    }

    /**
     * return the universal timekeeper for the complete client's duration
     * 
     * @return TTimekeeper
     */
    public TTimekeeper getUniversalTimekeeper(String duration) {
        TTimekeeperImpl timekeeper = new TUniversalTimekeeper(duration);
        registerTimekeeper(timekeeper);
        return timekeeper;
    }
    /**
     * remove top timekeeper from lookup table (i. e. remove it from registry)
     * 
     * @param TTimekeeper
     */
    synchronized void endedTimekeeper(TTimekeeper timekeeper) {
        Thread currentThread = Thread.currentThread();
        TTimekeeperImpl parentTimekeeper = activeTopTimekeepers.get(currentThread);
        // The match is by identity. Only ending the thread's top timekeeper logs and frees the
        // slot; ending a child, or ending from another thread, does nothing here.
        if (parentTimekeeper != null && timekeeper == parentTimekeeper) {
            log(timekeeper);
            activeTopTimekeepers.remove(currentThread);
        }
    }

    /**
     * pass the timekeeper to the external logger if logging is on
     * 
     * @param timekeeper
     */
    private void log(TTimekeeper timekeeper) {
        // Only the outcome is filtered here. Timekeepers are created and registered even while
        // logging is off.
        if (loggingOn) {
            externalLogger.log(timekeeper);
        }
    }

}
