package com.zallador.tamino.db.api.command;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This class represents a tamino command parameter.
 * It should be used as argument for the command factory.
 */
public final class TCommandParameter extends TCommandItem {

	/**
	 * Parameter to specify the encoding of strings transported between the client
	 * and the Tamino XML Server.
	 */
	public static final TCommandParameter ENCODING = new TCommandParameter("_encoding");

	/**
	 * Parameter to specify the session id.
	 */
	public static final TCommandParameter SESSION_ID = new TCommandParameter("_sessionid");

	/**
	 * Parameter to specify the session key.
	 */
	public static final TCommandParameter SESSION_KEY = new TCommandParameter("_sessionkey");

	/**
	 * Parameter to specify the cursor isolation level.
	 */
	public static final TCommandParameter ISOLATION_LEVEL = new TCommandParameter("_isolation");
	/**
	 * Parameter to specify the lockwait mode.
	 */
	public static final TCommandParameter LOCKWAIT_MODE = new TCommandParameter("_lockwait");

	/**
	 * Parameter to specify the document type used for the operation.
	 */
	public static final TCommandParameter DOCTYPE = new TCommandParameter("_doctype");

	/**
	 * Parameter to specify the document used for the operation.
	 */
	public static final TCommandParameter DOCUMENT = new TCommandParameter("_document");

	/**
	 * Parameter to specify how the operation is processed.
	 */
	public static final TCommandParameter MODE = new TCommandParameter("_mode");

	/**
	 * Parameter to set the scroll flag on the cursor.
	 */
	public static final TCommandParameter SCROLL = new TCommandParameter("_scroll");

	/**
	 * Parameter to specify the cursor handle.
	 */
	public static final TCommandParameter HANDLE = new TCommandParameter("_handle");

	/**
	 * Parameter to set the position of the cursor.
	 */
	public static final TCommandParameter POSITION = new TCommandParameter("_position");

	/**
	 * Parameter to set cursors quantity value.
	 */
	public static final TCommandParameter QUANTITY = new TCommandParameter("_quantity");


	/**
	 * This invokes the visitor.visit(TCommandParameter) method.
	 * @param visitor Visitor object which visit() method will be called.
	 */
	public void takeVisitor(TCommandItemVisitor visitor) {
		visitor.visit(this);
	}

  /**
   * Returns the command parameter constant for the given string, ignoring case.
   * @param commandParameter The command parameter string.
   * @return The matching command parameter or null if there is none.
   */
  public static TCommandParameter getCommandParameter (String commandParameter)
  {
    // The map is filled on the first lookup and reused afterwards.
    if(commandParameterMap == null){
      initializeMap();
    }

    TCommandParameter commandParameterObject;
    // Lookup is case-insensitive: "_SessionId" finds SESSION_ID. An unknown string gives null, and
    // a null argument throws NullPointerException.
    commandParameterObject = (TCommandParameter) commandParameterMap.get(commandParameter.toLowerCase());

    return commandParameterObject;
  }

  private TCommandParameter(String value)
  {
    super(value);
  }

  // Fills the map with all TCommandParameter constants of this class, keyed by their lower case value.
  private static void initializeMap()
  {
    // Any exception here, including ClassNotFoundException, is swallowed, leaving the map empty or
    // partial so lookups return null.
    HashMap map = new HashMap();
    try{
      // Unlike TCommand, the class is looked up by name each time the map is built.
      Class cls = Class.forName("com.zallador.tamino.db.api.command.TCommandParameter");
      Field flds[] = cls.getDeclaredFields();

      for(int i = 0; i < flds.length; i++){
          // Only static TCommandParameter fields are collected, so commandParameterMap itself is
          // skipped.
          if(flds[i].getType() == cls) {
            Object obj = flds[i].get(null);

            if(obj != null) {
              TCommandParameter cmd = (TCommandParameter) obj;
              // Keys are lower-cased parameter strings, for example "_quantity".
              map.put(obj.toString().toLowerCase(), obj);
            }
          }
      }
    } catch(Exception e)
    {
    }
    commandParameterMap = map;
  }

  private static volatile HashMap commandParameterMap = null;

}
