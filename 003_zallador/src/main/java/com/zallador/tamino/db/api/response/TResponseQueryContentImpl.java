package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.objectModel.TXMLObject;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Im TQueryContent werden alle zurückgelieferten Objekte gespeichert.
 * Zum Beispiel:: <OBJECT docname="person.xml"/>
 */
public class TResponseQueryContentImpl implements TResponseQueryContent {
  /**
   * Creates new TQueryContent
   */
  public TResponseQueryContentImpl() {
  }

  /** Creates new TQueryContent */
  public TResponseQueryContentImpl(final Enumeration _enum) {
    // A null enumeration gives an empty content. Every element must be a TXMLObject, or the cast
    // throws ClassCastException.
    if (_enum == null) return;
    while (_enum.hasMoreElements()) {
      add((TXMLObject)_enum.nextElement());
    }
  }

  /** Creates new TResponseQueryContentImpl */
  public TResponseQueryContentImpl(final Iterator _iter) {
    // A null iterator gives an empty content. Non-TXMLObject elements fail the cast.
    if (_iter == null) return;
    while (_iter.hasNext()) {
      add((TXMLObject)_iter.next());
    }
  }

  /**
   * Adds an item to the content.
   */
  public void add(final TXMLObject _item) {
    xmlObjectList.add(_item);
  }

  /**
   * Adds a list of items to this TQueryContent instance.
   * The list is expected to be an iterator over <code>TXMLObject</code>s.
   *
   * For writing the result, use {@link #writeTo writeTo(Writer)}.
   */
  public void addAll(final Iterator _iter) {
    // Unlike the constructors, this does no cast, so any element type is accepted here and fails
    // only later in get or writeTo. A null iterator throws NullPointerException.
    while (_iter.hasNext()) {
      xmlObjectList.add(_iter.next());
    }
  }

  public void set(final int _pos, final TXMLObject _item) throws IndexOutOfBoundsException {
    xmlObjectList.set(_pos, _item);
  }

  public void setText(final String _text) {
    // Null is stored as "", so getText never returns null after setText.
    text = (_text != null ? _text : "");
  }

  public boolean hasText() {
    return (text != null && text.length() > 0);
  }

  /**
   * Walks to the end and then back, building a new list. Example: [a, b, c] becomes [c, b, a]. The
   * old list is cleared and replaced.
   */
  public void reverse() {
    ArrayList list2 = new ArrayList();
    ListIterator iter = xmlObjectList.listIterator();
    while (iter.hasNext()) iter.next();
    while (iter.hasPrevious()) {
      list2.add(iter.previous());
    }
    xmlObjectList.clear();
    xmlObjectList = list2;
  }

  /**
   * Returns an iterator over this <code>TQueryContent</code> object.
   */
  public Iterator iterator() {
    return xmlObjectList.iterator();
  }

  public TXMLObject get(final int _pos) throws IndexOutOfBoundsException {
    return (TXMLObject)xmlObjectList.get(_pos);
  }

  public String getText() {
    return text;
  }

  public void clear() {
    xmlObjectList.clear();
    text = "";
  }

  public int size() {
    return xmlObjectList.size();
  }

  /**
   * Writes the text first, then one self-closing element per object with optional ino:id and
   * ino:docname attributes. An IOException is rethrown wrapped in a RuntimeException.
   */
  public void writeTo(final Writer _writer) {
    try {
      if (text != null && text.length() > 0) {
        _writer.write(text);
      }
      for (Iterator iter = iterator(); iter.hasNext(); ) {
        TXMLObject item = (TXMLObject)iter.next();
        _writer.write("<" + item.getDoctype());
        if (item.hasId()) _writer.write(" ino:id=\"" + item.getId() + "\"");
        if (item.hasDocname()) _writer.write(" ino:docname=\"" + item.getDocname() + "\"");
        _writer.write("/>\n");
        _writer.flush();
      }
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private ArrayList xmlObjectList = new ArrayList();

  private String text = "";
}
