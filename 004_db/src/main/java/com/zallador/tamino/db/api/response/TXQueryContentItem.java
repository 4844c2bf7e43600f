package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TXQNamespace;

/**
 * The purpose of this class is to hold a value (XQuery expression) of a TQL Command response item
 * which represents one of the input queries of a TQL command, such as QUERY.
 * 
 **/
public class TXQueryContentItem implements TResponseContentItem {
    /**
     * Construct the object and sets the query expression
     */
    protected TXQueryContentItem(String expression) {
        // The expression is stored as given, so a null argument replaces the empty default.
        this.expression = expression;
    }

    /**
     * Returns the value (as String) of the XQuery expression
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Returns a string representation of the TQuery object
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<" + TXQNamespace.XQUERY.getQualifiedName() + ">");
        // The expression is appended as is, without XML escaping. A null expression prints as
        // "null".
        stringBuffer.append(expression);
        stringBuffer.append("</" + TXQNamespace.XQUERY.getQualifiedName() + ">");
        return stringBuffer.toString();
    }

    /**
     * Specifies the class name of this specific content. This is a unique identification of a content
     * object. Every content must provide such a specifier. In this case the specifier is
     * com.zallador.tamino.db.api.response.TXQueryContentItem.
     */
    public static final String SPECIFIER = TXQueryContentItem.class.getName();

    // The XQuery expression encapsulated by this content item
    private String expression = "";

}
