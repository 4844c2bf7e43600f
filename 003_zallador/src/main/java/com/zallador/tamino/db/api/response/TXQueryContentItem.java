package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TXQNamespace;

/**
 * Implements the <code>TResponseContentItem</code> for the <code>XQuery</code>
 * content.
 * @see TResponseContentItem
 * 
 */
public class TXQueryContentItem
implements
TResponseContentItem
{
    // ///////////////////////////////////////////
    // Constants
    // ///////////////////////////////////////////
    /**
     * Specifier of this content item type.
     */
    public final static String SPECIFIER                        = TXQueryContentItem.class.getName();
    
    // ///////////////////////////////////////////
    // Constructors
    // ///////////////////////////////////////////
    /**
     * Create a Query content item from a given query expression.
     * @param p_sExpr   the query expression.
     */
    protected TXQueryContentItem(
        String p_sExpr
    )
    {
        // The given expression replaces the empty default, including when it is null.
        super();

        expression = p_sExpr;
    } // constructor TXQueryContentItem(String)
  
    // ///////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////
    /**
     * Get the query expression for this content response item.
     * @return the query expression.
     */
    public String getExpression()
    {
       // The expression is returned exactly as it was passed to the constructor.
       return expression;
    } // getExpression()

    /**
     * Translates the information about the issued query.
     * @return a String representation of the query, wrapped in the XQuery element.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<" + TXQNamespace.XQUERY.getQualifiedName() + ">");
        // The expression is appended as given, without escaping. A null expression shows up as the
        // text "null". For example, the expression "x" gives the XQuery qualified name as an
        // element wrapped around x.
        buffer.append(expression);
        buffer.append("</" + TXQNamespace.XQUERY.getQualifiedName() + ">");
        return buffer.toString();
    } // toString()

    // ///////////////////////////////////////////
    // Attributes
    // ///////////////////////////////////////////
    /** The query */
    private String expression                                       = "";
    
} // class TXQueryContentItem
