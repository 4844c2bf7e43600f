package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.util.Iterator;

/**
 * This interface defines methods that provide easy access to the sub parts of a response in a server to client direction.
 *
 */
public interface TResponse extends TResponseContent {

	/**
	 * Returns the return value of the response or the XQuery status returned in the response header.
	 * 
	 * @return The return value of the response or the XQuery status returned in the response header.
	 */
	String getReturnValue();

	/**
	 * Retrieves a representation of response query contnet.
	 * 
	 * @return TXMLObjectIterator representing the response query content. In case the response does not contain query 
	 *  information TXMLObjectIterator.hasNext() returns 'false'.
	 */
	TXMLObjectIterator getXMLObjectIterator();

	/**
	 * Retrieves the representation of an XML object returned in a response.
	 * 
	 * @return The representation of an XML object returned in a response. In case the response does not contain 
	 *  XML objects <code>null</code> is returned.
	 */
	TXMLObject getFirstXMLObject();
	
	/**
	 * Checks, if this response contains an XML object.
	 * 
	 * @return <code>true</code>, if this response contains an XML object, <code>false</code>.
	 */
	boolean hasFirstXMLObject();

	/**
	 * Returns an iterator object for navigating through the non XML objects returned by a retrieve command.
	 *
	 * @return The representation of the non XML objects found due to the running command.
	 */
	TNonXMLObjectIterator getNonXMLObjectIterator();
	
	/**
	 * Returns the first non XML object found due to the running command.
	 * 
	 * @return The first non XML object found due to the running command. In case the response does not contain 
	 *  non XML objects <code>null</code> is returned.
	 */
	TNonXMLObject getFirstNonXMLObject();

	/**
	 * Checks, if this response contains a non XML object.
	 * 
	 * @return <code>true</code>, if this response contains a non XML object, <code>false</code>.
	 */
	boolean hasFirstNonXMLObject();
	
	/**
	 * Checks, if this response object contains query content.
	 * 
	 * @return <code>true</code>, if this response object contains query content, <code>false</code>.
	 */
	boolean hasQueryContent();

	/**
	 * Returns the query content of the response without its <code><QUERYRESPONSE></code> tags as 
	 * <code>java.lang.String</code>.
	 * 
	 * @return The query content of the response without its <code><QUERYRESPONSE></code> tags as 
     * <code>java.lang.String</code>.
	 */
	String getQueryContentAsString();

	/**
	 * Checks, if this response contains warnings.
	 * 
	 * @return <code>true</code>, if this response contains warnings, <code>false</code>.
	 */
	boolean hasWarnings();

	/** 
	 * Returns the warnings of this response.
	 * 
	 * @return An <code>java.util.Iterator</code> containing all 
	 *  warnings of this response.
	 */
	Iterator getWarnings();
}
