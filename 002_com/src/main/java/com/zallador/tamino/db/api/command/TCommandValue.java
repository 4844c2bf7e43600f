/*
 * Wraps a command value that is either a string or a TStreamable. hasStreamableValue records which
 * one it is, getStreamableValue returns the stream only in the second case, and toString prints
 * "streamable" instead of the object.
 */
package com.zallador.tamino.db.api.command;

import com.zallador.tamino.db.api.io.TStreamable;

public class TCommandValue extends TCommandItem {

    public TCommandValue(String aValue) {
        super(aValue);
    }

    /**
     * This goes to TCommandItem's Object constructor, since a TStreamable does not match the
     * String one.
     */
    public TCommandValue(TStreamable aValue) {
        super(aValue);
        hasStreamableValue = true;
    }
    
    public void takeVisitor(TCommandItemVisitor aVisitor) {
        aVisitor.visit(this);
    }
    
    /**
     * Returns null for string-backed values, so callers either check hasStreamableValue first or
     * handle null.
     */
    public TStreamable getStreamableValue() {
    	TStreamable tStreamable = null;
    	if (hasStreamableValue) {
    		tStreamable = (TStreamable) getValue();
    	}
    	return tStreamable;
    }
    
    public boolean hasStreamableValue() {
    	return hasStreamableValue;
    }
    
    public String toString() {
    	if (!hasStreamableValue) {
    		return super.toString();
    	}
	    return "streamable";	
    }
    

    public final static TCommandValue OPEN = new TCommandValue("open");
    
    public final static TCommandValue CLOSE = new TCommandValue("close");

    public final static TCommandValue FETCH = new TCommandValue("fetch");

    public final static TCommandValue PING = new TCommandValue("ping");

    public final static TCommandValue ECHO = new TCommandValue("echo");

    public final static TCommandValue TIME = new TCommandValue("time");

    public final static TCommandValue VERSION = new TCommandValue("version");

    public final static TCommandValue UPDATE_FRAGMENT = new TCommandValue("update");

    public final static TCommandValue API_VERSION = new TCommandValue("apiversion");

    /**
     * Field initializers run after super(...) and before the constructor body, so the true set by
     * the TStreamable constructor is not reset here.
     */
    private boolean hasStreamableValue = false;
}
