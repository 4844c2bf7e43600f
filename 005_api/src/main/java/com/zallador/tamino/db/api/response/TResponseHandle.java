package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

/**
 * Extends TResponse with access to the message and info content of a response. The object
 * accessors repeat the signatures of TResponse, so a single implementation satisfies both
 * interfaces. In TResponseBody, a response with no message item reports return value "0". The
 * message line, text and code methods return an empty string rather than null when the item lacks
 * that part or the return value is empty.
 */
public interface TResponseHandle extends TResponse
{
  /**
   * Return the return value of the TMessageContentItem contained in the response.<br>
   * Note: If no XML objects can be identified, the return value may report only
   * a <b>warning</b> or may be the simplest accessor for <b>fatal errors</b> instead of
   * evaluating exception strings.
   * @return the return value of the TMessageContentItem, if contained in the response and 0 otherwise.
   */
  public String getReturnValue();

  /**
   * Return the message line of the TMessageContentItem contained in the response.
   * @return the message line of the TMessageContentItem if contained in the response and
   * an empty string otherwise.
   */
  public String getMessageLine();

  /**
   * Return the message string of the TMessageTextContentItem contained in the response.<br>
   * Note: If no XML objects can be identified, TMessageTextContentItem.getText() may report only
   * a <b>warning</b> or may be the simplest accessor for <b>fatal errors</b> instead of
   * evaluating exception strings.
   * @return the message string of the TMessageTextContentItem if contained in the response and
   * an empty string otherwise.
   */
  public String getMessageText();

  /**
   * Return the code of the TMessageTextContentItem contained in the response.<br>
   * Note: If no XML objects can be identified, TMessageTextContentItem.getCode() may report only
   * a <b>warning</b> or may be the simplest accessor for <b>fatal errors</b> instead of
   * evaluating exception strings.
   * @return the code of the TMessageTextContentItem, if contained in the response and
   * an empty string otherwise.
   */
  public String getMessageCode();

  /**
   * Get the info content of a response. For the content, see class <code>TResponseInfoContent</code>.
   * @return the info content of a response
   */
  public TResponseInfoContent getInfoContent();

  /**
   * Get the iterator object allowing to iterate over the native XML objects in a response.
   * @return the iterator to iterate over the native XML objects
   */
  public TXMLObjectIterator getXMLObjectIterator();

  /**
   * Get the first XML object in a response. If no response object is available, null is returned.
   * @return the first XML object
   */
  public TXMLObject getFirstXMLObject();

  /**
   * Get the iterator object allowing to iterate over the applicationally managed XML or non-XML objects in
   * a response.
   * @return the iterator object
   */
  public TNonXMLObjectIterator getNonXMLObjectIterator();

  /**
   * Get the first non-XML object in a response. If no response object is available, null is returned.
   * @return the first non-XML object
   */
  public TNonXMLObject getFirstNonXMLObject();

  /**
   * Output the message content of the response. This method is useful for debugging
   * purposes.
   * @return the message content as string or an empty string, if there is none
   */
  public String toString();

}
