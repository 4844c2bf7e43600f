/*
 * Answers server diagnostic questions by sending a DIAGNOSE command with one attribute (PING,
 * ECHO, VERSION, API_VERSION or TIME) through the wrapped generic accessor. Every server call goes
 * through diagnose(), which builds the command statement and casts the reply to TResponseHandle.
 * Each public method then reads only the first message item of the reply's info content, and at
 * most its first message line. When that item or an expected subject is missing, the methods
 * return false, null or an empty string instead of throwing. getAPIVersion makes no server call
 * and reads the package's specification version.
 */
package com.zallador.tamino.db.api.accessor;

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

public class TSystemAccessorImpl extends TAbstractAccessor implements TSystemAccessor
{
  
  ///////////////////////////////////////////////////////////////////////////
  //              C L A S S    V A R I A B L E S
  ///////////////////////////////////////////////////////////////////////////

  // check for enabled assertions
  private static final boolean PRE_CHECK = com.zallador.common.instrumentation.contract.Precondition.isEnabled(TSystemAccessorImpl.class);
  private static final boolean POST_CHECK = 
      com.zallador.common.instrumentation.contract.Postcondition.isEnabled(TSystemAccessorImpl.class);

  // logging
  private static final String LOG_NAME = com.zallador.common.instrumentation.logging.LoggerUtil.getThisClassName();
  private static com.zallador.common.instrumentation.logging.Logger logger = com.zallador.common.instrumentation.logging.LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.18 $");

  ///////////////////////////////////////////////////////////////////////////
  //               I N S T A N C E    V A R I A B L E S
  ///////////////////////////////////////////////////////////////////////////

  private TGenericAccessor genericAccessor = null;

  ///////////////////////////////////////////////////////////////////////////
  //   C O N S T R U C T O R S        &        F I N A L I Z E R
  ///////////////////////////////////////////////////////////////////////////

  public TSystemAccessorImpl(TGenericAccessor genericAccessor)
  {
    // The cast means the argument must also be a TAbstractAccessor, or construction fails with
    // ClassCastException; the same object is kept for command execution in diagnose().
    super((TAbstractAccessor)genericAccessor);
    this.genericAccessor = genericAccessor;
  }

  ///////////////////////////////////////////////////////////////////////////
  //                     I N T E R F A C E    M E T H O D S
  ///////////////////////////////////////////////////////////////////////////

  public boolean isServerAlive() throws TAccessorException
  {
    if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.FINE)) 
    {
      logger.fine("isServerAlive");
    }
    boolean result = false;
    TResponseHandle response;

    // getItem(0, SPECIFIER) yields null when the ping reply carries no message item, which leaves
    // the result false.
    response = diagnose(TCommandValue.PING);
    TMessageContentItem msgItem = (TMessageContentItem)response.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (msgItem != null)
    {
      TMessageLineContentItem msgLineItem = msgItem.getMessageLine(0);
      // Subject and text must both match exactly and case-sensitively; a line with subject
      // "Server" and text "is down" gives false.
      if (msgLineItem != null &&
          msgLineItem.getSubject().equals("Server") &&
          msgLineItem.getText().equals("is alive"))
      {
        result = true;
      }
    }
    return result;
  }

  public TServerEcho getServerEcho() throws TAccessorException
  {
    if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.FINE)) 
    {
      logger.fine("getServerEcho");
    }
    TServerEcho result = null;
    TResponseHandle response;

    response = diagnose(TCommandValue.ECHO);
    TMessageContentItem msgItem = (TMessageContentItem)response.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (msgItem != null)
    {
      // The whole message item is handed over, so parsing the echoed lines is left to
      // TServerEchoImpl.
      result = new TServerEchoImpl(msgItem);
    }
    return result;
  }

  public String getServerVersion() throws TAccessorException
  {
    if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.FINE)) 
    {
      logger.fine("getServerVersion");
    }
    // An empty string, not null, is returned when the reply has no message item or its first line
    // has another subject.
    String result = "";
    TResponseHandle response;

    response = diagnose(TCommandValue.VERSION);
    TMessageContentItem msgItem = (TMessageContentItem)response.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (msgItem != null)
    {
      TMessageLineContentItem msgLineItem = msgItem.getMessageLine(0);
      // Only the first line is examined; a "Version" line in second position is ignored.
      if (msgLineItem != null &&
          msgLineItem.getSubject().equals("Version"))
      {
        // For example, a first line with subject "Version" yields that line's text unchanged.
        result = msgLineItem.getText();
      }
    }
    return result;
  }

  public String getServerAPIVersion() throws TAccessorException
  {
    if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.FINE)) 
    {
      logger.fine("getServerAPIVersion");
    }
    String result = "";
    TResponseHandle response;

    response = diagnose(TCommandValue.API_VERSION);
    TMessageContentItem msgItem = (TMessageContentItem)response.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (msgItem != null)
    {
      TMessageLineContentItem msgLineItem = msgItem.getMessageLine(0);
      if (msgLineItem != null &&
          msgLineItem.getSubject().equals("apiVersion"))
      {
        result = msgLineItem.getText();
      }
    }
    return result;
  }

  public TServerTime getServerTime() throws TAccessorException
  {
    if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.FINE)) 
    {
      logger.fine("getServerTime");
    }
    TServerTime result = null;
    TResponseHandle response;

    response = diagnose(TCommandValue.TIME);
    TMessageContentItem msgItem = (TMessageContentItem)response.getInfoContent().getItem(0, TMessageContentItem.SPECIFIER);
    if (msgItem != null)
    {
      // As with the echo, the message item is passed whole and TServerTimeImpl interprets it.
      result = new TServerTimeImpl(msgItem);
    }
    return result;
  }

  public String getAPIVersion()
  {
    if (logger.isLoggable(com.zallador.common.instrumentation.logging.Level.FINE)) 
    {
      logger.fine("getAPIVersion");
    }
    // Unlike the server version methods, this returns null when no version is known, so callers
    // must check for null.
    String result = null;
    Package package_ = TSystemAccessorImpl.class.getPackage();
    if (package_ != null)
    {
      // The specification version comes from the jar manifest, so running from unpacked classes
      // typically yields null.
      result = package_.getSpecificationVersion();
    }
    return result;
  }

  ///////////////////////////////////////////////////////////////////////////
  //                P R O T E C T E D    M E T H O D S
  ///////////////////////////////////////////////////////////////////////////

  protected TResponseHandle diagnose(
      TCommandValue attr)
        throws TAccessorException
  {
    TCommandStatement command = new TCommandStatement(TCommand.DIAGNOSE, attr);
    // The two extra arguments are passed as null; the cast assumes the generic accessor's reply to
    // a DIAGNOSE statement is a TResponseHandle.
    return (TResponseHandle)genericAccessor.execute(command, null, null);
  }

}
