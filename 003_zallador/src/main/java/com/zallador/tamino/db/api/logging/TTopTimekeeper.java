package com.zallador.tamino.db.api.logging;

/**
 * The registry makes a timekeeper top only if it is first on its thread. Creating this type does
 * not make it one by itself.
 */
class TTopTimekeeper extends TTimekeeperImpl {

    private static String TOTAL_OPERATION_DURATION = "TotalOperationDuration";

    /**
     * Returns the textual name of this instance in the subclass. The default impl returns "Duration".
     * 
     * @return String duration display name
     */
    protected String getDisplayName() {
        return TOTAL_OPERATION_DURATION;
    }

    /**
     * Create a new instance and set the start time to the current time.
     */
    TTopTimekeeper(String name) {
        // The name is stored as the message, printed for %OPERATION% and before the display name.
        super(name);
    }

}
