package com.zallador.tamino.db.api.accessor;

import java.io.Serializable;

/**
 * Encapsulates an XQuery expression.
 */
public class TXQuery implements Serializable  
{

///////////////////////////////////////////////////////////////////////////
//               I N S T A N C E    V A R I A B L E S
///////////////////////////////////////////////////////////////////////////
  private String expression = "";

///////////////////////////////////////////////////////////////////////////
//   C O N S T R U C T O R S        &        F I N A L I Z E R
///////////////////////////////////////////////////////////////////////////

  public TXQuery(String expression)
  {
    // A null expression is stored as given; getExpression then returns null.
    setExpression(expression);
  }

///////////////////////////////////////////////////////////////////////////
//                     I N T E R F A C E    M E T H O D S
///////////////////////////////////////////////////////////////////////////

  /**
  * Static factory method returning an instance of this class for a given
  * XQuery expression.
  */
  public static TXQuery newInstance(String expression) 
  {
    return new TXQuery(expression);
  }

  /**
   * Sets the actual XQuery expression.
   */
  protected void setExpression(String newExpression)
  {
    // The setter is protected, so outside callers cannot change the expression after construction.
    this.expression = newExpression;
  }

  /**
   * Returns the actual XQuery expression.
   */
  public String getExpression()
  {
    return expression;
  }

  /**
  * Returns a string representation of this query.
  */
  public String toString() 
  {
    return expression;
  }

  /**
  * Indicates whether some other TXQuery is "equal to" this one.
  */
  public boolean equals(Object obj) 
  {
    // Equality is decided by the exact expression text alone. Subclass instances with the same
    // text count as equal.
    if (obj == null || !(obj instanceof TXQuery)) 
    {
      return false;
    }
    String own = getExpression();
    String other = ((TXQuery)obj).getExpression();
    return own == null ? other == null : own.equals(other);
  }

  /**
  * Returns a hash code consistent with equals.
  */
  public int hashCode()
  {
    String own = getExpression();
    return own == null ? 0 : own.hashCode();
  }
}
