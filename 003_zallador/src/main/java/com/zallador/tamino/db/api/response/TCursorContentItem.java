package com.zallador.tamino.db.api.response;

/**
 * <p>
 * This content item represents the cursor handed back in a reponse.
 *
 */
public class TCursorContentItem implements TResponseContentItem {
	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TCursorContentItem.class.getName();
	
	/** 
	 * Initializes the cursor item.
	 *
	 * @param handle The cursor handle returned from server
	 * @param current The cursor current value returned from server
	 * @param quantity The cursor quantity value returned from server
	 * @param next The cursor next value returned from server
	 * @param prev The cursor prev value returned from server
	 * @param count The cursor count value returned from server
	 */
	protected TCursorContentItem(String handle, String current, String quantity, 
						String next, String prev, String count) {
		// Every null argument is stored as "", so the has methods never see null and cannot tell a
		// missing value from an empty one.
		this.handle = (handle != null) ? handle : "";
		this.current = (current != null) ? current : "";
		this.quantity = (quantity != null) ? quantity : "";
		this.next = (next != null) ? next : "";
		this.prev = (prev != null) ? prev : "";
		this.count = (count != null) ? count : "";
	}
	
	/**
	 * Gets the cursor handle.
	 *
	 * @return The cursor handle
	 * @see #hasHandle()
	 */
	public String getHandle() {
		return handle;
	}
	
	/**
	 * Indicates if this cursor has a handle.
	 * Uses {@link #getHandle()} to check.
	 *
	 * @return True in case cursor handle string is not empty
	 * @see #getHandle()
	 */
	public boolean hasHandle() {
		// Called on the field directly; the constructor guarantees it is never null.
		return !handle.equals("");
	}
	
	/**
	 * Gets the cursor current.
	 *
	 * @return The cursor current
	 * @see #hasCurrent()
	 */
	public String getCurrent() {
		return current;
	}
	
	/**
	 * Indicates if this cursor has a current.
	 * Uses {@link #getCurrent()} to check.
	 *
	 * @return True in case cursor current string is not empty
	 * @see #getCurrent()
	 */
	public boolean hasCurrent() {
		return !current.equals("");
	}
	
	/**
	 * Gets the cursor quantity.
	 *
	 * @return The cursor quantity
	 * @see #hasQuantity()
	 */
	public String getQuantity() {
		return quantity;
	}
	
	/**
	 * Indicates if this cursor has a quantity.
	 * Uses {@link #getQuantity()} to check.
	 *
	 * @return True in case cursor quantity string is not empty
	 * @see #getQuantity()
	 */
	public boolean hasQuantity() {
		return !quantity.equals("");
	}
	
	/**
	 * Gets the cursor next.
	 *
	 * @return The cursor next
	 * @see #hasNext
	 */
	public String getNext() {
		return next;
	}
	
	/**
	 * Indicates if this cursor has a next.
	 * Uses {@link #getNext()} to check.
	 *
	 * @return True in case cursor next string is not empty
	 * @see #getNext()
	 */
	public boolean hasNext() {
		return !next.equals("");
	}
	
	/**
	 * Indicates if this cursor has a prev.
	 * Uses {@link #getPrevious()} to check.
	 *
	 * @return True in case cursor prev string is not empty
	 * @see #getPrevious()
	 */
	public boolean hasPrevious() {
		return !prev.equals("");
	}
	
	/**
	 * Gets the cursor previous.
	 *
	 * @return The cursor previous
	 * @see #hasPrevious
	 */
	public String getPrevious() {
		return prev;
	}

	/**
	 * Gets the cursor count.
	 *
	 * @return The cursor count
	 * @see #hasCount()
	 */
	public String getCount() {
		return count;
	}
	
	/**
	 * Indicates if this cursor has a count.
	 * Uses {@link #getCount()} to check.
	 *
	 * @return True in case cursor count string is not empty
	 * @see #getCount()
	 */
	public boolean hasCount() {
		return !count.equals("");
	}
	

	/**
	 * These initializers run before the constructor body, which always overwrites them.
	 */
	private  String handle = "";
	private  String current = "";
	private  String quantity = "";
	private  String next = "";
	private  String prev = "";
	private  String count = "";
}
