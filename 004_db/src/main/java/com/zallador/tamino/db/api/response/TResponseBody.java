package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.io.StringWriter;

/*E*
 *
 * This class provides operations which give access to the 
 * xml content of an error message, the query content and the content of 
 * an response info interpretation. Instances of this class 
 * are to be contained in a <tt>TResponse</tt> instance. 
 *
 * @see TResponse, TResponseHandle, TMessageSymbol
 *
 */
/*F*
 *
 * Klasse stellt Operationen bereit, die Zugriff auf xml-Content,
 * Query- und Response Info-Content einer Fehlermeldung ermöglichen. In
 * eine solche Instanz wird das jeweilige Ergebnis gesetzt.
 *
 * @see TResponse, TResponseHandle, TMessageSymbol
 *
 */
public class TResponseBody implements TResponseHandle
{
	/**E*
	 *
	 * Creates a new response body object wrapping the input stream
	 * interpreter's result. In addition to the input stream interpreter, 
	 * a specific xml object iterator and a non-xml object iterator may be
	 * provided and are thus to be utilized to navigate through the collected
	 * objects resulting from internal query.
	 * @param inputStreamInterpreter, <tt>TInputStreamInterpreter</tt>, the 
	 *    		  input stream interpreter providing the access to content that 
	 *    		  has been acquired within response processing 
	 *
	 *F*/
	/*F*
	 *
	 * Erzeugt einen neuen Response Content der den Inputstreaminterpreter
	 * kapselt. Zusätzlich kann auch ein XMLObject- oder 
	 * NonXMLObject-Iterator übergeben werden, um Navigation durch die aus internen
	 * Anfragen resultierenden und eingesammelten Objekte zu ermöglichen.
	 * @param inputStreamInterpreter, <tt>TInputStreamInterpreter</tt>, der 
	 *    		  InputstreamInterpreter als Zugriff auf alle relevanten Objekte
	 *    		  innerhalb der Response
	 *
	 *F*/
    public TResponseBody(TInputStreamInterpreter inputStreamInterpreter) throws TResponseBuildException {
		// With no iterator given, the shared default iterators are used and no first object is
		// set.
		this.initialize(inputStreamInterpreter, null, null);
	}

	public TResponseBody(TInputStreamInterpreter inputStreamInterpreter, TXMLObjectIterator xmlObjectIterator) throws TResponseBuildException {
		this.initialize(inputStreamInterpreter, xmlObjectIterator, null);
	}
	
	public TResponseBody(TInputStreamInterpreter inputStreamInterpreter, TNonXMLObjectIterator nonXMLObjectIterator) throws TResponseBuildException {
		this.initialize(inputStreamInterpreter, null, nonXMLObjectIterator);
	}

	/*F*
	 *
	 * Returns the return value of the return value item of the response. 
	 * Which means for actual implementation the return value of the last
	 * return value item that contains actual information about the outcome
	 * will be returned.
	 *
	 * @return <tt>String</tt>, the last return value, an empty string if no 
	 *        	 return value was found
	 * 		   [openly]
	 *
	 *F*/
	/*E*
	 *
	 * Returns the return value of the return value item of the response. 
	 * Which means for actual implementation the return value of the last
	 * return value item that contains actual information about the outcome
	 * will be returned.
	 *
	 * @return <tt>String</tt>, the last return value, an empty string if no 
	 *        	 return value was found
	 * 		   [freely]
	 *
	 *F*/
	public String getReturnValue() {
		TMessageContentItem messageContentItem = this.getMessageContentItem();

		return (messageContentItem != null) ? messageContentItem.getReturnValue() : "";
	}

	/*F*
	 *
	 * Returns the value of the message line of the response.
	 * In actual implementation the first message line item that contains 
	 * actual information about the outcome will be returned.
	 *
	 * @return <tt>String</tt>, the first message line, an empty string if no 
	 *        	 message line was found
	 * 		   [openly]
	 *
	 *F*/
	/*E*
	 *
	 * Returns the value of the message line of the response.
	 * In actual implementation the first message line item that contains 
	 * actual information about the outcome will be returned.
	 *
	 * @return <tt>String</tt>, the first message line, an empty string if no 
	 *        	 message line was found
	 * 		   [freely]
	 *
	 *F*/
	public String getMessageLine() {
		// A non-empty return value means getMessageContentItem gave a non-null item. The same
		// lookup below yields that item again, so it is dereferenced without a null check.
		if (this.getReturnValue().equals("")) {
			return "";
		} else {
			TMessageContentItem messageContentItem = this.getMessageContentItem();
			// Only the first message line, at index 0, is returned.
			TMessageLineContentItem messageLineContentItem = messageContentItem.getMessageLine(0);

			return (messageLineContentItem != null) ? messageLineContentItem.getText() : "";
		}
	}

	/*F*
	 *
	 * Returns the message text of the response.
	 * In actual implementation the message text item that also contains 
	 * actual information about the outcome will be returned.
	 *
	 * @return <tt>String</tt>, the message text, an empty string if no 
	 *        	 message text was found
	 * 		   [openly]
	 *
	 *F*/
	/*E*
	 *
	 * Returns the message text of the response.
	 * In actual implementation the message text item that also contains 
	 * actual information about the outcome will be returned.
	 *
	 * @return <tt>String</tt>, the message text, an empty string if no 
	 *        	 message text was found
	 * 		   [freely]
	 *
	 *F*/
	public String getMessageText() {
		if (this.getReturnValue().equals("")) {
			return "";
		} else {
			TMessageContentItem messageContentItem = this.getMessageContentItem();
			TMessageTextContentItem messageTextContentItem = messageContentItem.getMessageText();

			return (messageTextContentItem != null) ? messageTextContentItem.getText() : "";
		}
	}
	
	/*F*
	 *
	 * Returns the message code of the response.
	 * In actual implementation the message code item that also contains 
	 * actual information about the outcome will be returned.
	 *
	 * @return <tt>String</tt>, the message code, an empty string if no 
	 *        	 message text was found
	 * 		   [openly]
	 *
	 *F*/
	/*E*
	 *
	 * Returns the message code of the response.
	 * In actual implementation the message code item that also contains 
	 * actual information about the outcome will be returned.
	 *
	 * @return <tt>String</tt>, the message code, an empty string if no 
	 *        	 message text was found
	 * 		   [freely]
	 *
	 *F*/
	public String getMessageCode() {
		if (this.getReturnValue().equals("")) {
			return "";
		} else {
			TMessageContentItem messageContentItem = this.getMessageContentItem();
			// The code is read from the message text item, so a response without a text item has
			// no code either.
			TMessageTextContentItem messageTextContentItem = messageContentItem.getMessageText();

			return (messageTextContentItem != null) ? messageTextContentItem.getCode() : "";
		}
	}

	public TResponseInfoContent getInfoContent() {
		return this.inputStreamInterpreter.getResponseInfoContent();
	}

	public boolean hasWarnings() {
		return getInfoContent().hasItem(TWarningContentItem.SPECIFIER);
	}

	public java.util.Iterator getWarnings() {
		java.util.List list = new java.util.ArrayList();
		TResponseInfoContent infoContent = getInfoContent();
		for (int i = 0; i < infoContent.getItemSize(TWarningContentItem.SPECIFIER); i++)
			list.add(new TWarningImpl((TWarningContentItem)infoContent.getItem(i, TWarningContentItem.SPECIFIER)));
		return list.iterator();
	}

	public TXMLObjectIterator getXMLObjectIterator() {
		return this.xmlObjectIterator;
	}

	public TXMLObject getFirstXMLObject() {
		return this.firstXMLObject;
	}

	public boolean hasFirstXMLObject() {
		return (this.firstXMLObject != null);
	}

	public TNonXMLObjectIterator getNonXMLObjectIterator() {
		return this.nonXMLObjectIterator;
	}

	public TNonXMLObject getFirstNonXMLObject() {
		return this.firstNonXMLObject;
	}

	public boolean hasFirstNonXMLObject() {
		return (this.firstNonXMLObject != null);
	}
	
	public boolean hasQueryContent() {
		// Objects found at construction count as query content. Failing those, the query content
		// is asked whether it holds text.
		boolean result = (this.firstXMLObject != null || this.firstNonXMLObject != null);
		
		if (!result && this.inputStreamInterpreter.getResponseQueryContent() != null)
			result = this.inputStreamInterpreter.getResponseQueryContent().hasText();

		return result;
	}

	/*F*
	 *
	 * Returns the string representation of the actual message content.
	 * If there is no message content available, an empty string will be returned.
	 * @return <tt>String</tt> Message contents
	 * 		   [openly]
	 *
	 *F*/
	/*E*
	 *
	 * Returns the string representation of the actual message content.
	 * If there is no message content available, an empty string will be returned.
	 * @return <tt>String</tt> Message contents
	 * 		   [freely]
	 *
	 *F*/
	public String toString() {
		TMessageContentItem messageContentItem = this.getMessageContentItem();

		return (messageContentItem != null) ? messageContentItem.toString() : "";
	}


	/*F*
	 *
	 * Returns the actual query content as xml serialized string.
	 * @return String, actual query content, empty if no such content available
	 *         [openly]
	 *
	 *F*/
	/*E*
	 *
	 * Returns the actual query content as xml serialized string.
	 * @return String, actual query content, empty if no such content available
	 *         [freely]
	 *
	 *F*/
	public String getQueryContentAsString() {
		String result = "";
		TResponseQueryContent responseQueryContent = this.inputStreamInterpreter.getResponseQueryContent();

		if (responseQueryContent != null) {
			// One writer per body is reused. Its buffer is emptied first, so each call returns
			// only the current serialization and never appended copies.
			StringBuffer stringBuffer = this.queryContentWriter.getBuffer();
			
			//delete what was written there since the last call
			stringBuffer.delete(0, stringBuffer.toString().length());
			
			//write query content into string writer; its content is the query content string representation
			responseQueryContent.writeTo(this.queryContentWriter);
			
			result = this.queryContentWriter.toString();
		}
		
		return result;
	}

	private void initialize(TInputStreamInterpreter inputStreamInterpreter, TXMLObjectIterator xmlObjectIterator, TNonXMLObjectIterator nonXMLObjectIterator) throws TResponseBuildException {
		this.inputStreamInterpreter = inputStreamInterpreter;

		// Fallback for getMessageContentItem when the info content holds no message item. Its
		// return value is "0" and it has no line or text.
		this.defaultMessageContentItem = TResponseContentItemFactory.getInstance().newMessageContentItem("0", null, null);
		TResponseQueryContent responseQueryContent = inputStreamInterpreter.getResponseQueryContent();

		// A missing or empty query content leaves both first objects null, so both hasFirst*
		// methods return false.
		if (responseQueryContent != null && responseQueryContent.size() > 0) {
			if (xmlObjectIterator != null) {
				// For XML, the first object is read straight from the query content, and the
				// iterator does not move.
				this.firstXMLObject = responseQueryContent.get(0);
			} else if (nonXMLObjectIterator != null) {
				responseQueryContent.get(0);
				try {
					// For non-XML, the first object has to be fetched through the iterator, which
					// is then reset so this look-ahead does not advance the caller's iteration.
					// Any exception, runtime ones included, fails construction as
					// TResponseBuildException.
					this.firstNonXMLObject = nonXMLObjectIterator.next();
					nonXMLObjectIterator.reset();
				} catch (Exception exception) {
					throw new TResponseBuildException(TResponseMessages.TAJRPE1103, exception);
				}
			}
		}

		// Null iterators are replaced by static defaults shared by every body, so these getters
		// never return null.
		this.xmlObjectIterator = (xmlObjectIterator != null) ? xmlObjectIterator : TResponseBody.defaultXMLObjectIterator;
		this.nonXMLObjectIterator = (nonXMLObjectIterator != null) ? nonXMLObjectIterator : TResponseBody.defaultNonXMLObjectIterator;
		
		//create string writer with sufficient length to store the string representation of the query content
		this.queryContentWriter = new StringWriter(1024);
	}

	/**
	 * Selection rules. With no item, the default is used. If the first item's return value is not
	 * "0", that item wins. If the first item is "0", the second item is used when present, else
	 * the first. For example, "0" then "5" gives the second item, and "0" alone gives the first.
	 */
	private TMessageContentItem getMessageContentItem() {
		TResponseInfoContent infoContent = this.getInfoContent();
		// The cast relies on items stored under this specifier being TMessageContentItem
		// instances.
		TMessageContentItem messageContentItem = (TMessageContentItem)infoContent.getItem(0, TMessageContentItem.SPECIFIER);

		if (messageContentItem == null) {
			return this.defaultMessageContentItem;
		} else if (!messageContentItem.getReturnValue().equals("0")) {
			return messageContentItem;
		} else {
			TMessageContentItem lastMessageContentItem = (TMessageContentItem)infoContent.getItem(1, TMessageContentItem.SPECIFIER);

			if (lastMessageContentItem != null) {
				messageContentItem = lastMessageContentItem;
			}

			return messageContentItem; 
		}
	}

	private TInputStreamInterpreter inputStreamInterpreter = null;
	private TMessageContentItem defaultMessageContentItem = null;

	private TXMLObject firstXMLObject = null;
	private TXMLObjectIterator xmlObjectIterator = null;
	
	private TNonXMLObject firstNonXMLObject = null;
	private TNonXMLObjectIterator nonXMLObjectIterator = null;
	
	private StringWriter queryContentWriter = null;
	
	private static TXMLObjectIterator defaultXMLObjectIterator = new TXMLObjectIteratorImpl();
	private static TNonXMLObjectIterator defaultNonXMLObjectIterator = new TNonXMLObjectIteratorImpl();
}
