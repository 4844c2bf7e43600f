package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.command.TCommandParameter;
import com.zallador.tamino.db.api.command.TCommandParameterValue;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.common.TString;
import com.zallador.tamino.db.api.io.TStreamHeader;
import com.zallador.tamino.db.api.message.TResourceId;

/**
 * Keeps track of session state related information exchanged between a session and a Tamino server.   
 * <p>
 * The <code>TSessionState</code> class is a helper class to simplify session state management with Tamino servers.
 */
public class TSessionState
{

  /**
   * Protected, so instances come only from this package or from subclasses.
   */
  protected TSessionState()
  {
  }

 /**
  * Write the sessionstate data to the given command statement <code>TCommandStatement</code>.
  * Does nothing if sessionstate is not valid.
  *
  * @param commandStatement       The command statement to write this object to.
  */
  protected void writeTo(TCommandStatement commandStatement)
  {
    // Id and key are sent together or not at all; with either one empty, nothing is added.
    if  (isGiven())
    {
      // Guarded so the message is only built when FINE is enabled.
      if ( logger.isLoggable(Level.FINE) )
      {
        logger.fine(new StringBuffer("Writing session state to TCommandStatement, sessionId:").append(getSessionId()).toString());
      }

      commandStatement.addCommandParameter(TCommandParameter.SESSION_ID, new TCommandParameterValue(getSessionId()));
      commandStatement.addCommandParameter(TCommandParameter.SESSION_KEY, new TCommandParameterValue(getSessionKey()));
    }
  }

 /**
	* Write the sessionstate data to the given stream header <code>TStreamHeader</code>.
	* Does nothing if sessionstate is not valid.
	*
	* @param streamHeader the given stream header.
  */
  protected void writeTo(TStreamHeader streamHeader)
  {
    if (isGiven())
    {
      if ( logger.isLoggable(Level.FINE) )
      {
        logger.fine(new StringBuffer("Writing session state to TStreamHeader, sessionId:").append(getSessionId()).toString());
      }

      // Same pair as the command parameters, carried as the X-INO-Sessionid and X-INO-Sessionkey
      // headers.
      streamHeader.put("X-INO-Sessionid", getSessionId());
      streamHeader.put("X-INO-Sessionkey", getSessionKey());
    }
  }

  /**
   * Updates sessionstate data from the given TStreamHeader.
   *
   * @param streamHeader    The header to read new sessionstate data from.
   * 
   * @exception TSessionStateUpdateException        If the sessionstate could not be updated from the given data.
   *
   * @see #update(String, String)
   */
  protected void update(TStreamHeader streamHeader)
    throws TSessionStateUpdateException
  {
    String newSessionId = null;
    String newSessionKey = null;
    // A null header is treated as both values absent and passed on that way.
    if (streamHeader != null )
    {
      newSessionId = streamHeader.getValue("X-INO-Sessionid");
      newSessionKey = streamHeader.getValue("X-INO-Sessionkey");
    }
    update(newSessionId, newSessionKey);
  }

  //-------------------------------------------------------------------------

  /** Updates session state data from any two provided (sessionId, sessionKey) values.
   * If the session state is not yet initialized, i.e. is invalid, it will be defined by the given data.
   * If the session state is already known, the given session ID matches the current one and the given
   * session key differs from the current one, then the session key will be updated.
   * Otherwise the session state will not be changed by this operation and a TSessionStateUpdateException will be thrown.
   *
   * @param newSessionId - newly provided session ID to update current session state with.
   * @param newSessionKey - newly provided session key to update current session state with.
   * @exception TSessionStateUpdateException - if the update could not be performed.
   */
  public void update(String newSessionId, String newSessionKey)
    throws TSessionStateUpdateException
  {
    // Normalised first, so the comparisons below are made on the stringized values.
    newSessionId  = TString.stringize(newSessionId);
    newSessionKey = TString.stringize(newSessionKey);

		if ( isGiven() )
		{
      // An established session only accepts the same id with a changed key. A different id, or a
      // repeat of the identical key, is rejected.
      if ( newSessionId.equals(getSessionId()) && ( !newSessionKey.equals(getSessionKey()) ))
      {
        if ( logger.isLoggable(Level.INFO) )
        {
          logger.info(new StringBuffer("Updating the session state by header, sessionId=").append(newSessionId).toString());
        }
        setSessionKey(newSessionKey);
      }
      else
      {
        TResourceId resourceId =  TConnectionMessages.TAJCNE0206;
  			// Lists each value as new->old, e.g. " SessionId: 7->7, SessionKey: k1->k1" for a
  			// repeated key.
  			String message = new StringBuffer(" SessionId: ").append(newSessionId).append("->").append(sessionId).append(", SessionKey: ").append(newSessionKey).append("->").append(sessionKey).toString();
        resourceId.setParams( new Object[] { message });
        throw new TSessionStateUpdateException(resourceId);
      }
    }
    else
    {
      if ( logger.isLoggable(Level.INFO) )
      {
        logger.info(new StringBuffer("Session started with sessionId=").append(newSessionId).toString());
      }
      // Any pair is accepted while no session is given. If either value is empty, the state stays
      // not given and the next update overwrites both again.
      setSessionId(newSessionId);
      setSessionKey(newSessionKey);
		}
  }

  //-------------------------------------------------------------------------

  /** Sets the current sessionId. */
  protected void setSessionId(String newSessionId)
  {
    sessionId = TString.stringize(newSessionId);
  }

  /** Sets the current sessionKey. */
  protected void setSessionKey(String newSessionKey)
  {
    sessionKey = TString.stringize(newSessionKey);
  }

  //-------------------------------------------------------------------------

  /** Returns the current value of sessionId. */
  public String getSessionId()
  {
    return sessionId;
  }

  /** Returns the current value of sessionKey. */
  public String getSessionKey()
  {
    return sessionKey;
  }

//-------------------------------------------------------------------------

  /** Returns true when session and sessionState already exists.
   *
   * @return true when sessionId and sessionKey are not empty;
   * false otherwise.
   */
  public boolean isGiven()
  {
    // Both values must be non-empty; a lone id or key does not count as a session.
    return !TString.isEmpty(sessionId) && !TString.isEmpty(sessionKey);
  }

  //-------------------------------------------------------------------------

  /** Returns String representation of the current content.
    * @return String representation of the current session state.
    */
  public String toString()
  {
    StringBuffer str = new StringBuffer("Session State");
    str.append("   sessionId= " + sessionId + " sessionKey=" + sessionKey);
    return str.toString();
  }

  //-------------------------------------------------------------------------

  public void reset()
  {
    // Makes isGiven false, so the next update starts a new session instead of being checked
    // against the old one.
    sessionId = "";
    sessionKey = "";
  }

  //
  // Instance variables
  //
  private String sessionId = "";
  private String sessionKey = "";

  //
  // Static variables
  //
  private static final String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.17 $");
}
