package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.Writer;
import java.util.Iterator;

/**
 * The text content of responses to queries is encapsulated in this class including a list of
 * XML objects.
 */

public interface TResponseQueryContent extends TResponseContent
{

  /**
   * Appends one XML object; get(int) addresses objects by position.
   */
  void add(TXMLObject xmlObject);

  /**
   * Add the content of an Iterator.
   */
  void addAll(Iterator xmlObjectTextIterator);

  /**
   * Replace an XML object at a position index.
   */
  void set(int index, TXMLObject xmlObject) throws IndexOutOfBoundsException;

  /**
   * Set the query text content.
   */
  void setText(String text);

  /**
   * Get the XML object identified by its positional parameter.
   */
  TXMLObject get(int index) throws IndexOutOfBoundsException;

  /**
   * Get the text content of the query response. It excludes response
   * information such as return values, session ids and keys.
   */
  String getText();

  /**
   * Checks if any non-null text content is available that may be
   * returned by getText().
   */
  boolean hasText();

  /**
   * Reverse the order of received objects.
   */
  void reverse();

  Iterator iterator();

  /**
   * Delete all content represented by this TResponseQueryContent.
   */
  void clear();

  /**
   * Return the number of XML objects.
   */
  int size();

  /**
   * TResponseBody passes a reused StringWriter, emptied before each call.
   */
  void writeTo(Writer writer);
}
