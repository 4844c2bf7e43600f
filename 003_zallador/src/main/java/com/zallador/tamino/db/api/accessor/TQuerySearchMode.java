package com.zallador.tamino.db.api.accessor;

/**
 * The enumeration class TQuerySearchMode contains static constants
 * for the different supported query search modes.
 */
public final class TQuerySearchMode
{
	/**
	 * Constructor of TQuerySearchMode enumeration element
	 */
	private TQuerySearchMode (String description)
	{
		// Private constructor, so the three constants below are the only modes.
		this.description = description;
	}

	/**
	 * Approximate query search mode
	 */
	public final static TQuerySearchMode APPROXIMATE = new TQuerySearchMode("approximate");

	/**
	 * Accurate query search mode
	 */
	public final static TQuerySearchMode ACCURATE = new TQuerySearchMode("accurate");	
	
	/**
	 * Non-serialized query search mode
	 */
	public final static TQuerySearchMode NON_SERIALIZED = new TQuerySearchMode("nonserialized");	


	/**
	 * String representation of this enumeration element
	 */
	private String description;

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// This text is what xquery sends as the QUERYSEARCHMODE parameter value.
		return description;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals (Object obj)
	{
		if (obj instanceof TQuerySearchMode) {
			return description.equals(((TQuerySearchMode)obj).description);
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Hashes the description, matching equals.
		return description.hashCode();
	}
}
