package com.zallador.tamino.db.api.command;

/**
 * Class defining the standard set of command parameters.
 */
public final class TCommandParameter extends TCommandItem
{
  /**
   * The encoding in which the server shall encode the result. 
   * The encoding must be requested with the command "_encoding".
   */
  public static final TCommandParameter ENCODING = new TCommandParameter("_encoding");
  /**
   * Each name exists as exactly one instance because the constructor is private; statements detect
   * duplicate parameters by that identity.
   */
  public static final TCommandParameter SESSION_ID = new TCommandParameter("_sessionid");
  public static final TCommandParameter SESSION_KEY = new TCommandParameter("_sessionkey");
  /**
   * Note the mapping: ISOLATION_LEVEL sends "_isolation", while ISOLATION_DEGREE below sends
   * "_isolationLevel".
   */
  public static final TCommandParameter ISOLATION_LEVEL = new TCommandParameter("_isolation");
  public static final TCommandParameter LOCKWAIT_MODE = new TCommandParameter("_lockwait");
  public static final TCommandParameter ISOLATION_DEGREE = new TCommandParameter("_isolationLevel");
  public static final TCommandParameter LOCK_MODE = new TCommandParameter("_lockMode");
  /**
   * Filter by document type
   */
  public static final TCommandParameter DOCTYPE = new TCommandParameter("_doctype");
  public static final TCommandParameter DOCUMENT = new TCommandParameter("_document");
  /**
   * Suppress root tags
   */
  public static final TCommandParameter MODE = new TCommandParameter("_mode");
  public static final TCommandParameter SCROLL = new TCommandParameter("_scroll");
  public static final TCommandParameter HANDLE = new TCommandParameter("_handle");
  public static final TCommandParameter SENSITIVE = new TCommandParameter("_sensitive");
  public static final TCommandParameter POSITION = new TCommandParameter("_position");
  public static final TCommandParameter QUANTITY = new TCommandParameter("_quantity");
  public static final TCommandParameter COUNT = new TCommandParameter("_count");

  /**
   * The TIP transaction key
   */
  public static final TCommandParameter TIP_TRANSACTION = new TCommandParameter("_TIPTransaction");
  /**
   * The UTX transaction key
   */
  public static final TCommandParameter UTX_TRANSACTION = new TCommandParameter("_UTXTransaction");
  /**
   * The state of the transaction after two-phase commit completion.
   */
  public static final TCommandParameter ON_2PC_COMPLETION =
  new TCommandParameter("_on2PCCompletion");
  /**
   * Ask the server for its durations of the request (time logging).
   */
  public static final TCommandParameter DURATION = new TCommandParameter("_duration");
  /**
   * Id of the client request; sent as header X-INO-clientRequestId.
   */
  public static final TCommandParameter CLIENTREQUESTID = new TCommandParameter("_clientRequestId");
  /**
   * Groups of the user; sent as header X-INO-Groups.
   */
  public static final TCommandParameter GROUPS = new TCommandParameter("_groups");

  /**
   * enable the visitor pattern for command items.
   */
  public void takeVisitor(TCommandItemVisitor visitor)
  {
    // Typed as TCommandParameter here so the visitor's TCommandParameter overload is chosen.
    visitor.visit(this);
  }

  /**
   * Constructor
   * @param value the value of the command parameter
   */
  private TCommandParameter(String value)
  {
    // The string is sent unchanged as the key of a key=value pair in the query string.
    super(value);
  }

}
