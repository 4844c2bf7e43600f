package com.zallador.common.instrumentation.contract;

/**
 * The Postcondition class performs post-condition checks.
 * 
 *  
 * @see Precondition
 * @see Contract
 * @filesource
 */
public class Postcondition
{
    	
	/**
     * Looks up the class in the Contract Map.
     * 
     * @param aClass the class to test.
     * @return true when the checks are enabled for the class, otherwise false.
     */

	public static boolean isEnabled(Class<?> aClass )
	{
		// Postconditions share the same Contract level as preconditions. There is no separate
		// setting for each kind.
		return Contract.isEnabled(aClass);
	}
	
	/**
     * Throws an error when the post-condition is violated.
     * 
     * @param label name of postcondition.
     * @param condition condition that must hold.
     * @throws ViolatedPostcondition 
     */	
	public static void check( String label, boolean condition ) throws ViolatedPostcondition
	{
		// ViolatedPostcondition is an Error, so catch (Exception) blocks do not intercept it. The
		// condition argument is evaluated by the caller whether or not checks are enabled.
		if ( !condition )
		{
			throw new ViolatedPostcondition( label);
		}
	}
	
	/**
     * Throws an error when the post-condition is violated.
     * 
     * @param condition condition that must hold.
     * @param label name of postcondition.
     * @throws ViolatedPostcondition 
     */
	public static void check( boolean condition, String label ) throws ViolatedPostcondition
	{
		if ( !condition )
		{
			throw new ViolatedPostcondition( label);
		}
	}	
}
