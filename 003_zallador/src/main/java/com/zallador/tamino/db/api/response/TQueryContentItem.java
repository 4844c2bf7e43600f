package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.namespace.TXQLNamespace;

/**
 * <p>
 * This represents a &lt;query&gt; element in a response from
 * TAMINO database, holding the query expression.
 *
 */
public class TQueryContentItem implements TResponseContentItem {
	/** 
	 * The unique specifier for this class. To be used as the specifier_ in the
	 * single response content items.
	 */
	public static final String SPECIFIER = TQueryContentItem.class.getName();

	/** 
	 * Initializes the tamino query content object.
	 *
	 * @param queryExpression The query expression stored with the response
	 */
	protected TQueryContentItem(String queryExpression) {
		// The expression is kept as given, so null replaces the "" initializer.
		this.expression = queryExpression;
	}
	
	/**
	 * Gets the query expression.
	 *
	 * @return The query expression.
	 */
	public String getExpression() {
		return expression;
	}
	
	/**
	 * Returns the representative string for this instance.
	 *
	 * @return The representative string
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		// print out query element representation:
		str.append("<"+TXQLNamespace.QUERY.getQualifiedName()+">");
		str.append(expression);
		// end it:
		str.append("</"+TXQLNamespace.QUERY.getQualifiedName()+">");
		return str.toString();
	}
	
	private  String expression = "";
}
