package com.zallador.tamino.db.api.connection;

/**
 * Interface for tamino connection pool classes.
 */
public interface TConnectionPool {
	 /**
	   * This method gets a valid tamino connection.
	   * @return TConnection
	   * @throws TConnectionNotAvailableException
	   */
	  TConnection getConnection()
	  throws TConnectionNotAvailableException;

	  	/**
	  	 * This method retains a tamino connection. The retained connection
	  	 * is marked as free for use and be returned in a subsequent 
	  	 * <code>getConnection</code> call. 
	  	 * 
	  	 * @param connection
	  	 */
		public void retainConnection(TConnection connection);

	/**
     * This method closes all free connections. Checked out connections are
     * not closed. All connections are removed from connections lists.
     */
    void release();
    /**
     * Give back the name of the pool.
     * @return String
     */
    String getName();

    /**
     * This method returns the descriptor used from the pool,
     * which has been given from the caller while the creation of this pool.
     * @return TConnectionPoolDescriptor
     */
    TConnectionPoolDescriptor getDescriptor();

    /**
     * The method getStatistics will return the statistics of the connection pool.
     *
     * @return the statistics of the pool
     */
    TConnectionPoolStatistics getStatistics();

    /**
     * This method removes a checked out pooled connection from the pool.
     *
     * @param connection
     */
    void deleteConnection(TPooledConnection connection);
}
