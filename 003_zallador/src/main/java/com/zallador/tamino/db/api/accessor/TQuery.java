package com.zallador.tamino.db.api.accessor;

import java.io.Serializable;

/**
 * TQuery is a container for a query expression.
 * <p>
 * @see TQueryBuilder
 */
public class TQuery implements Serializable {

	private static final long serialVersionUID = 1L;

/**
   * Constructor of TQuery
   * 
   * with the given query statement.
   * 
   * Use {@link TQueryBuilder}
   * to create/instantiate handy TQuery objects.
   * 
   */
	public TQuery(String expression){
	  // Goes through setExpression, which is protected and so can be overridden by subclasses.
	  setExpression(expression);
	}


	/**
   * Creates a new TQuery object instance with the given expression statement.
	 *
	 * @param expression the query string
	 * @return the newly created TQuery object instance
	 */
	public static TQuery newInstance(String expression) 
	{
		return new TQuery(expression);
	}	
	
  /**
   * Sets the query expression
   * @param expression the expression of an XQuery/XPath statement
   */
	protected void setExpression(String expression)
	{
	  this.expression = expression;
	}
	/**
   * Returns the query expression
   * @return String the xquery statement
   */
	public String getExpression()
	{
	  return expression;
	}

	
	/**
	 * Sets the query search mode.
	 * 
	 *  A <code>null</code> value is ignored.
	 *  
	 * @param querySearchMode - the query search mode
	 */
	public void setQuerySearchMode(TQuerySearchMode querySearchMode)
	{
	  // A null mode is ignored, so once a mode is set it cannot be cleared back to null.
	  if (querySearchMode != null)
	    this.querySearchMode = querySearchMode;
	}
	
	/**
	 * Gets the query search mode.
	 * @return the query search mode
	 */
  public TQuerySearchMode getQuerySearchMode() {
    return querySearchMode;
  }


  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return expression;
  }
  

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  
  public boolean equals(Object obj){
    // Equality depends on the expression text only. The search mode is not compared.
    if (obj != null && obj instanceof TQuery) {
      String expr = getExpression();
      String other = ((TQuery)obj).getExpression();
      return expr == null ? other == null : expr.equals(other);
    }
    return false;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode(){
    String expr = getExpression();
    return expr == null ? 0 : expr.hashCode();
  }
	
	
	private String expression = "";

	private TQuerySearchMode querySearchMode = null;	
	
  
}
