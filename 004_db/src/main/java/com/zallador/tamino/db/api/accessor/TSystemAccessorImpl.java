package com.zallador.tamino.db.api.accessor;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.command.TCommandValue;
import com.zallador.tamino.db.api.response.TMessageContentItem;
import com.zallador.tamino.db.api.response.TMessageLineContentItem;
import com.zallador.tamino.db.api.response.TResponseHandle;
import com.zallador.tamino.db.api.response.TServerEcho;
import com.zallador.tamino.db.api.response.TServerEchoImpl;
import com.zallador.tamino.db.api.response.TServerTime;
import com.zallador.tamino.db.api.response.TServerTimeImpl;

/**
 * A class for client-level Tamino services, implementing the {@link TSystemAccessor} interface.
 */
public class TSystemAccessorImpl extends TAbstractAccessor implements TSystemAccessor
{

  private TGenericAccessor genericAccessor = null;


  /**
   * Prerequisites:
   * <ul>
   * <li>genericAccessor != null</li>
   * </ul>
   * <p>
   */
  public TSystemAccessorImpl(TGenericAccessor genericAccessor)
  {
    // The generic accessor is cast to TAbstractAccessor, so it must also extend that class. Any
    // other TGenericAccessor implementation fails here with a ClassCastException.
    super( (TAbstractAccessor)genericAccessor );

    // Kept with its interface type because diagnose() sends every command through it.
    this.genericAccessor = genericAccessor;
  }


  /**
   * See {@link TSystemAccessor#isServerAlive()}.
   * <p>
   * Invariants:
   * <ul>
   * <li>{@link TServices Diagnose/Ping} is executed with a {@link TResponseHandle}.</li>
   * <li>valid message content.</li>
   * </ul>
   */
  public boolean isServerAlive() throws TAccessorException
  {
    if (logger.isLoggable(Level.WARNING))
      logger.warning("isServerAlive");

    // Stays false unless the first message line reads exactly subject "Server" and text "is
    // alive". A reply of any other shape means not alive, not an exception.
    boolean serverIsAlive = false;
    TResponseHandle handle = diagnose(TCommandValue.PING);
    // Only the first message item of the info content is looked at. When there is none, the cast
    // yields null.
    TMessageContentItem message = (TMessageContentItem)handle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);

    if (message != null)
    {
      TMessageLineContentItem line = message.getMessageLine(0);

      // Both comparisons are exact and case-sensitive. Subject and text must be non-null once a
      // line exists, since equals is called on them.
      serverIsAlive = (line != null && line.getSubject().equals("Server") && line.getText().equals("is alive"));
    }

    return serverIsAlive;
  }


  /**
   * See {@link TSystemAccessor#getServerEcho()}.
   * <p>
   * Invariants:
   * <ul>
   * <li>{@link TServices Diagnose/Echo} is executed with a {@link TResponseHandle}.</li>
   * <li>valid message content.</li>
   * </ul>
   */
  public TServerEcho getServerEcho() throws TAccessorException
  {
    if (logger.isLoggable(Level.WARNING))
      logger.warning("getServerEcho");

    // Stays null when the response carries no message item. Callers get null, not an empty echo.
    TServerEcho serverEchoImpl = null;
    TResponseHandle handle = diagnose(TCommandValue.ECHO);
    TMessageContentItem message = (TMessageContentItem)handle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);

    if (message != null)
    {
      serverEchoImpl = new TServerEchoImpl(message);
    }

    return serverEchoImpl;
  }


  /**
   * See {@link TSystemAccessor#getServerVersion()}.
   * <p>
   * Invariants:
   * <ul>
   * <li>{@link TServices Diagnose/Version} is executed with a {@link TResponseHandle}.</li>
   * <li>valid message content.</li>
   * </ul>
   */
  public String getServerVersion() throws TAccessorException
  {
    if (logger.isLoggable(Level.WARNING))
      logger.warning("getServerVersion");

    // Empty string, not null, is returned when there is no message or the first line's subject is
    // not "Version".
    String version = "";
    TResponseHandle handle = diagnose(TCommandValue.VERSION);
    TMessageContentItem message = (TMessageContentItem)handle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);

    if (message != null)
    {
      TMessageLineContentItem line = message.getMessageLine(0);

      if (line != null && line.getSubject().equals("Version"))
        version = line.getText();
    }

    return version;
  }


  /**
   * See {@link TSystemAccessor#getServerAPIVersion()}.
   * <p>
   * Invariants:
   * <ul>
   * <li>{@link TServices Diagnose/APIVersion} is executed with a {@link TResponseHandle}.</li>
   * <li>valid message content.</li>
   * </ul>
   */
  public String getServerAPIVersion() throws TAccessorException
  {
    if (logger.isLoggable(Level.WARNING))
      logger.warning("getServerAPIVersion");

    // The subject must match "apiVersion" exactly, lower-case first letter. Otherwise the empty
    // string is returned.
    String apiVersion = "";
    TResponseHandle handle = diagnose(TCommandValue.API_VERSION);
    TMessageContentItem message = (TMessageContentItem)handle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);

    if (message != null)
    {
      TMessageLineContentItem line = message.getMessageLine(0);

      if (line != null && line.getSubject().equals("apiVersion"))
        apiVersion = line.getText();
    }

    return apiVersion;
  }


  /**
   * See {@link TSystemAccessor#getServerTime()}.
   * <p>
   * Invariants:
   * <ul>
   * <li>{@link TServices Diagnose/Time} is executed with a {@link TResponseHandle}.</li>
   * <li>valid message content.</li>
   * </ul>
   */
  public TServerTime getServerTime() throws TAccessorException
  {
    if (logger.isLoggable(Level.WARNING))
      logger.warning("getServerTime");

    // Stays null when the response carries no message item.
    TServerTime serverTimeImpl = null;
    TResponseHandle handle = diagnose(TCommandValue.TIME);
    TMessageContentItem message = (TMessageContentItem)handle.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);

    if (message != null)
    {
      serverTimeImpl = new TServerTimeImpl(message);
    }

    return serverTimeImpl;
  }


  /**
   * See the {@link TSystemAccessor#getAPIVersion()}.
   * Returns the specification version of this class's package, or <code>null</code>
   * if it is not available.
   */
  public String getAPIVersion()
  {
    String version = null;
    // getPackage can return null when the class loader defined no package. The specification
    // version is null when none is declared.
    Package package_ = thisClass.getPackage();

    if (package_ != null)
      version = package_.getSpecificationVersion();

    return version;
  }


  /**
   * Prerequisites:
   * <ul>
   * <li>value != null</li>
   * </ul>
   * <p>
   * Postconditions:
   * <ul>
   * <li>command has diagnose resource</li>
   * </ul>
   */
  protected TResponseHandle diagnose(TCommandValue value) throws TAccessorException
  {
    // Every diagnose request is one DIAGNOSE command, and value selects the check: PING, ECHO,
    // VERSION, API_VERSION or TIME.
    TCommandStatement command = new TCommandStatement(TCommand.DIAGNOSE, value);

    // The result is cast to TResponseHandle because every caller reads its info content.
    TResponseHandle handle = (TResponseHandle)genericAccessor.execute(command, null, null, false);

    return handle;
  }


  /**
   * logger static variables
   */
  private static final String LOG_NAME=  LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.13 $");
  /**
   * Must stay above PRE_CHECK and POST_CHECK, because static fields initialise in textual order
   * and those read thisClass.
   */
  static Class thisClass = loadClass( "com.zallador.tamino.db.api.accessor.TSystemAccessorImpl" );
  static private Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
    	// Rethrown as an Error so that class initialisation fails, instead of leaving thisClass
    	// null.
    	throw new NoClassDefFoundError(e.getMessage());
    }
  }
  private static final boolean PRE_CHECK  = Precondition.isEnabled(thisClass);
  private static final boolean POST_CHECK = Postcondition.isEnabled(thisClass);


}

//-----------------------------------------------------------------------
// Ende der Deklaration
