package com.zallador.tamino.db.api.response;

/*E*
 *
 * Class representing a cursor's parameters returned by a Tamino server.
 * Objects of this type hold actual parameter values or parameter values
 * returned by a Tamino server.
 *
 */
/*F*
 *
 * Klasse, die Parameter eines Cursors darstellt, wie sie von einem Tamino Server ausgelesen wurden.
 * Objekte diesen Types dienen der Aufbewahrung von aktuellen oder von einem Tamino Server
 * ausgelieferten Parameterwerten.
 *
 */

public class TCursorContentItem implements TResponseContentItem {
	/**
	 * The fully qualified class name, so every content item class gets a distinct specifier.
	 */
	public final static String SPECIFIER = TCursorContentItem.class.getName();
	/**
	 * Every field starts as "" and the constructor maps null to "", so no getter ever returns
	 * null. Each has* method checks for a non-empty string.
	 */
	private String handle = "";
	private String current = "";
	private String quantity = "";
	private String next = "";
	private String prev = "";
	private String count = "";
		   
	/**
	 * Protected, so only this package or subclasses create instances. A null argument is stored as
	 * "". For example, passing null for count makes hasCount() false and getCount() return "".
	 */
	protected TCursorContentItem (String cursor, String pos, String quantity, String next, String prev, String count) {
	  this.handle = cursor != null ? cursor : "";	
	  this.current = pos != null ? pos : "";
	  this.quantity = quantity != null ? quantity : "";
	  this.next = next != null ? next : "";
	  this.prev = prev != null ? prev : "";
	  this.count = count != null ? count : "";
	}
	
	/*E*
	 * Returns the handle value for this cursor
	 */
	/*F*
	 * Liefert das Handle-Attribut für einen Cursor.
	 */
	public String getHandle(){
		return this.handle;
	}
	
	/*E*
	 * Returns whether the object has a cursor handle
	 */
	/*F*
	 * Gibt an, ob das Item ein Cursor-Handle enthält.
	 */
	public boolean hasHandle(){
		// Only the exact empty string means absent; a value of just spaces still counts as
		// present.
		return !this.handle.equals("");
	}
	
	/*E*
	 * Returns the initial position for this cursor
	 */
	/*F*
	 * Liefert die Anfangsposition einer Tamino-Cursor-Sitzung.
	 */
	public String getCurrent(){
		return this.current;
	}
	
	/*E*
	 * Returns whether the object has the cursor position
	 */
	/*F*
	 * Gibt an, ob das Item eine Cursor-Position enthält.
	 */
	public boolean hasCurrent(){
		return !this.current.equals("");
	}
	
	/*E*
	 * Returns the quantity value for this cursor
	 */
	/*F*
	 * Liefert An-/Zahl für einen Cursor.
	 */
	public String getQuantity(){
		return this.quantity;
	}
	
	/*E*
	 * Returns whether the object has a cursor quantity value
	 */
	/*F*
	 * Gibt an, ob das Item ein Cursor-Mengenattribut enthält
	 */
	public boolean hasQuantity(){
		return !this.quantity.equals("");
	}
	
	/*E*
	 * Returns the info about the next position for this cursor session
	 */
	/*F*
	 * Liefert die Information über die Folge-Position einer Tamino-Cursor-Sitzung.
	 */
	public String getNext(){
		return this.next;
	}
	
	/*E*
	 * Returns whether the object contains information about the next position
	 */
	/*F*
	 * Gibt an, ob die Repräsentation Informationen über die Positionierung auf das
	 * nächste Dokument enthält.
	 */
	public boolean hasNext(){
		return !this.next.equals("");
	}
	
	/*E*
	 * Returns whether the object contains information about the previous position
	 */
	/*F*
	 * Gibt an, ob die Repräsentation Informationen über die Positionierung auf das
	 * vorige Dokument enthält.
	 */
	public boolean hasPrevious(){
		return !this.prev.equals("");
	}
	
	/*E*
	 * Returns the info about the previous position for this cursor session
	 */
	/*F*
	 * Liefert die Information über die vorige Position einer Tamino-Cursor-Sitzung.
	 */
	public String getPrevious(){
		return this.prev;
	}
	
	/*E*
	 * Returns the count attrib of the cursor xml element
	 */
	/*F*
	 * count Attribut des Cursor-Elements
	 */
	public String getCount(){
		return this.count;
	}
   /*E*
	* Returns whether the object has a count value
	*/
   /*F*
	* Gibt an, ob das Item ein count Attribut enthält
	*/
	public boolean hasCount(){
		return !this.count.equals("");
	}
}
