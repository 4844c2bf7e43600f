package com.zallador.tamino.db.api.accessor;

/**
 * The enumeration class TOutputMethod contains static constants
 * for the different supported query serialization methods.
 */
public final class TOutputMethod
{
	/**
	 * Constructor of TOutputMethod enumeration element
	 */
	protected TOutputMethod (String description)
	{
		this.description = description;
	}

	/**
	 * XML Output method
	 */
	public final static TOutputMethod XML = new TOutputMethod("xml");	

	/**
	 * Text serialization method
	 */
	public final static TOutputMethod TEXT = new TOutputMethod("text");

	/**
	 * This method is used to retrieve NONXML document
	 */
	public final static TOutputMethod INODOCUMENT = new TOutputMethod("ino:document");

	/**
	 * String representation of this enumeration element
	 */
	private String description;

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return description;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// Equality is by description text, so any instance described "ino:document" matches
		// INODOCUMENT.
		if (obj instanceof TOutputMethod) {
			return description.equals(((TOutputMethod)obj).description);
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Uses the same text as equals, so equal instances hash alike.
		return description.hashCode();
	}
}
