package com.zallador.tamino.db.api.accessor;

/**
 * A Toolkit internal class to transport the information about the test and 
 * validate mode.
 */

public class TDefineMode 
{
	private boolean test = false;
	
	private boolean validate = false;
   
	/**
	 * The no-argument form leaves both flags false.
	 */
	protected TDefineMode() {}
	
	public TDefineMode(boolean test, boolean validate)
	{
		setTest(test);
		setValidate(validate);
	}
	
	private void setTest(boolean test)
	{
		this.test = test;
	}
	
	/**
	* Returns true if the test mode is set.
	*/
	
	public boolean isTest()
	{
		return test;
	}
	
	private void setValidate(boolean validate)
	{
		this.validate = validate;
  	}
   
	/**
	* Returns true if the validate mode is set.
	*/

	public boolean isValidate()
	{
		return validate;
	}

/**
* Returns the value of this mode; always null.
*/	

	public String getValue()
	{
	    return null;
	}

/**
* Indicates whether this mode is equal to another given object (mode). Returns true, if the two "define" modes contain 
* the same value, false, otherwise.
*   
* @param  o the object (mode) to compare this "define" mode to.
*/

	public boolean equals(Object o)
	{
	    if (this == o) return true;
	    if (o == null) return false;
	    // Exact class comparison, so a subclass instance is never equal to a plain TDefineMode.
	    if (o.getClass() != this.getClass()) return false;
	    if (this.isTest() != ((TDefineMode)o).isTest()) return false;
	    if (this.isValidate() != ((TDefineMode)o).isValidate()) return false;
	    return true;
	}

/**
* Creates a hash code of this object, the hash code is an integer.
*/
	
	public int hashCode()
	{
	    // Gives a distinct value in 0..3 for each flag pair, matching equals; test true and
	    // validate false gives 0 + 1 = 1.
	    return ((isTest())?0:2) + ((isValidate())?0:1);
	}

/**
* Returns a string representation of this define mode.
*/
	
	public String toString()
	{
	    return new StringBuffer().append("test:").append(isTest()).append(",validate:").append(isValidate()).toString();
	}

}
