package com.zallador.tamino.db.api.accessor;

import java.io.Serializable;

/**
 * An instance of this class contains an XPath expression.<br>
 * It is not a 'PreparedStatement'.<br>
 * <br>
 */
public class TQuery implements Serializable
{
    /**
     * The expression is stored as given. A null expression equals only another null
     * expression.
     */
    public TQuery(String expression)
    {
        super();
        setExpression(expression);
    }

    /**
     * Create a new TQuery instance
     * @param expression the expression of the query
     */
    public static TQuery newInstance(String expression)
    {
        return new TQuery(expression);
    }


    /**
     *  This method stores the XPath expression.
     * @param expression the expression
     */
    protected void setExpression(String expression)
    {
        this.expression = expression;
    }

    /**
     * This method returns the XPath expression.
     */
    public String getExpression()
    {
        return expression;
    }
    
    /**
     * Return the expression of the query.
     * @return Returns the expression as a String.
     */
    public String toString() {
        return expression;
    }
    
    /**
     * @param obj
     *        Object to compare with.
     * @return Whether the object is equal to this object.
     */
    public boolean equals(Object obj)
    {
        // Any TQuery subclass instance compares equal when its expression matches.
        if (!((obj != null) && (obj instanceof TQuery)))
        {
            return false;
        }

        // The comparison is case-sensitive and exact, so whitespace differences make two queries
        // unequal.
        String expr = this.getExpression();
        String other = ((TQuery) obj).getExpression();
        return (expr == null) ? (other == null) : expr.equals(other);
    }

    /**
     * @return A hash code consistent with equals.
     */
    public int hashCode()
    {
        String expr = this.getExpression();
        return (expr == null) ? 0 : expr.hashCode();
    }

    private String expression = "";
}
