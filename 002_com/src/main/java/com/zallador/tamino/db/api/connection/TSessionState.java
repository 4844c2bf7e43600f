package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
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

/**
 * Class <code>TSessionState</code> represents a session state.
 * <br>It keeps the session identifier (sessionId) and the session key (sessionKey).
 */

public class TSessionState {

	/**
	 * Both parts start empty, and the state counts as given only when both are non-empty, so an
	 * empty pair means no session.
	 */
	private String sessionId = "";
	private String sessionKey = "";

	private static final String LOG_NAME = LoggerUtil.getThisClassName ();
	private static Logger logger = LoggerFactory.getLogger (LOG_NAME, "$Revision: 1.19 $");
	private static final boolean PRE_CHECK = Precondition.isEnabled (TLocalTransactionMode.class);
	private static final boolean POST_CHECK = Postcondition.isEnabled (TLocalTransactionMode.class);

	/**
	 * Default constructor.
	 */
	protected TSessionState () {
	}

	/**
	 * Sets session settings in <code>TCommandStatement</code> to user specified values.
	 * 
	 * @param statement the statement with settings to be set
	 */
	protected void writeTo (TCommandStatement statement) {
		// Nothing is written unless both id and key are set, so a state with only one part adds no
		// parameters.
		if (isGiven ()) {
			if (logger.isLoggable (Level.FINE)) {
				logger.fine ("Writing session state to TCommandStatement, sessionId:" + getSessionId ());
			}
			statement.addCommandParameter (TCommandParameter.SESSION_ID, new TCommandParameterValue (getSessionId ()));
			statement.addCommandParameter (TCommandParameter.SESSION_KEY, new TCommandParameterValue (getSessionKey ()));
		}
	}

	/**
	 * Takes the values and puts them to the provided <code>TStreamHeader</code>. 
	 * 
	 * @param header stream header to be updated with the current session Id and key
	 */
	protected void writeTo (TStreamHeader header) {
		if (isGiven ()) {
			if (logger.isLoggable (Level.FINE)) {
				logger.fine ("Writing session state to TStreamHeader, sessionId:" + getSessionId ());
			}
			// These header names are the ones read back in update(TStreamHeader), so both places
			// must change together.
			header.put ("X-INO-Sessionid", getSessionId ());
			header.put ("X-INO-Sessionkey", getSessionKey ());
		}
	}

	/**
	 * Updates the session state from response stream header.
	 * 
	 * @param header - <code>TStreamHeader</code> with the proper indications of updates.
	 * @throws TSessionStateUpdateException
	 */
	protected void update (TStreamHeader header) throws TSessionStateUpdateException {

		String newSessionId = "";
		String newSessionKey = "";
		// A null header is handled like a header without session entries: two empty strings are
		// passed on.
		if (header != null) {
			newSessionId = header.getValue ("X-INO-Sessionid", "");
			newSessionKey = header.getValue ("X-INO-Sessionkey", "");
		}
		update (newSessionId, newSessionKey);
	}

	/**
	 * Updates the session state with given parameters.
	 * 
	 * @param newSessionId
	 *            new session id value
	 * @param newSessionKey
	 *            new session key value
	 * @throws TSessionStateUpdateException
	 *             if the session state can not be updated
	 */
	public void update (String newSessionId, String newSessionKey) throws TSessionStateUpdateException {

		Precondition.check ((newSessionId != null) && (newSessionKey != null), "Precondition Violation. Both newSessionId and newSessionKey must not be null.");

		// Once a session is given, only a new key under the same id is accepted. Every other pair
		// reaches the exception below; the LOST and DOUBLED checks only add a log entry.
		if (isGiven ()) {

			// normal session state update
			if (newSessionId.equals (getSessionId ()) && !newSessionKey.equals (getSessionKey ())) {
				if (logger.isLoggable (Level.INFO)) {
					logger.info ("SessionState UPDATED ( " + sessionId + " )");
				}
				setSessionKey (newSessionKey); // normal sessionKey update
				return;
			}

			// session state has been lost
			if ((newSessionId.length () == 0) && (newSessionKey.length () == 0)) {
				if (logger.isLoggable (Level.SEVERE)) {
					logger.severe ("SessionState LOST ( " + sessionId + " ), maybe because of a db timeout.");
				}
			}

			// session state has been doubled
			if (newSessionId.equals (getSessionId ()) && newSessionKey.equals (getSessionKey ())) {
				if (logger.isLoggable (Level.SEVERE)) {
					logger.severe ("SessionState DOUBLED ( " + sessionId + " )");
				}
			}

			// session state has been corrupted
			TResourceId id = TConnectionMessages.TAJCNE0206;
			// With id "A", key "1" and new values "B", "9" this gives "A->B, 1->9".
			String changes = sessionId + "->" + newSessionId + ", " + sessionKey + "->" + newSessionKey;

			if (logger.isLoggable (Level.SEVERE)) {
				logger.severe ("SessionState FAILED ( " + sessionId + "->" + newSessionId + " )");
			}
			id.setParams (new Object [] { changes });
			throw new TSessionStateUpdateException (id);
		}

		// With no session given, any pair is taken as is; an empty pair leaves the state not
		// given.
		if (logger.isLoggable (Level.INFO)) {
			logger.info ("SessionState STARTED ( " + newSessionId + " )");
		}

		// session is new ==> gets the new session identifiers
		setSessionId (newSessionId);
		setSessionKey (newSessionKey);
	}

	/**
	 * Resets this <code>TSessionState</code> object.
	 */
	public void reset () {
		if (logger.isLoggable (Level.INFO)) {
			logger.info ("SessionState RESETED ( " + sessionId + " ) ");
		}

		// Emptying both parts makes isGiven() false, so writeTo adds nothing until the next
		// update.
		sessionId = "";
		sessionKey = "";
	}

	/**
	 * Sets new session identifier in this session state.
	 * 
	 * @param newSessionId
	 *            - new session indetifier
	 */
	protected void setSessionId (String newSessionId) {
		sessionId = TString.stringize (newSessionId);
	}

	/**
	 * Sets new session key in this session state.
	 * 
	 * @param newSessionKey
	 *            new key
	 */
	protected void setSessionKey (String newSessionKey) {
		sessionKey = TString.stringize (newSessionKey);
	}

	/**
	 * Gets session identifier hold by this class.
	 * 
	 * @return the session id stored in this session state
	 */
	public String getSessionId () {
		return sessionId;
	}

	/**
	 * Gets session key hold by this class.
	 * 
	 * @return the session key stored in this session state
	 */
	public String getSessionKey () {
		return sessionKey;
	}

	/**
	 * Checks if the session id and the session key have been set.
	 * 
	 * @return if the session id and the session key have been set as non empty strings
	 */
	public boolean isGiven () {
		return !(TString.isEmpty (sessionId) || TString.isEmpty (sessionKey));
	}

	/**
	 * Gets a string representation of this <code>TSessionState</code> object.
	 * 
	 * @return string representation.
	 */
	public String toString () {
		return new StringBuffer ("TSessionState:").append (" sessionId: ").append (sessionId).append (", sessionKey:")
				.append (sessionKey).toString ();
	}
}
