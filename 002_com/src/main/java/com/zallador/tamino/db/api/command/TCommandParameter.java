/*
 * Holds the fixed set of parameter names that accompany a command, each a shared constant whose
 * name string comes back from toString. The single constructor is private, so no other instances
 * can exist, and none of them sets the fake flag. takeVisitor dispatches to the visitor's
 * TCommandParameter overload, the same way the other TCommandItem kinds are visited.
 */
package com.zallador.tamino.db.api.command;

public final class TCommandParameter extends TCommandItem {
	
	public void takeVisitor(TCommandItemVisitor aVisitor) {
				
		aVisitor.visit(this);
	}



	public final static TCommandParameter SESSION_ID = new TCommandParameter("_sessionid");

	public final static TCommandParameter SESSION_KEY = new TCommandParameter("_sessionkey");

	public final static TCommandParameter ISOLATION_LEVEL = new TCommandParameter("_isolation");

	public final static TCommandParameter LOCKWAIT_MODE = new TCommandParameter("_lockwait");

	/**
	 * This is a separate name from ISOLATION_LEVEL: this one is sent as "_isolationLevel", that
	 * one as "_isolation".
	 */
	public final static TCommandParameter ISOLATION_DEGREE = new TCommandParameter("_isolationLevel");

	public final static TCommandParameter LOCK_MODE = new TCommandParameter("_lockMode");

	public final static TCommandParameter DOCTYPE = new TCommandParameter("_doctype");

	public final static TCommandParameter DOCUMENT = new TCommandParameter("_document");

	public final static TCommandParameter MODE = new TCommandParameter("_mode");

	public final static TCommandParameter SCROLL = new TCommandParameter("_scroll");

	public final static TCommandParameter HANDLE = new TCommandParameter("_handle");

	public final static TCommandParameter SENSITIVE = new TCommandParameter("_sensitive");

	public final static TCommandParameter POSITION = new TCommandParameter("_position");

	public final static TCommandParameter QUANTITY = new TCommandParameter("_quantity");

	public final static TCommandParameter COUNT = new TCommandParameter("_count");
	
	public final static TCommandParameter TIP_TRANSACTION = new TCommandParameter("_TIPTransaction");

	public final static TCommandParameter UTX_TRANSACTION = new TCommandParameter("_UTXTransaction");
		
	public final static TCommandParameter ON_2PC_COMPLETION = new TCommandParameter("_on2PCCompletion");	

	public final static TCommandParameter DURATION = new TCommandParameter("_duration");


	/**
	 * TCommandItem would store a null name as an empty string, but only the literals above reach
	 * this constructor.
	 */
	private TCommandParameter(String aParameterName) {
		super(aParameterName);
	}
}
