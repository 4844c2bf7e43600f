package com.zallador.tamino.db.api.accessor;

import com.zallador.tamino.db.api.response.TServerEcho;
import com.zallador.tamino.db.api.response.TServerTime;

/**
 * An accessor to discover system information from a Tamino XML Server.
 */
public interface TSystemAccessor extends TAccessor {
	
	/**
	 * Declared to throw TAccessorException, so callers must handle that as well as a false result.
	 */
	public boolean isServerAlive() throws TAccessorException;
	
	/**
	 * Like the version queries below, this can fail with TAccessorException; only getAPIVersion
	 * declares no exception.
	 */
	public TServerEcho getServerEcho() throws TAccessorException;
	
	/**
	 * Return the Tamino Server Version (short).
	 */
	public String getServerVersion() throws TAccessorException;
	
	/**
	 * Return the Tamino Server Version (long).
	 */
	public String getFullServerVersion() throws TAccessorException;
	
	/**
	 * Return the Tamino Server's API Version.
	 */
	public String getServerAPIVersion() throws TAccessorException;
	
	/**
	 * Return the Tamino Server's time.
	 */
	public TServerTime getServerTime() throws TAccessorException;
	
	/**
	 * Return the Client API Version.
	 */
	public String getAPIVersion();
}
