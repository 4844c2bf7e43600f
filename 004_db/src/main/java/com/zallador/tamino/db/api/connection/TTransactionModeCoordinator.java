package com.zallador.tamino.db.api.connection;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TGenericAccessor;
import com.zallador.tamino.db.api.command.TCommand;
import com.zallador.tamino.db.api.command.TCommandStatement;
import com.zallador.tamino.db.api.io.TInputStream;
import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.HashMap;

/**
 * The transaction mode coordinator provides the central transaction mode concept for
 *  transaction specific read and write access. As such it knows the set of transaction
 *  modes supported by the current tamino generic accessor. Furthermore it provides 
 *  methods to create individual transactions for global transaction processing and means 
 *  to influence various transaction specific service elements.
 * 
 */
public class TTransactionModeCoordinator {
	/**
	 * Keys of transactionModeMap. Each mode instance is created once in initialize and reused, so
	 * the uses... checks compare objects by reference.
	 */
	private final static String AUTOCOMMIT_TRANSACTION_MODE = "AutoCommitTransactionMode";

	private final static String LOCAL_TRANSACTION_MODE = "LocalTransactionMode";

	private final static String GLOBAL_TRANSACTION_MODE = "GlobalTransactionMode";

	private TGenericAccessor genericAccessor = null;

	private TSessionState sessionState = null;

	private TTransactionParameters transactionParameters = null;

	private HashMap transactionModeMap = null;

	private TTransactionMode transactionMode = null;

	/**
	 * Coordinator constructor.
	 * @param genericAccessor Generic accessor the coordinator has to be build for.
	 */
	public TTransactionModeCoordinator(TGenericAccessor genericAccessor){
		initialize(genericAccessor);
	}
	
	/**
	 * Method used to switch current transaction mode to autocommit mode.
	 * @throws TTransactionModeChangeException
	 */
	public synchronized void useAutoCommitMode() throws TTransactionModeChangeException {
		// Ends whatever mode is current, autocommit itself included. The finally block then always
		// switches to autocommit and begins it, even if ending failed. If begin also fails, its
		// exception replaces the one from ending, as Java finally semantics dictate.
		try{
			try{
				if(usesAutoCommitMode()){
					releaseAutoCommitTransactionMode();
				}
				else if(usesLocalTransactionMode()){
					releaseLocalTransactionMode();
				} else if(usesGlobalTransactionMode()) {
					releaseGlobalTransactionMode();
				}
			}catch (TTransactionModeChangeException modeChangeException) {
				throw modeChangeException;
			}
		} finally {
			transactionMode = 
				(TTransactionMode)transactionModeMap.get(AUTOCOMMIT_TRANSACTION_MODE);
			try{
				transactionMode.begin();
			}catch(TAccessorException accessorException){
				throw new TTransactionModeChangeException(accessorException.getAccessFailureMessage().toString(),accessorException);
			}
		}
	}

	/**
	 * Method used to determine whether transaction mode is autocommit mode or not.
	 * @return boolean TRUE or FALSE.
	 */
	public synchronized boolean usesAutoCommitMode() {
		// Identity comparison against the single stored autocommit instance.
		return transactionMode == transactionModeMap.get(AUTOCOMMIT_TRANSACTION_MODE);
	}

	/**
	 * Method used to switch current transaction mode to local transaction mode.
	 * A new local transaction is created within this context and returned.
	 * @return TLocalTransaction New local transaction.
	 * @throws TTransactionModeChangeException
	 */
	public synchronized TLocalTransaction useLocalTransactionMode()
			throws TTransactionModeChangeException {
		// A local transaction can only be started from autocommit, never from local or global
		// mode.
		Precondition.check(
			usesAutoCommitMode(),
			"Currently no autocommit mode given. Local transaction mode cannot be initiated!");
		try {
			releaseAutoCommitTransactionMode();
			TLocalTransactionMode localTransactionMode = 
				(TLocalTransactionMode)transactionModeMap.get(LOCAL_TRANSACTION_MODE);
			// If begin fails, the catch first points transactionMode back at autocommit.
			// useAutoCommitMode then ends the autocommit mode rather than the local mode that
			// never began, and restarts autocommit.
			transactionMode = localTransactionMode;
			localTransactionMode.begin();
			return localTransactionMode;
		} catch (TAccessorException accessorException) {
			transactionMode = (TTransactionMode) transactionModeMap.get(AUTOCOMMIT_TRANSACTION_MODE);
			useAutoCommitMode();
			throw new TTransactionModeChangeException(TConnectionMessages.TAJCNE0211, accessorException);
		}
	}

	/**
	 * Method used to determine whether transaction mode is local transaction mode or not.
	 * @return boolean TRUE or FALSE.
	 */
	public synchronized boolean usesLocalTransactionMode() {
		return transactionMode == transactionModeMap.get(LOCAL_TRANSACTION_MODE);
	}

	/**
	 * Method used to switch current transaction mode to global transaction mode. 
	 * Depending on the current transaction mode a new global transaction is created or
	 * the actually used global transaction is assigned with this global transaction
	 * specifier.
	 * @param globalTransactionSpecifier Global transaction specifier to be used for this new 
	 * global transaction or for the expanded actual global transaction.
	 * @return TGlobalTransaction The global transaction in use.
	 * @throws TTransactionModeChangeException
	 */
	public synchronized TGlobalTransaction useGlobalTransactionMode(TGlobalTransactionSpecifier globalTransactionSpecifier)
			throws TTransactionModeChangeException {
		// From autocommit a new global transaction is begun. From global mode the specifier is
		// enlisted into the running one. Local mode is rejected.
		Precondition.check(
			usesAutoCommitMode() || usesGlobalTransactionMode(),
			"Currently no autocommit mode or global transaction mode given. Global transaction mode cannot be initiated!");
		TGlobalTransactionMode globalTransactionMode = null;
		//user in autocommit mode switching to global transaction mode
		if (usesAutoCommitMode()) {
			try {
				releaseAutoCommitTransactionMode();
				globalTransactionMode = 	
					(TGlobalTransactionMode)transactionModeMap.get(GLOBAL_TRANSACTION_MODE);
				globalTransactionMode.setGlobalTransactionSpecifier(globalTransactionSpecifier);
				transactionMode = globalTransactionMode;
				globalTransactionMode.begin();
			} catch (TAccessorException accessorException) {
				// Same recovery as for local mode: fall back to autocommit, restart it, and report
				// TAJCNE0213.
				transactionMode = (TTransactionMode) transactionModeMap.get(AUTOCOMMIT_TRANSACTION_MODE);
				useAutoCommitMode();
				throw new TTransactionModeChangeException(TConnectionMessages.TAJCNE0213, accessorException);
			} 
		}
		//user in global transaction mode expands his current transaction
		else if (usesGlobalTransactionMode()){
			try { 
				globalTransactionMode = 	
					(TGlobalTransactionMode)transactionModeMap.get(GLOBAL_TRANSACTION_MODE);
				// Enlisting keeps the current mode. On failure, global mode stays active and only
				// TAJCNE0214 is raised.
				globalTransactionMode.enlist(globalTransactionSpecifier);
			} catch (TTransactionException transactionException) {
				throw new TTransactionModeChangeException(TConnectionMessages.TAJCNE0214, transactionException);
			}
		}
		// If neither branch ran, null is returned.
		return globalTransactionMode;
	}

	/**
	 * Method used to determine whether transaction mode is global transaction mode or not.
	 * @return boolean TRUE or FALSE.
	 */
	public synchronized boolean usesGlobalTransactionMode() {
		return transactionMode == transactionModeMap.get(GLOBAL_TRANSACTION_MODE);
	}
	
	/**
	 * Provides the current transaction mode.
	 */
	public synchronized TTransaction getTransaction() {
		// The mode object itself serves as the TTransaction.
		return transactionMode;
	}

	/**
	 * Method called to reset transaction parameters to a default mode.
	 */
	public synchronized void resetTransactionParameters() {
		// The parameters and session state are shared with every mode, so a reset here affects
		// whichever mode is active.
		transactionParameters.reset();
	}

	/**
	 * Method called to reset session state to default mode.
	 */
	public synchronized void resetSessionState() {
		sessionState.reset();
	}

	/**
	 * Method used to set a transaction's isolation level.
	 * @param isolationLevel Actual isolation level.
	 */
	public synchronized void setIsolationLevel(TIsolationLevel isolationLevel) {
		transactionParameters.setIsolationLevel(isolationLevel);
	}

	/**
	 * Method used to retrieve a transaction's isolation level.
	 * @return TIsolationLevel Actual isolation level.
	 */
	public synchronized TIsolationLevel getIsolationLevel() {
		return transactionParameters.getIsolationLevel();
	}

	/**
	 * Method used to set a transaction's lockwait mode.
	 * @param lockwaitMode Actual lockwait mode.
	 */
	public synchronized void setLockwaitMode(TLockwaitMode lockwaitMode) {
		transactionParameters.setLockwaitMode(lockwaitMode);
	}

	/**
	 * Method used to retrieve a transaction's lockwait mode.
	 * @return TLockwaitMode Actual lockwait mode
	 */
	public synchronized TLockwaitMode getLockwaitMode() {
		return transactionParameters.getLockwaitMode();
	}

	public synchronized void setIsolationDegree(TIsolationDegree isolationDegree) {
		transactionParameters.setIsolationDegree(isolationDegree);
	}

	public synchronized TIsolationDegree getIsolationDegree() {
		return transactionParameters.getIsolationDegree();
	}

	public synchronized void setLockMode(TLockMode lockMode) {
		transactionParameters.setLockMode(lockMode);
	}

	public synchronized TLockMode getLockMode() {
		return transactionParameters.getLockMode();
	}

	public synchronized void writeModeTo(TCommandStatement commandStatement) {
		transactionMode.writeTo(commandStatement);
	}

	public synchronized void writeModeTo(TStreamHeader streamHeader) {
		transactionMode.writeTo(streamHeader);
	}

	public synchronized void updateModeFrom(TInputStream inputStream)
			throws TTransactionModeUpdateException {
		transactionMode.update(inputStream);
	}

	public synchronized boolean supports(TCommand command) {
		return transactionMode.supports(command);
	}

	/**
	 * Package-private accessors through which each TTransactionMode reads the coordinator's shared
	 * state.
	 */
	TGenericAccessor getGenericAccessor(){
		return genericAccessor;
	}
	
	TSessionState getSessionState(){
		return sessionState;
	}

	TTransactionParameters getTransactionParameters(){
		return transactionParameters;
	}

	//transaction mode release methods ->>
	private synchronized void releaseAutoCommitTransactionMode() throws TTransactionModeChangeException {
		TAutoCommitTransactionMode autoCommitTransactionMode = 
			(TAutoCommitTransactionMode)transactionModeMap.get(AUTOCOMMIT_TRANSACTION_MODE);
		release(autoCommitTransactionMode);
	}
	
	private synchronized void releaseLocalTransactionMode() throws TTransactionModeChangeException {
		// The current mode must be local and not yet released, so an ended local transaction is
		// never ended again.
		Precondition.check(usesLocalTransactionMode() && !transactionMode.isReleased(),
			"Local transaction can only be released within active local transaction mode!");
			TLocalTransactionMode localTransactionMode = 
				(TLocalTransactionMode)transactionModeMap.get(LOCAL_TRANSACTION_MODE);
	        release(localTransactionMode);
	} 
	
	private synchronized void releaseGlobalTransactionMode() throws TTransactionModeChangeException {
		// Same rule for global mode.
		Precondition.check(usesGlobalTransactionMode() && !transactionMode.isReleased(),
			"Global transaction can only be released within active global transaction mode!");
		TGlobalTransactionMode globalTransactionMode = 
			(TGlobalTransactionMode)transactionModeMap.get(GLOBAL_TRANSACTION_MODE);
		release(globalTransactionMode);
	}
	
	/**
	 * Session state is reset and the mode is flagged released in finally. A failed end() therefore
	 * still leaves the mode treated as ended, with the failure reported under TAJCNE0212.
	 */
	private synchronized void release(TTransactionMode transactionMode) throws TTransactionModeChangeException{
		try {
			transactionMode.end();
		} catch (TAccessorException accessorException) {
			throw new TTransactionModeChangeException(TConnectionMessages.TAJCNE0212, accessorException);
		} finally {
			sessionState.reset();
			transactionMode.release();
		}
	}
	//transaction mode release methods <<- 

	private void initialize(TGenericAccessor genericAccessor){
		this.genericAccessor = genericAccessor;
		this.sessionState = new TSessionState();
		this.transactionParameters = new TTransactionParameters();
		transactionModeMap = new HashMap();
		// One instance per mode, each bound to this coordinator.
		transactionModeMap.put(AUTOCOMMIT_TRANSACTION_MODE, new TAutoCommitTransactionMode(this));
		transactionModeMap.put(LOCAL_TRANSACTION_MODE, new TLocalTransactionMode(this));
		transactionModeMap.put(GLOBAL_TRANSACTION_MODE, new TGlobalTransactionMode(this));
		// The coordinator starts in autocommit mode without calling begin().
		this.transactionMode =  (TTransactionMode) transactionModeMap.get(AUTOCOMMIT_TRANSACTION_MODE);
	}
	
	/**
	 * ownClass is filled lazily by whichever static initializer runs first. Both checks then share
	 * it.
	 */
	private final static boolean PRE_CHECK = Precondition.isEnabled(TTransactionModeCoordinator.ownClass == null ? (TTransactionModeCoordinator.ownClass = classForName(
			"com.zallador.tamino.db.api.connection.TTransactionModeCoordinator"))
			: TTransactionModeCoordinator.ownClass);

	private final static boolean POST_CHECK = Postcondition
			.isEnabled(TTransactionModeCoordinator.ownClass == null ? (TTransactionModeCoordinator.ownClass = classForName("com.zallador.tamino.db.api.connection.TTransactionModeCoordinator"))
			: TTransactionModeCoordinator.ownClass);

	/**
	 * Name of this class used for its logger.
	 */
	private static final String LOG_NAME = LoggerUtil.getThisClassName();

	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.16 $");

	/**
	 * class object of this implementation.
	 */
	static Class ownClass;

	/**
	 * Wraps ClassNotFoundException in an Error for use in static initializers.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
}
