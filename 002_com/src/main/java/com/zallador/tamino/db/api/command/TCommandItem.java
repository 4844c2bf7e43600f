package com.zallador.tamino.db.api.command;

/**
 * A null name or object is stored as an empty string, so value is never null and toString cannot
 * throw.
 */
public abstract class TCommandItem {

	public abstract void takeVisitor(TCommandItemVisitor aVisitor);

	

	private Object value = null;

	private boolean fake = false;



	public String toString() {

		return value.toString();
	}
	
    protected TCommandItem(String aCommandName) { 
    	this.value = (aCommandName != null) ? aCommandName : new String("");
		this.fake = false;
    }
    
	
	protected TCommandItem(String aCommandName, boolean isFake) {
		
		this.value = (aCommandName != null) ? aCommandName : new String("");
		this.fake = isFake;
	}

	

	// Hide the following constructor - this must only be used by subclasses. Otherwise the client code could
	// create arbitrary TCommandItem's!
	protected TCommandItem(final Object aCommandObject) {
		this.value = (aCommandObject != null) ? aCommandObject : new String("");
		this.fake = false;		
	}
	
	

	/**
	 * Subclasses may hold a non-String object here, such as a streamable.
	 */
	protected final Object getValue() {
				
		return this.value;
	}
	


	protected boolean isFake() {

		return this.fake;
	}
}
