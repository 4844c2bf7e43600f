package com.zallador.tamino.db.api.command;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This class represents a tamino command.
 * It should be used as argument for the command factory.
 */
public final class TCommand extends TCommandItem {

	/**
	 * Command for administration purposes.
	 */
	public static final TCommand ADMIN = new TCommand("_admin");

    /**
	 * Command for start tamino internal diagnose function.
	 */
	public static final TCommand DIAGNOSE = new TCommand("_diagnose");

    /**
	 * Command to process a given document.
	 */
	public static final TCommand PROCESS = new TCommand("_process");

	/**
	 * Command to delete existing documents on the Tamino XML Server.
	 */
	public static final TCommand DELETE = new TCommand("_delete");

	/**
	 * Command to define a new document type or collection.
	 */
	public static final TCommand DEFINE = new TCommand("_define");

	/**
	 * Command to undefine a document type or collection.
	 */
	public static final TCommand UNDEFINE = new TCommand("_undefine");

	/**
	 * Command to execute an XQL query.
	 */
	public static final TCommand XQL = new TCommand("_xql");



	/**
	 * Command to connect to a Tamino XML Server.
	 */
	public static final TCommand CONNECT = new TCommand("_connect");

	/**
	 * Command to disconnect from a Tamino XML Server.
	 */
	public static final TCommand DISCONNECT = new TCommand("_disconnect");

	/**
	 * Command to commit a transaction.
	 */
	public static final TCommand COMMIT = new TCommand("_commit");

	/**
	 * Command to rollback a transaction.
	 */
	public static final TCommand ROLLBACK = new TCommand("_rollback");

	/**
	 * Command to work with a cursor.
	 */
	public static final TCommand CURSOR = new TCommand("_cursor");

	/**
	 * Command to set the client encoding.
	 */
	public static final TCommand ENCODING = new TCommand("_encoding");

	/**
	 * Command to run a test.
	 */
	public static final TCommand API_TEST = new TCommand("_api_test");


	/**
	 * This invokes the visitor.visit(TCommand) method.
	 * @param visitor Visitor object which visit() method will be called.
	 */
	public void takeVisitor(TCommandItemVisitor visitor) {
		visitor.visit(this);
	}

  /**
   * Returns the command constant for the given command string, ignoring case.
   * @param command The command string.
   * @return The matching command or null if there is none.
   */
  public static synchronized TCommand getCommand (String command)
  {
    // The map is filled on the first lookup and reused afterwards.
    if(commandMap == null){
      initializeMap();
    }

    TCommand commandObject;
    // Lookup is case-insensitive: "_XQL" and "_xql" both give XQL. An unknown string gives null,
    // and a null argument throws NullPointerException.
    commandObject = (TCommand) commandMap.get(command.toLowerCase());

    return commandObject;
  }

  private TCommand(String value)
  {
    super(value);
  }

  // Fills the map with all TCommand constants of this class, keyed by their lower case value.
  private static void initializeMap()
  {
    // Any reflection exception is swallowed, leaving the map empty or partly filled, so lookups
    // then return null instead of throwing.
    try{
      commandMap = new HashMap();
      // The Class object is loaded by name once and cached in commandClass.
      Class cls = (commandClass == null)
          ? (commandClass = loadClass("com.zallador.tamino.db.api.command.TCommand"))
          : commandClass;

      Field flds[] = cls.getDeclaredFields();

      for(int i = 0; i < flds.length; i++){
        // Only fields of type TCommand are collected, so commandMap and commandClass are skipped.
        // get(null) works because the constants are static.
        if(flds[i].getType() == cls) {
          Object obj = flds[i].get(null);

          if(obj != null) {
            TCommand cmd = (TCommand) obj;
            // Keys are the lower-cased command strings, for example XQL is stored under "_xql".
            commandMap.put(obj.toString().toLowerCase(), obj);
          }
        }
      }
    } catch(Exception e)
    {
    }
  }

  private static HashMap commandMap = null;

  static Class commandClass;

  static Class loadClass(String cls)
  {
    try
    {
      return Class.forName(cls);
    }
    catch(ClassNotFoundException cnfe)
    {
      // ClassNotFoundException is turned into an Error, which the catch of Exception in
      // initializeMap does not swallow.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
