package com.zallador.tamino.db.api.connection;

/**
 * The statistics of a {@link TConnectionPool}, as the pool fills them in
 * {@link TConnectionPool#getStatistics()}. Counters the pool does not keep stay 0.
 */
public class TConnectionPoolStatistics {

	/**
	 * @param name the name of the pool
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param descriptor the descriptor the pool was created with
	 */
	public void setDescriptor(TConnectionPoolDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * @param reconnects the number of reconnects of the pooled connections
	 */
	public void setReconnects(int reconnects) {
		this.reconnects = reconnects;
	}

	/**
	 * @param failedReconnects the number of failed reconnects of the pooled connections
	 */
	public void setFailedReconnects(int failedReconnects) {
		this.failedReconnects = failedReconnects;
	}

	/**
	 * @param getConnects the number of getConnection calls
	 */
	public void setGetConnects(int getConnects) {
		this.getConnects = getConnects;
	}

	/**
	 * @param deleteConnects the number of connections deleted from the pool
	 */
	public void setDeleteConnects(int deleteConnects) {
		this.deleteConnects = deleteConnects;
	}

	/**
	 * @param waits the number of waits for a free connection
	 */
	public void setWaits(int waits) {
		this.waits = waits;
	}

	/**
	 * @param maxUsedConnects the highest number of connections checked out at once
	 */
	public void setMaxUsedConnects(int maxUsedConnects) {
		this.maxUsedConnects = maxUsedConnects;
	}

	/**
	 * Return a string containing all statistics.
	 * 
	 * @return string
	 */
	public String toString() {

		StringBuffer str = new StringBuffer("Connection pool statistics:");
		str.append(" Name=" + name);
		str.append(" GetConnects=" + getConnects);
		str.append(" DeleteConnects=" + deleteConnects);
		str.append(" Waits=" + waits);
		str.append(" MaxUsedConnects=" + maxUsedConnects);
		str.append(" Reconnects=" + reconnects);
		str.append(" FailedReconnects=" + failedReconnects);
		str.append(" " + descriptor);
		return str.toString();
	}

	// instance variables

	private String name = null;
	private TConnectionPoolDescriptor descriptor = null;
	private int reconnects = 0;
	private int failedReconnects = 0;
	private int getConnects = 0;
	private int deleteConnects = 0;
	private int waits = 0;
	private int maxUsedConnects = 0;

}
