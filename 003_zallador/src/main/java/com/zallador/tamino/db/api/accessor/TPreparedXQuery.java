package com.zallador.tamino.db.api.accessor;

public class TPreparedXQuery extends TXQuery {

	private static final long serialVersionUID = 1L;

/**
   * Constructor of TPreparedXQuery
   * 
   * with the given XQuery statement.
   */
	public TPreparedXQuery(String expression){
	  super(expression);
	}


	
	/**
	 *  Returns the prepared statement handle.
	 * @return the prepared statement handle
	 */
  public String getHandle() {
    return handle;
  }
    
  
  /**
   * Sets the prepared statement handle.
   * @param handle the prepared statement handle
   */
  public void setHandle(String handle) {
    this.handle = handle;
  }
  
  /**
   * Starts empty rather than null. getHandle returns whatever setHandle last stored.
   */
  private String handle = "";
  
  
}
