package com.zallador.tamino.db.api.accessor;

import java.io.Serializable;

/**
 * A class that is responsible for Tamino commands based on XQuery expressions.
 */
public class TXQuery
implements Serializable
{

  /**
   * Constructs an TXQuery instance for a xquery expression.
   *
   * @param expr The XQuery expression.
   */
  public TXQuery(String expr)
  {
    // without check for a valid expression, a check is not possible
    setExpression(expr);
  }


  /**
   * Factory method to create <code>TXQuery</code> from a given query expression
   *
   * @param expr The XQuery expression used to create a <code>TXQuery</code> instance.
   */
  public static TXQuery newInstance(String expr)
  {
    // No check is made on expr; an invalid expression fails only when it is executed.
    return new TXQuery(expr);
  }


  /**
   * Sets the expression for this XQuery.
   *
   * @param expr The XQuery expression.
   */
  protected void setExpression(String expr)
  {
    // Stored as given. An empty expression is rejected only later, by the accessor's
    // preconditions.
    expr_ = expr;
  }


  /**
   * Gets the XQuery expression.
   *
   * @return The XQuery expression.
   */
  public String getExpression()
  {
    return expr_;
  }


  /**
   * Returns a string representation of this XQuery expression object.
   *
   * @return A string representation of this XQuery expression object.
   */
  public String toString()
  {
    return expr_;
  }


  /**
   * Compares this expression to the specified object.
   *
   * @param obj The object to compare this expression against.
   * @return <code>true</code> if the given object represents
   * a path expression equivalent to this expression,
   * <code>false</code> otherwise.
   */
  public boolean equals(Object obj)
  {
    // Instances of subclasses compare equal to a TXQuery with the same expression.
    if (obj == null || !(obj instanceof TXQuery))
      return false;
    // Exact string comparison, so expressions that differ only in whitespace are unequal.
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



  // Instance variables

  /** The XQuery expression. */
  private String expr_ = "";

}


// End of file TXQuery.java
