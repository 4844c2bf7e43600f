package com.zallador.common.instrumentation.contract;

/**
 * <p>
 * If a method promises to deliver conditions when it finished it executied
 * and these conditions is not fullfiled an error is thrown.
 * This class implements the generated error when a postcondition is violated.
 * 
 *  
 * @see Precondition
 * @see Postcondition
 * @see ViolatedPrecondition
 * @filesource
 */
public class ViolatedPostcondition extends Error
{
	/**
     * Serial UID. You can use this to write objects to disk and read them back to the java environment.
     */
	private static final long serialVersionUID = 3952612884101581712L;
	
	
	/**
	 * Uses the label to return an error message to the post condition.
	 * 
	 * @param label name of postcondition.
	 */
	ViolatedPostcondition( String label )
	{
		// The message is the fixed prefix plus the label, e.g. label "size > 0" gives "Violated
		// Postcondition: size > 0". A null label prints as null.
		super( "Violated Postcondition: " + label );
	}	

}
