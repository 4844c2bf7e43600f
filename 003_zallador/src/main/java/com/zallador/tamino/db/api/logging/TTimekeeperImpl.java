package com.zallador.tamino.db.api.logging;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.common.TPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Measures wall-clock milliseconds from creation, or the last reset, until end. A top timekeeper
 * holds the children created on its thread.
 */
class TTimekeeperImpl implements TTimekeeper {

    /** default value for display output */
    private static String OPERATION_DURATION = "Duration";

    /** start and end milliseconds */
    private long beginDate, endDate;

    /** a free user assignable message */
    private String message = null;

    /** this timekeeper was ended */
    private boolean ended = false;

    /** list of sub timekeepers */
    private List<TTimekeeperImpl> children = new ArrayList<TTimekeeperImpl>();

    /** constructor, same like default */
    TTimekeeperImpl() {
        beginDate = System.currentTimeMillis();
    }

    /**
     * constructor, store message
     * 
     * @param String
     *            user defined message
     */
    TTimekeeperImpl(String msg) {

        beginDate = System.currentTimeMillis();
        message = msg;

    }

    /**
     * end the timekeeper, store endTime end notify the TTimeLogger
     */
    public void end() {

        // A second end() fails this check, so the end time is fixed once set.
        Precondition.check(!ended, "timekeeper is already ended!");

        endDate = System.currentTimeMillis();
        ended = true;

        // The logger is notified only after ended is set, because output calls getDuration, which
        // requires it.
        TTimeLogger.getInstance().endedTimekeeper(this);

    }

    /**
     * reset begin time stamp
     */
    void reset() {

        // Allowed only before end. registerTimekeeper calls it right after construction.
        Precondition.check(!ended, "timekeeper is already ended!");

        beginDate = System.currentTimeMillis();
    }

    /**
     * default value "Duration" which is overwritten by derived classes
     * 
     * @return default display name
     */
    protected String getDisplayName() {
        return OPERATION_DURATION;
    }

    /**
     * return user defined message
     * 
     * @return user message
     */
    protected String getMessage() {
        return message;
    }

    /**
     * Indicates whether this TTimekeeper was ended yet.
     * 
     * @return true if end() was called before
     */
    protected boolean isEnded() {
        return ended;
    }

    /**
     * return duration
     * 
     * @return long difference between endDate and beginDate
     */
    protected long getDuration() {

        // normally the timekeeper has to be ended
        Precondition.check(ended, "timekeeper is not yet ended!");

        // Example: begin 1000 and end 1250 give 250 ms.
        return endDate - beginDate;

    }

    /**
     * Add a TTimekeeper to the list of timekeeper list. Invoked by TTimeLogger.
     */
    public void addSubordinate(TTimekeeperImpl timekeeper) {
        // There is no duplicate check. It is called from registerTimekeeper under the logger's
        // lock.
        children.add(timekeeper);
    }

    /**
     * create logging string from output pattern string with output parameters from TPreference
     * 
     * @return String logging information
     */
    private String getStringFromPattern() {

        /**
         * possible output parameters:
         * 
         * %OPERATION%: name of the main operation (as submitted to the TTimeLogger) e. g. insert command %TOTAL_OPERATION_DURATION%: total internal duration %TOTAL_COMMUNICATION_DURATION%: total duration of
         * client server communication %TAMINO_SERVER_DURATION%: total server duration (swap in-, out time and processing time) %XML_PARSE_DURATION%: total client parser duration (decode XML and Java in
         * JAXP)
         */

        long serverDuration = 0;
        long communicationDuration = 0;
        long parserDuration = 0;

        String pattern = new String(TPreference.getInstance().getDurationLoggingPattern());

        // first calculate timekeeper durations
        Iterator<TTimekeeperImpl> it = children.iterator();
        TTimekeeperImpl timekeeper;
        // Only direct children of the three known types are summed; plain and universal children
        // are ignored. An unended communication or parser child fails the precondition in
        // getDuration.
        while (it.hasNext()) {

            timekeeper = it.next();

            if (timekeeper instanceof TCommunicationTimekeeper) {
                communicationDuration += timekeeper.getDuration();
            } else if (timekeeper instanceof TParserTimekeeper) {
                parserDuration += timekeeper.getDuration();
            } else if (timekeeper instanceof TServerTimekeeper) {
                serverDuration += timekeeper.getDuration();
            }

        }

        StringBuffer sb = new StringBuffer();

        String message = getMessage() != null ? getMessage() : "";

        final String pOPERATION = "%OPERATION%";
        // Only the first occurrence of each placeholder is replaced. Replacement runs on the
        // growing result, so placeholder text inside the message is itself replaced by the later
        // steps.
        int index = pattern.indexOf(pOPERATION);
        if (index != -1) {
            if (index > 0) {
                sb.append(pattern.substring(0, index));
            }
            // Example: pattern "%OPERATION%: %TOTAL_OPERATION_DURATION% ms", message "insert" and
            // a duration of 250 give "insert: 250 ms".
            sb.append(message);
            sb.append(pattern.substring(index + pOPERATION.length()));
            pattern = sb.toString();
        }
        // The buffer is cleared so the next placeholder builds from empty.
        sb.setLength(0);

        final String pTOTAL_OPERATION_DURATION = "%TOTAL_OPERATION_DURATION%";
        index = pattern.indexOf(pTOTAL_OPERATION_DURATION);
        if (index != -1) {
            if (index > 0) {
                sb.append(pattern.substring(0, index));
            }
            // The own duration requires this timekeeper to be ended; toString only reaches here
            // when it is.
            sb.append(getDuration());
            sb.append(pattern.substring(index + pTOTAL_OPERATION_DURATION.length()));
            pattern = sb.toString();
        }
        sb.setLength(0);

        final String pTOTAL_COMMUNICATION_DURATION = "%TOTAL_COMMUNICATION_DURATION%";
        index = pattern.indexOf(pTOTAL_COMMUNICATION_DURATION);
        if (index != -1) {
            if (index > 0) {
                sb.append(pattern.substring(0, index));
            }
            sb.append(communicationDuration);
            sb.append(pattern.substring(index + pTOTAL_COMMUNICATION_DURATION.length()));
            pattern = sb.toString();
        }
        sb.setLength(0);

        final String pTAMINO_SERVER_DURATION = "%TAMINO_SERVER_DURATION%";
        index = pattern.indexOf(pTAMINO_SERVER_DURATION);
        if (index != -1) {
            if (index > 0) {
                sb.append(pattern.substring(0, index));
            }
            sb.append(serverDuration);
            sb.append(pattern.substring(index + pTAMINO_SERVER_DURATION.length()));
            pattern = sb.toString();
        }
        sb.setLength(0);

        final String pXML_PARSE_DURATION = "%XML_PARSE_DURATION%";
        index = pattern.indexOf(pXML_PARSE_DURATION);
        if (index != -1) {
            if (index > 0) {
                sb.append(pattern.substring(0, index));
            }
            sb.append(parserDuration);
            sb.append(pattern.substring(index + pXML_PARSE_DURATION.length()));
            pattern = sb.toString();
        }

        return pattern;

    }

    /**
     * Returns a string representation of this TTimekeeper (without children).
     * 
     * @return a string containing the name and duration
     */
    private String getContentString() {

        StringBuffer sb = new StringBuffer();

        // A timekeeper with no message prints just its display name.
        if (getMessage() != null) {
            sb.append(getMessage());
            sb.append(":");
        }

        sb.append(getDisplayName());
        // An unended timekeeper prints "started" so that the getDuration precondition is not hit.
        if (!isEnded()) {
            sb.append(" started");
        } else {
            sb.append("=");
            sb.append(getDuration());
        }
        return sb.toString();
    }

    /**
     * Returns a string representation of the list of children subtimekeepers. Each child is added separated by a ",".
     * 
     * @return the children list as a comma separated string
     */
    private String getChildrenString() {

        StringBuffer sb = new StringBuffer();

        // Full mode lists each child on its own. Compact and universal modes sum per type and
        // build identical text.
        switch (TTimeLogger.getInstance().getOutputForm()) {

        // full mode
        case TTimeLogger.FULL_OUTPUT:
            Iterator<TTimekeeperImpl> it = children.iterator();
            TTimekeeperImpl timekeeper;
            while (it.hasNext()) {
                timekeeper = it.next();
                // Each entry starts with a comma, so the result appends straight after the content
                // string.
                sb.append(",");
                // Only the child's own content is printed; grandchildren are not.
                sb.append(timekeeper.getContentString());
            }
            break;

        // compact mode
        case TTimeLogger.COMPACT_OUTPUT:

            long serverDuration = 0;
            long communicationDuration = 0;
            long parserDuration = 0;

            it = children.iterator();
            while (it.hasNext()) {

                timekeeper = it.next();

                if (timekeeper instanceof TCommunicationTimekeeper) {
                    communicationDuration += timekeeper.getDuration();
                } else if (timekeeper instanceof TParserTimekeeper) {
                    parserDuration += timekeeper.getDuration();
                } else if (timekeeper instanceof TServerTimekeeper) {
                    serverDuration += timekeeper.getDuration();
                }

            }

            // communication
            if (communicationDuration > 0) {
                sb.append(",");
                sb.append(TCommunicationTimekeeper.TOTAL_COMMUNICATION_DURATION);
                sb.append("=");
                sb.append(communicationDuration);
            }

            // server duration
            if (serverDuration > 0) {
                sb.append(",");
                sb.append(TServerTimekeeper.TAMINO_SERVER_DURATION);
                sb.append("=");
                sb.append(serverDuration);
            }

            // parser duration
            if (parserDuration > 0) {
                sb.append(",");
                sb.append(TParserTimekeeper.XML_PARSE_DURATION);
                sb.append("=");
                sb.append(parserDuration);
            }

            break;
            
        case TTimeLogger.UNIVERSAL_OUTPUT:

            serverDuration = 0;
            communicationDuration = 0;
            parserDuration = 0;

            it = children.iterator();
            while (it.hasNext()) {

                timekeeper = it.next();

                if (timekeeper instanceof TCommunicationTimekeeper) {
                    communicationDuration += timekeeper.getDuration();
                } else if (timekeeper instanceof TParserTimekeeper) {
                    parserDuration += timekeeper.getDuration();
                } else if (timekeeper instanceof TServerTimekeeper) {
                    serverDuration += timekeeper.getDuration();
                }

            }

            // communication
            if (communicationDuration > 0) {
                sb.append(",");
                sb.append(TCommunicationTimekeeper.TOTAL_COMMUNICATION_DURATION);
                sb.append("=");
                sb.append(communicationDuration);
            }

            // server duration
            if (serverDuration > 0) {
                sb.append(",");
                sb.append(TServerTimekeeper.TAMINO_SERVER_DURATION);
                sb.append("=");
                sb.append(serverDuration);
            }

            // parser duration
            if (parserDuration > 0) {
                sb.append(",");
                sb.append(TParserTimekeeper.XML_PARSE_DURATION);
                sb.append("=");
                sb.append(parserDuration);
            }

            break;
        }
        
        return sb.toString();
    }

    /**
     * Returns a string representation of this TTimekeeper (with children).
     * 
     * @return a string containing the name and duration
     */
    public String toString() {

        // normally this method is only called after the top timekeeper finished, i. e. from the list of children, but just in case
        if (TTimeLogger.getInstance().getOutputForm() != TTimeLogger.FULL_OUTPUT && isEnded()) {
            return getStringFromPattern();
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("Timekeeper[");
            sb.append(getContentString());
            sb.append(getChildrenString());
            // Example:
            // "Timekeeper[insert:TotalOperationDuration=250,TotalCommunicationDuration=50]".
            sb.append("]");
            return sb.toString();
        }
    }

}
