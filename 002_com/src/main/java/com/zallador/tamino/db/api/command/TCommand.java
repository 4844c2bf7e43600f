/*
 * Defines a closed set of command names as shared constants. Both constructors are private, so
 * these sixteen instances are the only TCommand objects. TCommandItem stores each name and returns
 * it from toString. takeVisitor passes the instance to the visitor's TCommand overload, so a
 * visitor can act on the item's kind without casts.
 */
package com.zallador.tamino.db.api.command;

public final class TCommand extends TCommandItem {

	public void takeVisitor(TCommandItemVisitor aVisitor) {
			aVisitor.visit(this);
	}
	

	public final static TCommand ADMIN = new TCommand("_admin");

	public final static TCommand DIAGNOSE = new TCommand("_diagnose");

	public final static TCommand PROCESS = new TCommand("_process");

	public final static TCommand DELETE = new TCommand("_delete");

	public final static TCommand DEFINE = new TCommand("_define");

	public final static TCommand UNDEFINE = new TCommand("_undefine");

	public final static TCommand XQL = new TCommand("_xql");

	public final static TCommand CONNECT = new TCommand("_connect");

	public final static TCommand DISCONNECT = new TCommand("_disconnect");

	public final static TCommand COMMIT = new TCommand("_commit");

	public final static TCommand ROLLBACK = new TCommand("_rollback");

	public final static TCommand CURSOR = new TCommand("_cursor");

	public final static TCommand XQUERY = new TCommand("_xquery");
	
	public final static TCommand ENLIST_2PC = new TCommand("_enlist2PC");
	
	/**
	 * Only this constant and RETRIEVE pass true, which TCommandItem keeps as the flag returned by
	 * isFake.
	 */
	public final static TCommand API_TEST = new TCommand("_apitest", true);

	public final static TCommand RETRIEVE = new TCommand("_retrieve", true);

	private TCommand(String aName) {
		super(aName);
	}
	
	private TCommand(final String aName, final boolean isFake) {
		super(aName, isFake);
	}

}
