/*
 * Holds the session id and key of a server session, copies them into outgoing command statements
 * or stream headers, and reads new values back from response headers. update decides whether
 * incoming values start a session, change only its key, or fail; a failure marks the state as not
 * healthy. The alreadyWritten flag records that the current values were sent, and updating,
 * resetting or changing a value clears it, so a second write without one of those in between is
 * logged.
 */
package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Precondition;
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

public class TSessionState {
  private String sessionId = "";
  private String sessionKey = "";

  /**
   * Set by either writeTo once the values are sent; cleared by update, by reset, and by the
   * setters when a value actually changes.
   */
  private boolean alreadyWritten = false;
  /**
   * Set when update rejects a change; isHealthy returns its negation. Only starting a new session
   * through update, or reset, clears it, so a later key-only change leaves it set.
   */
  private boolean sessionUpdateFailed = false;

  // instrumentation
  private final static String LOG_NAME = LoggerUtil.getThisClassName();
  private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.23 $");

  protected TSessionState() {}

  protected void writeTo(TCommandStatement commandStatement) {
    // Nothing is written unless both id and key are non-empty, so a state with no session adds no
    // parameters.
    if (isGiven())
    {
    // check if this session state has been already written in the command statement
    if (this.alreadyWritten)
    {
      // A repeat write is only logged; the parameters are still added again below.
      if (logger.isLoggable(Level.WARNING))
      {
        logger.warning("SessionState written TWICE to TCommandStatement, sessionId:" + sessionId +
        ", sessionKey:" + sessionKey);
      }// of if
    }

    commandStatement.addCommandParameter(TCommandParameter.SESSION_ID,
                                         new TCommandParameterValue(sessionId));
    commandStatement.addCommandParameter(TCommandParameter.SESSION_KEY,
                                         new TCommandParameterValue(sessionKey));

    if (logger.isLoggable(Level.INFO))
      {
        logger.info("SessionState write to TCommandStatement:" + commandStatement.toString());
      }// of if


    this.alreadyWritten = true;
  }
  }

  protected void writeTo(TStreamHeader streamHeader) {

    if (isGiven())
    {// session rsources are to be sent only if a session has been started.
      // check if this session state has been already written in the stream header
      if (this.alreadyWritten && logger.isLoggable(Level.INFO))
      {
        logger.info("SessionState writen TWICE to TStreamHeader, sessionId:" + sessionId +
        ", sessionKey:" + sessionKey);
      }// of if

      // These header names are the same ones update(TStreamHeader) reads, so a state written to a
      // stream header can be read back from one.
      streamHeader.put("X-INO-Sessionid", sessionId);
      streamHeader.put("X-INO-Sessionkey", sessionKey);

      if (logger.isLoggable(Level.INFO))
      {
        logger.info("SessionState write to TStreamHeader, sessionId:" + sessionId +
        ", sessionKey:" + sessionKey);
      }// of if
      this.alreadyWritten = true;
    }// of if

  }

  protected void update(TStreamHeader streamHeader) throws TSessionStateUpdateException {
    String newSessionId = "";
    String newSessionKey = "";
    // A null header is handled like a header with neither field: both values stay empty, and
    // update then logs a lost session and throws if one was given, or leaves no session otherwise.
    if ( streamHeader != null)
    {
      String dflt = "";
      newSessionId = streamHeader.getValue("X-INO-Sessionid", dflt);
      newSessionKey = streamHeader.getValue("X-INO-Sessionkey", dflt);
    }// of if
    update( newSessionId, newSessionKey);
  }


  /**
   * update method.
   * If no session is given yet, the new sessionId and sessionKey start the session.
   * If a session is given, the only allowed change is a new sessionKey for the
   * unchanged sessionId; every other change fails.
  */
  public void update(String newSessionId, String newSessionKey)
    throws TSessionStateUpdateException
  {
    Precondition.check(newSessionId != null && newSessionKey != null,
                         "Precondition Violation. Both newSessionId and newSessionKey must not be null.");

    // Cleared first, so even an update that throws makes the next writeTo count as a first write.
    this.alreadyWritten = false;
    if (isGiven())
    {
      // Example: with id "a" and key "k1", update("a","k2") replaces only the key and returns; the
      // failed flag is not touched.
      if (newSessionId.equals(this.sessionId) && !newSessionKey.equals(this.sessionKey))
      {
        if (logger.isLoggable(Level.INFO))
        {
          logger.info("SessionState UPDATED ( "+this.sessionId+", "+this.sessionKey+"->"+newSessionKey+" )");
        }
        this.sessionKey = newSessionKey;
        return;
      }
      // The LOST and DOUBLED checks only log; both fall through to the failure below, as does any
      // change of session id, e.g. update("a","k1") on ("a","k1") logs DOUBLED and then throws.
      if (newSessionId.length() == 0 && newSessionKey.length() == 0)
      {
        // the server may have dropped the session, e.g. after a timeout.
        if (logger.isLoggable(Level.SEVERE))
        {
          logger.severe("SessionState LOST ( "+this.sessionId+", "+this.sessionKey+" ), maybe because of a db timeout." );
        }
      }// of if

      if (newSessionId.equals(this.sessionId) && newSessionKey.equals(this.sessionKey))
      {
        if (logger.isLoggable(Level.SEVERE))
        {
          logger.severe("SessionState DOUBLED ( "+this.sessionId+", "+this.sessionKey+" )");
        }
      }// of if

      // update state fails at all
      sessionUpdateFailed = true;
      TResourceId messageId = null;
      String logMsg = this.sessionId+"->"+newSessionId+", "+this.sessionKey+"->"+newSessionKey;
      if ( logger.isLoggable(Level.SEVERE))
      {
        logger.severe("SessionState FAILED ( "+logMsg+" )");
      }// of if
      messageId = TConnectionMessages.TAJCNE0206;
      // The message parameter shows both old-to-new pairs, e.g. "a->b, k1->k2".
      messageId.setParams(new Object[]{logMsg});
      throw new TSessionStateUpdateException(messageId);
    }
    else
    {
      if (logger.isLoggable(Level.INFO))
      {
        logger.info("SessionState STARTED ( "+newSessionId+", "+newSessionKey+" )");
      }
      // With no session given, any non-null values are taken, including empty ones, which leave
      // the state still not given.
      this.sessionId = newSessionId;
      this.sessionKey = newSessionKey;
      this.sessionUpdateFailed = false;
    }// of if-else
  }// of update()

  /**
   * resets the session state and remove it totally.
   */
  public void reset()
  {
    if (logger.isLoggable(Level.INFO))
    {
      logger.info("SessionState RESETED ( "+sessionId + ", " + sessionKey + " ) ");
    }
    // Empty strings rather than null keep the equals calls in update and the setters from failing
    // on a null field.
    this.sessionId = "";
    this.sessionKey = "";
    this.alreadyWritten = false;
    this.sessionUpdateFailed = false;
  }// of reset

  protected void setSessionId(String sessionId)
  {
    if (logger.isLoggable(Level.INFO))
    {
      logger.info("SessionState SET SessionId ( "+ this.sessionId + "->" + sessionId + ", " + sessionKey + " )");
    }// of if
    // Compared before storing, so only a real change clears alreadyWritten.
    if (!this.sessionId.equals(sessionId)) this.alreadyWritten = false;
    this.sessionId = TString.stringize(sessionId);
  }

  protected void setSessionKey(String sessionKey)
  {
    if (logger.isLoggable(Level.INFO))
    {
      logger.info("SessionState SET SessionKey ( " + this.sessionId + ", " + this.sessionKey + "->" + sessionKey + " )");
    }// of if
    if (!this.sessionKey.equals(sessionKey)) this.alreadyWritten = false;
    this.sessionKey = TString.stringize(sessionKey);
  }


  public String getSessionId()
  {
    if (logger.isLoggable(Level.INFO))
    {
      logger.info("SessionState GET SessionId ( "+ this.sessionId + ", " + sessionKey + " )");
    }// of if
    return this.sessionId;
  }

  public String getSessionKey()
  {
    if (logger.isLoggable(Level.INFO))
    {
      logger.info("SessionState GET SessionKey ( " + this.sessionId + ", " + this.sessionKey + " )");
    }
    return this.sessionKey;
  }


  public boolean isGiven() {
    // Both parts must be non-empty; a state where the setters have filled in only one part counts
    // as no session.
    return !TString.isEmpty(sessionId) && !TString.isEmpty(sessionKey);
  }

  protected boolean isHealthy() {

    return !sessionUpdateFailed;
  }

  public String toString() {
    return "TSessionState:" +
        " sessionId: " + this.sessionId +
        ", sessionKey:" + this.sessionKey;
  }

}
