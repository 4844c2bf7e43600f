package com.zallador.common.instrumentation.contract;

/**
 * The Precondition class performs pre-condition checks.
 * 
 *  
 * @see Postcondition
 * @see Contract
 * @filesource
 */
public class Precondition
{
	/**
     * Looks up the class in the Contract Map.
     * 
     * @param aClass the class to test.
     * @return true when the checks are enabled for the class, otherwise false.
     */
	public static boolean isEnabled(Class<?> aClass)
	{
		// Preconditions share the same Contract level as postconditions. There is no separate
		// setting for each kind.
		return Contract.isEnabled(aClass);
	}

	/**
     * Throws an error when the precondition is violated.
     * 
     * @param label name of precondition.
     * @param condition condition that must hold.
     * @throws ViolatedPrecondition 
     */
	public static void check( String label, boolean condition )  throws ViolatedPrecondition
	{
		// ViolatedPrecondition is an Error, so catch (Exception) blocks do not intercept it. The
		// condition argument is evaluated by the caller whether or not checks are enabled.
		if ( !condition )
		{
			throw new ViolatedPrecondition(label);
		}
	}
	
	/**
     * Throws an error when the precondition is violated.
     * 
     * @param condition condition that must hold.
     * @param label name of precondition.
     * @throws ViolatedPrecondition 
     */	
	public static void check( boolean condition, String label ) throws ViolatedPrecondition
	{
		if ( !condition )
		{
			throw new ViolatedPrecondition(label);
		}
	}	
}
