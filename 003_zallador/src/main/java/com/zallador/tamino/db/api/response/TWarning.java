package com.zallador.tamino.db.api.response;

/**
 * Interface for the warning object of a response.
 * 
 * @see TResponse#getWarnings()
 */
public interface TWarning {

	/**
	 * Gets the return value for this warning.
	 * 
	 * @return the return value
	 */
	String getReturnValue();

	/**
	 * Gets the error code of this warning.
	 * 
	 * @return the error code
	 */
	String getCode();

	/**
	 * Gets the error text of this warning.
	 * 
	 * @return the error text
	 */
	String getText();

	/**
	 * Checks if an error line is available.
	 * 
	 * @return true, if an error line is available, false otherwise
	 */
	boolean hasLine();

	/**
	 * Gets the error line of this warning.
	 * 
	 * @return the error line
	 */
	String getLine();

}
