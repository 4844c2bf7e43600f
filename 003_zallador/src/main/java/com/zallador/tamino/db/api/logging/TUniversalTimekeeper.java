package com.zallador.tamino.db.api.logging;

class TUniversalTimekeeper extends TTimekeeperImpl {

    /** constant value for display output */
    private static String UNIVERSAL_OPERATION_DURATION = "UniversalOperationDuration";

    /**
     * return the duration name for display output
     * 
     * @return String duration display name
     */
    protected String getDisplayName() {
        return UNIVERSAL_OPERATION_DURATION;
    }
    
    /**
     * save duration message in message attribute
     * 
     * @param duration message
     */
    TUniversalTimekeeper(String durationMsg) {
        // The string is kept as the message and printed as text. It is never parsed as a number,
        // unlike the server duration.
        super(durationMsg);
    }

}
