/*
 * Wraps a TInputStreamInterpreter's parsed result as a response. Message values are read from the
 * interpreter's info content on every call, while the object iterators and the first XML or
 * non-XML object are fixed once at construction by initialize. Each public constructor differs
 * only in which iterator it passes. A missing iterator is replaced by a static default shared by
 * all instances, so the iterator getters do not return null. Every message accessor goes through
 * getMessageContentItem, which picks the item that reports the result or falls back to a default
 * item with return value "0".
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

import java.io.StringWriter;

/**
 * The TResponseBody class implements the TResponseHandle interface.
 * @see TResponse
 * @see TResponseHandle
 */
public class TResponseBody implements TResponseHandle
{
  /**
   * Constructor for content that may not result in XMLObjects or non-XML objects
   */
  public TResponseBody(TInputStreamInterpreter inputStreamInterpreter) throws TResponseBuildException
  {
    // Neither iterator is given, so both getters return the shared defaults and no first object is
    // ever set.
    initialize(inputStreamInterpreter, null, null);
  }

  /**
   * Constructor for XMLObjects
   */
  public TResponseBody(TInputStreamInterpreter inputStreamInterpreter, TXMLObjectIterator xmlObjectIterator)
      throws TResponseBuildException
  {
    initialize(inputStreamInterpreter, xmlObjectIterator, null);
  }

  /**
   * Constructor for NonXMLObjects
   */
  public TResponseBody(TInputStreamInterpreter inputStreamInterpreter, TNonXMLObjectIterator nonXMLObjectIterator)
      throws TResponseBuildException
  {
    initialize(inputStreamInterpreter, null, nonXMLObjectIterator);
  }

  public String getReturnValue()
  {
    TMessageContentItem messageContentItem = getMessageContentItem();
    // When the response has no message item, this yields the default item's "0" rather than the
    // empty string.
    return (messageContentItem != null ? messageContentItem.getReturnValue() : "");
  }

  public String getMessageLine()
  {
    if (getReturnValue().equals(""))
    {
      return "";
    }
    TMessageContentItem messageContentItem = getMessageContentItem();
    // Only the message line at index 0 is read, and a missing line gives the empty string.
    TMessageLineContentItem messageLine = messageContentItem.getMessageLine(0);
    return (messageLine != null ? messageLine.getText() : "");
  }

  public String getMessageText()
  {
    if (getReturnValue().equals(""))
    {
      return "";
    }
    TMessageContentItem messageContentItem = getMessageContentItem();
    TMessageTextContentItem messageText = messageContentItem.getMessageText();
    return (messageText != null ? messageText.getText() : "");
  }

  public String getMessageCode()
  {
    if (getReturnValue().equals(""))
    {
      return "";
    }
    TMessageContentItem messageContentItem = getMessageContentItem();
    TMessageTextContentItem messageText = messageContentItem.getMessageText();
    // The code comes from the message text item, not the message item itself, so a response
    // without a message text yields the empty string even when its return value is set.
    return (messageText != null ? messageText.getCode() : "");
  }

  public TResponseInfoContent getInfoContent()
  {
    return inputStreamInterpreter.getResponseInfoContent();
  }

  public TXMLObjectIterator getXMLObjectIterator()
  {
    return xmlObjectIterator;
  }

  public TXMLObject getFirstXMLObject()
  {
    return firstXMLObject;
  }

  public boolean hasFirstXMLObject()
  {
    return firstXMLObject != null;
  }

  public TNonXMLObjectIterator getNonXMLObjectIterator()
  {
    return nonXMLObjectIterator;
  }

  public TNonXMLObject getFirstNonXMLObject()
  {
    return firstNonXMLObject;
  }

  public boolean hasFirstNonXMLObject()
  {
    return firstNonXMLObject != null;
  }

  public boolean hasQueryContent()
  //note: nonzero response query content implies existing XMLObject(s) / nonXMLObject(s)
  {
    // A first XML or non-XML object is set only when the query content held at least one object,
    // so it is taken as proof of content. Otherwise the query content's own text decides, and a
    // missing query content gives false.
    boolean queryContentGiven = (firstXMLObject != null || firstNonXMLObject != null);
    if (!queryContentGiven && inputStreamInterpreter.getResponseQueryContent() != null)
    {
      queryContentGiven = inputStreamInterpreter.getResponseQueryContent().hasText();
    }
    return queryContentGiven;
  }

  public String toString()
  {
	  TMessageContentItem messageContentItem = getMessageContentItem();
	  if (messageContentItem != null)
		  return messageContentItem.toString();
	  else
		  return "";
  }

  public String getQueryContentAsString()
  {
    TResponseQueryContent queryContent = inputStreamInterpreter.getResponseQueryContent();
    if (queryContent != null)
    {
      // One StringWriter is reused across calls, so its buffer is emptied first; without this a
      // second call would return the text twice.
      StringBuffer stringBuffer = queryContentWriter.getBuffer();
      stringBuffer.delete(0, stringBuffer.toString().length());
      queryContent.writeTo(queryContentWriter);
      return queryContentWriter.toString();
    }
    return "";
  }

  private void initialize(TInputStreamInterpreter inputStreamInterpreter,
                          TXMLObjectIterator xmlObjectIterator,
                          TNonXMLObjectIterator nonXMLObjectIterator)
      throws TResponseBuildException
  {
    this.inputStreamInterpreter = inputStreamInterpreter;
    // Built once per response, so getMessageContentItem can report a return value of "0" when the
    // info content holds no message item.
    defaultMessageContentItem = TResponseContentItemFactory.getInstance().newMessageContentItem("0", null, null);
    TResponseQueryContent queryContent = inputStreamInterpreter.getResponseQueryContent();
    // prepare XMLObject iterators to reflect the current position in the input stream
    if (queryContent != null && queryContent.size() > 0) {
      if (xmlObjectIterator != null) {
        // The first XML object is read straight from the query content at index 0, which leaves
        // the given iterator's position untouched.
        firstXMLObject = queryContent.get(0);
      } else if (nonXMLObjectIterator != null) {
        queryContent.get(0);
        try {
          // Calling next() and then reset() captures the first non-XML object while leaving the
          // iterator at its start for the caller. Any failure here is wrapped in
          // TResponseBuildException.
          firstNonXMLObject = nonXMLObjectIterator.next();
          nonXMLObjectIterator.reset(); // undo last next() method call
        } catch (Exception exception) {
          throw new TResponseBuildException("Error preparing the NonXMLObjectIterator.", exception);
        }
      }
    }
    // The fallback iterators are static, so every response built without one shares the same
    // default instance.
    this.xmlObjectIterator = ((xmlObjectIterator != null) ? xmlObjectIterator : defaultXMLObjectIterator);
    this.nonXMLObjectIterator = ((nonXMLObjectIterator != null) ? nonXMLObjectIterator : defaultNonXMLObjectIterator);
    queryContentWriter = new StringWriter(1024);
  }

  /**
   * Get the message content item that reports the result of the response: the first one if its return
   * value is not 0, otherwise a second one if given, or a default item if the response has none.
   */
  private TMessageContentItem getMessageContentItem()
  {
    TResponseInfoContent infoContent = getInfoContent();
    TMessageContentItem messageContentItem = (TMessageContentItem)infoContent.getItem(0, TMessageContentItem.SPECIFIER);

    if (messageContentItem == null)
    { // no message content item is available
      return defaultMessageContentItem;
    }
    else
    {
      // Example: message items with return values "0" then "8300" yield the second one. A single
      // "1234" item is returned as is. A single "0" item stays the result, because no item is
      // found at index 1.
      if (!messageContentItem.getReturnValue().equals("0"))
      {
        return messageContentItem;
      }
      else
      { // 0 is default return value, overwritten if a second message content item is available
        TMessageContentItem lastMessageContentItem
          = (TMessageContentItem)infoContent.getItem(1, TMessageContentItem.SPECIFIER);
        if (lastMessageContentItem != null)
        {
          messageContentItem = lastMessageContentItem;
        }
      }
    }
    return messageContentItem;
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
