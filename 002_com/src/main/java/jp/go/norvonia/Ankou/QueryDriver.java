package jp.go.norvonia.Ankou;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * A search that runs in its own thread: register the query, start the thread, and when it is no
 * longer alive, checkResult tells whether getResultString holds the result (indented XML) or
 * getExceptionString holds what went wrong.
 */
public abstract class QueryDriver extends Thread {
	Logger logger = Logger.getLogger(QueryDriver.class.getName());
	/** Error messages of the search. */
	StringWriter errwriter = new StringWriter();
	/** The query. */
	String qstring = null;
	/** The result; stays null until a search succeeds. */
	String rstring = null;
	private OutOfMemoryError outOfMemory = null;

	public void registerQuery(String query) {
		qstring = query;
	}

	/**
	 * Runs the query (the registered one if newquery is null) and returns the result. Failures
	 * leave their message in errwriter and end in IllegalArgumentException.
	 */
	public abstract String submitQuery(String newquery) throws IOException, IllegalArgumentException, OutOfMemoryError;

	public void run() {
		try {
			submitQuery(null);
		} catch (IOException e) {
			logger.error("run - " + e);
			errwriter.write("*** " + e + "\n");
		} catch (IllegalArgumentException e) {
			logger.debug("run - search failed");
		} catch (OutOfMemoryError e) {
			outOfMemory = e;
		}
	}

	/**
	 * @return true when the search gave a result
	 * @throws OutOfMemoryError when the search ran out of memory
	 */
	public boolean checkResult() {
		if (outOfMemory != null) throw outOfMemory;
		return rstring != null;
	}

	public String getResultString() {
		return rstring;
	}

	public String getExceptionString() {
		return errwriter.toString();
	}
}
