package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.objectModel.TXMLObject;
import com.zallador.tamino.db.api.objectModel.TXMLObjectIterator;

/**
 * The TResponse interface enables access to the content of a Tamino query response. The content consists of an arbitrary number of XML objects,
 * each with their own associated document type, or any number of non-XML objects. To access the content of a Tamino query response, the
 * application gets an object
 * iterator which helps iterate to natively-managed XML objects or to applicationally managed XML and non-XML objects.
 * To access information about the response, rather than the response itself, use the TResponseHandle interface.
 * @see TXMLObject
 * @see TNonXMLObject
 * @see TXMLObjectIterator
 * @see TNonXMLObjectIterator
 */
public interface TResponse extends TResponseContent
{

  /**
   * Get the result code of the response.
   * @return the result code
   */
  String getReturnValue();

  /**
   * Get the iterator object allowing to iterate over the native XML objects in a response.
   * @return the iterator to iterate over the native XML objects
   */
  TXMLObjectIterator getXMLObjectIterator();

  /**
   * Get the first XML object in a response. If no response object is available, null is returned.
   * @return the first XML object
   */
  TXMLObject getFirstXMLObject();

  /**
   * Check whether a response provides a first XML object. If no response object is available, false is returned.
   * @return true if a first XML object is available, false otherwise
   */
  boolean hasFirstXMLObject();

  /**
   * Get the iterator object allowing to iterate over the applicationally managed XML objects or non-XML objects in
   * a response.
   * @return the iterator object
   */
  TNonXMLObjectIterator getNonXMLObjectIterator();

  /**
   * Get the first non-XML object in a response. If no response object is available, null is returned.
   * @return the first non-XML object
   */
  TNonXMLObject getFirstNonXMLObject();

  /**
   * Check whether a response provides a first non-XML object. If no response object is available, false is returned.
   * @return true if a first non-XML object is available, false otherwise
   */
  boolean hasFirstNonXMLObject();

  /**
   * Check if any query content is part of the response.
   * For query content, see class <code>TResponseQueryContent</code>.
   * @return true is query content is available, false otherwise
   */
  boolean hasQueryContent();

  /**
   * Get the query content as string. This method is useful for debugging
   * purposes.
   * @return the query content or an empty string, if there is no query content
   */
  String getQueryContentAsString();

}
