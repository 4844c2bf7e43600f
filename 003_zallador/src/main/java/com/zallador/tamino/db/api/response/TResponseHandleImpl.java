package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.invocation.TInvocationException;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.io.StringWriter;
import java.util.Iterator;

/**
 *  
 * Represents a default implementation of a TResponseHandle.
 * 
 */
public class TResponseHandleImpl extends TAbstractResponse {
	
	/* ------ fields for interface access  */
	private TInputStreamInterpreter inputStreamInterpreter = null;
	/**
	 * Fallback with return value "0", returned whenever the info content holds no message item, so
	 * the message getters never see a null item.
	 */
	private TMessageContentItem defaultMessageContentItem = null; 
	
	private TXMLObject firstXMLObject = null;
	/**
	 * Never null after construction: either the caller's iterator or the shared default below.
	 */
	private TXMLObjectIterator xmlObjectIterator = null;
	/**
	 * Holds the first query-content object as a proxy; getFirstNonXMLObject resolves it into the
	 * real non-XML object.
	 */
	private TXMLObject firstNonXMLObjectProxy = null; 
	private TNonXMLObjectIterator nonXMLObjectIterator = null;
	/**
	 * Reused by every call of getQueryContentAsString, so its buffer is emptied on each use.
	 */
	private StringWriter queryContentWriter = null;   
	
	
	/**
	 * Shared by all instances; used when a constructor is given no iterator of that kind.
	 */
	private static TXMLObjectIterator defaultXMLObjectIterator = new TXMLObjectIteratorImpl();
	private static TNonXMLObjectIterator defaultNonXMLObjectIterator = new TNonXMLObjectIteratorImpl();
	

	private final static String LOG_NAME = LoggerUtil.getThisClassName();
	private static Logger logger = LoggerFactory.getLogger(LOG_NAME, "$Revision: 1.4 $");

	
	/**
	 * Constructs a response handle as wrapper for the given input stream interpreter.
     *
	 * @param inputStreamInterpreter the interpreter that contains the service response
	 */
	public TResponseHandleImpl(TInputStreamInterpreter inputStreamInterpreter) throws TResponseBuildException {
		super();
		// With neither iterator given, no first object is recorded, so both hasFirst methods
		// return false.
		initialize(inputStreamInterpreter, null, null);
	}

	/**
	 * Constructs a response handle as wrapper for the given input stream interpreter.
	 *  
	 * @param inputStreamInterpreter the interpreter that contains the service response
	 * @param xmlIterat implementation of an iterator for XML objects
	 */
	public TResponseHandleImpl(TInputStreamInterpreter inputStreamInterpreter, TXMLObjectIterator xmlIterat) throws TResponseBuildException {
		super();
		initialize(inputStreamInterpreter, xmlIterat, null);
	}

	/**
	 * Constructs a response handle as wrapper for the given input stream interpreter.
	 *  
	 * @param inputStreamInterpreter the interpreter that contains the service response
	 * @param nonXmlIterat implementation of an iterator for non XML objects
	 */
	public TResponseHandleImpl(TInputStreamInterpreter inputStreamInterpreter, TNonXMLObjectIterator nonXmlIterat) throws TResponseBuildException {
		super();
		initialize(inputStreamInterpreter, null, nonXmlIterat);
	}

	/**
	 * <code>getReturnValue</code> method of TResponse.
	 *
	 * Gets the return value for the command.
	 *
	 * @return the return value
	 * @see #getMessageText
	 * @see #getMessageCode
	 * @see #getMessageLine
	 */
	public String getReturnValue() {
		
		TMessageContentItem messageContentItem = getMessageContentItem();
		return messageContentItem != null ? messageContentItem.getReturnValue() : "";
	}

   /**
	* <code>getMessageLine</code> method of TResponse.
	*
	* Gets a possible message text line.
	*
	* @return an error message text line, if no error, empty string
	*
	* @see #getMessageText
	* @see #getMessageCode
	* @see #getReturnValue
	*/
	public String getMessageLine() {
		  
		 // An empty return value short-circuits to an empty string before any message item is
		 // read.
		 if (getReturnValue().equals("")) 
			 return "";
		
		 // Only the first message line (index 0) is reported; any further lines are not returned
		 // here.
		 TMessageLineContentItem lineItem = getMessageContentItem().getMessageLine(0);
		 return lineItem != null ? lineItem.getText() : "";
	}

   /**
	* <code>getMessageText</code> method of TResponse.
	*
	* Gets the error message text.
	*
	* @return the error message text, if no error, empty string
	*
	* @see #getMessageLine
	* @see #getMessageCode
	* @see #getReturnValue
	*/
	public String getMessageText() {
		  
		 if (getReturnValue().equals("")) 
			 return "";
		  
		 TMessageTextContentItem textItem = getMessageContentItem().getMessageText();
		 return textItem != null ? textItem.getText() : "";
	}
	
   /**
	* <code>getMessageCode</code> method of TResponse.
	*
	* Gets the message code.
	*
	* @return the message code, if no code, empty string
	*
	* @see #getMessageText
	* @see #getMessageLine
	* @see #getReturnValue
	*/
	public String getMessageCode() {
		  
		if (getReturnValue().equals("")) 
			return "";
		  
		TMessageTextContentItem textItem = getMessageContentItem().getMessageText();
		return textItem != null ? textItem.getCode() : "";
	}
	
   /**
	* Gets the info object for this response.
	*  
    * @return the informations received by this response
    */
    public TResponseInfoContent getInfoContent() {
   		return inputStreamInterpreter.getResponseInfoContent();
    }
	
	/**
	 * Gets the iterator object for the XML objects contained in this response.
	 *  
     * @return the iterator for the XML objects of this response,
     * 		    can be an empty iterator, if there are no XML objects in the response
     */
    public TXMLObjectIterator getXMLObjectIterator() {
   		return xmlObjectIterator;
    }
	
	/**
	 * Gets the first XML object in the query content.
	 *  
     * @return the first XML object in the query content
	 * @see #hasFirstXMLObject
     */
    public TXMLObject getFirstXMLObject() {
   		return firstXMLObject;
    }

	/**
	 * Checks if the response contains an XML object.
	 *  
     * @return true, if the response has at least one XML object, else false
	 * @see #getFirstXMLObject
     */
    public boolean hasFirstXMLObject() {
   		return firstXMLObject != null;
    }
	
	/**
	 * Gets the iterator object for the non XML objects contained in this response.
	 *  
     * @return the iterator for the non XML objects of this response,
     * 		    can be an empty iterator, if there are no non XML objects in the response
     */
    public TNonXMLObjectIterator getNonXMLObjectIterator() {
   		return nonXMLObjectIterator;
    }
	
	/**
	 * Gets the first non XML object in the query content.
	 *  
     * @return the first non XML object in the query content
	 * @see #hasFirstNonXMLObject
     */
    public TNonXMLObject getFirstNonXMLObject() {
    	// The proxy is resolved on every call, so each call may return a new object.
    	if (firstNonXMLObjectProxy != null) { 
	   		try {
	   			// The cast requires the non-XML iterator to be a TNonXMLObjectIteratorImpl. A
	   			// failed retrieval is logged and yields null, the same as having no object.
	   			return ((TNonXMLObjectIteratorImpl)nonXMLObjectIterator).retrieveNonXMLObject(firstNonXMLObjectProxy);
	   		} catch (TInvocationException ie) {
	   			if (logger.isLoggable(Level.SEVERE)) {
	   				logger.severe("Could not retrieve first non xml object because of: " + ie);
	   			}
	   		} 
    	}
    	return null;
    }
    
	/**
	 * Checks if the response contains a non XML object.
	 *  
     * @return true, if the response has at least one non XML object, else false
	 * @see #getFirstNonXMLObject
     */
    public boolean hasFirstNonXMLObject() {
   		return firstNonXMLObjectProxy != null;
    }
	
	/**
	 * Checks if the response contains any query content (XML objects, non XML objects or text).
	 *  
     * @return true, if the response has query content, else false
     */
	public boolean hasQueryContent() {
		// The text part is consulted only when no first object was recorded, so a text-only
		// response still counts as query content.
		boolean hasContent = firstXMLObject != null || firstNonXMLObjectProxy != null;
		if (!hasContent) {
			TResponseQueryContent responseQueryContent = inputStreamInterpreter.getResponseQueryContent();
			hasContent = responseQueryContent != null && responseQueryContent.hasText();
		}
		return hasContent;
	}


	/**
	 * Checks if the response contains warnings.
	 *  
     * @return true, if the response has warnings, else false
	 * @see #getWarnings
     */
    public boolean hasWarnings() {
   		return getInfoContent().hasItem(TWarningContentItem.SPECIFIER);
    }

	/**
	 * Gets a warning iterator.
	 *  
     * @return a warning iterator
	 * @see #hasWarnings
     */
    public java.util.Iterator getWarnings() {
   		java.util.List list = new java.util.ArrayList();
		TResponseInfoContent infoContent = getInfoContent();
		
		// Warnings are wrapped in the order their items were added to the info content.
		int warningSize = infoContent.getItemSize(TWarningContentItem.SPECIFIER);
		for (int i = 0; i < warningSize; i++) {
			TWarningContentItem warningItem = (TWarningContentItem)infoContent.getItem(i, TWarningContentItem.SPECIFIER);
			list.add(new TWarningImpl(warningItem));
		}
   		
   		return list.iterator();
    }
	
   /**
	* <code>toString</code>
	*
	* @return the message xml text
	*/
	public String toString() {

		TMessageContentItem messageItem = getMessageContentItem();
		return messageItem != null ? messageItem.toString() : "";
	}
	
	
	/**
	 * Gets the query result as string.
	 *  
     * @return the query result 
     */
	public String getQueryContentAsString() {
		TResponseQueryContent responseQueryContent = inputStreamInterpreter.getResponseQueryContent();
		if (responseQueryContent != null) {
			// The buffer is emptied first so the result holds only the current content, not the
			// output of earlier calls appended to it.
			StringBuffer buffer = queryContentWriter.getBuffer();
			buffer.delete(0, buffer.toString().length()); // clear buffer
			responseQueryContent.writeTo(queryContentWriter);
			return queryContentWriter.toString();
		} 
		// No query content in the interpreter gives an empty string.
		return "";
	}
	
	
	// ------------------------------------------------------------------------
	
	private void initialize(TInputStreamInterpreter inputStreamInterpreter, TXMLObjectIterator xmlIterat, TNonXMLObjectIterator nonXmlIterat) throws TResponseBuildException {
		
		// default message item used when the response carries no message item
		this.inputStreamInterpreter = inputStreamInterpreter;
		// The default item reports "0", so a response without a message item has return value "0".
		this.defaultMessageContentItem = TResponseContentItemFactory.getInstance().newMessageContentItem("0", null, null);	
		
		TResponseQueryContent responseQueryContent =  inputStreamInterpreter.getResponseQueryContent();
		
		// Which first object is recorded depends on the iterator passed. An XML iterator records
		// the element at index 0. A non-XML iterator records the first non-null element as a
		// proxy.
		if (responseQueryContent != null && responseQueryContent.size() > 0) {
			if (xmlIterat != null) {
				this.firstXMLObject = responseQueryContent.get(0);
			} else if (nonXmlIterat != null){
				this.firstNonXMLObjectProxy = null;
				Iterator iter = responseQueryContent.iterator();
				// Null entries are skipped; the loop stops at the first non-null element or at the
				// end.
				while (iter.hasNext() && this.firstNonXMLObjectProxy == null) {
					this.firstNonXMLObjectProxy = (TXMLObject)iter.next();
				}
			}
		}

		this.xmlObjectIterator = xmlIterat != null ? xmlIterat : this.defaultXMLObjectIterator; 
		this.nonXMLObjectIterator = nonXmlIterat != null ? nonXmlIterat : this.defaultNonXMLObjectIterator;
		// 1024 is only the initial capacity; the writer grows as needed.
		this.queryContentWriter = new StringWriter(1024);
	}
	
	/**
	 * Gets the TMessageContentItem object for this response. 
	 * @return the TMessageContentItem object
	 */
	private TMessageContentItem getMessageContentItem() {
		TResponseInfoContent infoContent = getInfoContent();
		TMessageContentItem messageItem = (TMessageContentItem) infoContent.getItem(0, TMessageContentItem.SPECIFIER);
		
		// safety test (no MessageContentItem -> return default)
		if (messageItem == null) {
			return this.defaultMessageContentItem; 
		}
		
		// on return value '0' prefer a second message item, if there is one
		if (messageItem.getReturnValue().equals("0")) {
			TMessageContentItem secondItem = (TMessageContentItem) infoContent.getItem(1, TMessageContentItem.SPECIFIER);
			return secondItem != null ? secondItem : messageItem;
		} else {
			return messageItem;
		}
	}
}
