package com.zallador.tamino.db.api.command;

/**
 * Interface defining the standard set of commands.
 */
public final class TCommand extends TCommandItem
{
  /**
   * Execute an administrative command
   */
  public static final TCommand ADMIN = new TCommand("_admin");
  /**
   * Get database diagnostic information
   */
  public static final TCommand DIAGNOSE = new TCommand("_diagnose");
  /**
   * Put XML document or XML Schema or Update a fragment
   */
  public static final TCommand PROCESS = new TCommand("_process");
  /**
   * Delete specific XML document
   */
  public static final TCommand DELETE = new TCommand("_delete");
  /**
   * Define an index
   */
  public static final TCommand DEFINE = new TCommand("_define");
  /**
   * Undefine an index
   */
  public static final TCommand UNDEFINE = new TCommand("_undefine");
  /**
   * Execute an XML Query Language statement
   */
  public static final TCommand XQL = new TCommand("_xql");
  /**
   * Connect and leave transaction undefined
   */
  public static final TCommand CONNECT = new TCommand("_connect");
  /**
   * Disconnect
   */
  public static final TCommand DISCONNECT = new TCommand("_disconnect");
  /**
   * Commit
   */
  public static final TCommand COMMIT = new TCommand("_commit");
  /**
   * Roll back
   */
  public static final TCommand ROLLBACK = new TCommand("_rollback");
  /**
   * Influence on a result
   */
  public static final TCommand CURSOR = new TCommand("_cursor");
  /**
   * Set the encoding of retrieved result documents
   */
  public static final TCommand ENCODING = new TCommand("_encoding");
  /**
   * Execute an XQuery Query
   */
  public static final TCommand XQUERY = new TCommand("_xquery");
  /**
   * Enlist connection in XA-capable transaction
   */
  public static final TCommand ENLIST_2PC = new TCommand("_enlist2PC");
  /**
   * Internal only. Test the API
   */
  public static final TCommand API_TEST = new TCommand("_apitest", true);

  /**
   * The command set for streamables.
   */
  public static final TCommand RETRIEVE = new TCommand("_retrieve", true);

  /**
   * Prepare an XQuery query for later execution
   */
  public static final TCommand PREPARE = new TCommand("_prepare");
  /**
   * Internal only. Retrieve only the header of a streamable (HTTP HEAD).
   */
  public static final TCommand RETRIEVE_HEAD = new TCommand("_retrieveHead", true);

  /**
   * Tells whether a successful response of this command needs no interpretation beyond the
   * object content its header carries (id, collection and doctype of the processed document).
   */
  public boolean needsNoEffortOnObjectContent()
  {
    return this == PROCESS;
  }

  /**
   * Tells whether a successful response of this command needs no interpretation beyond its
   * return value.
   */
  public boolean needsNoEffortOnOk()
  {
    return this == DELETE || this == COMMIT || this == ROLLBACK || this == DISCONNECT;
  }

  /**
   * enable the visitor pattern for command items.
   */
  public void takeVisitor(TCommandItemVisitor visitor)
  {
    // Calling visit(this) here, where this is typed TCommand, selects the visitor's TCommand
    // overload.
    visitor.visit(this);
  }

  /**
   * Constructor
   * @param value the value of the command
   */
  private TCommand(String value)
  {
    // Private, so the constants above are the only commands; pair equality compares keys by
    // identity and relies on there being one instance per name.
    super(value);
  }

  /**
   * Constructor
   * @param value the value of the command
   * @param internal  true if this is an internal command
   */
  private TCommand(String value, boolean internal)
  {
    // Internal commands are marked fake, and TCommandStatement.toString leaves a fake main command
    // out of the query string.
    super(value, internal);
  }

}
