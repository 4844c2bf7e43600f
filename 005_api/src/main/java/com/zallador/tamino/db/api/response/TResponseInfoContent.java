package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.Collection;

/**
 * This interface is used to encapsulate the content of the response that is not
 * the query result, such as processing result, session information or
 * communication protocol and processing error information.
 */
public interface TResponseInfoContent extends TResponseContent
{

  /**
   * Set the response header whose field keys and values are returned.
   * @see #getHeaderFieldKeys()
   * @see #getHeaderFieldValues()
   * @see #getHeaderFieldValue(String)
   */
  void setHeader(TStreamHeader header);

  /**
   * Get the header field keys from a response header.
   * @see #getHeaderFieldValue(String)
   * @see #getHeaderFieldValues()
   */
  Collection getHeaderFieldKeys();

  /**
   * Get the header field values from a response header.
   * @see #getHeaderFieldValue(String)
   * @see #getHeaderFieldKeys()
   */
  Collection getHeaderFieldValues();

  /**
   * Get the value of a header field from a response header.
   * @see #getHeaderFieldKeys()
   * @see #getHeaderFieldValues()
   */
  String getHeaderFieldValue(String key);

  /**
   * Add a response content item to be identified by its specifier.
   */
  void putItem(String specifier, TResponseContentItem responseContentItem);

  /**
   * Get the response content item identified by its specifier at a position index.
   */
  TResponseContentItem getItem(int index, String specifier);

  /**
   * Return the size of the sublist of content items identified by its specifier.
   */
  int getItemSize(String specifier);

  /**
   * Delete all response content items.
   */
  void clear();

  /**
   * Check if a response content item specified by the specifier exists.
   */
  boolean hasItem(String specifier);

}
