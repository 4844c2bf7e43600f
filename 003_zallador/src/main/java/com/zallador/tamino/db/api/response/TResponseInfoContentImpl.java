/*
 * Holds the stream header of a response together with its content items, grouped by a specifier
 * string. Each specifier maps to its own list, which keeps items in the order they were added. The
 * header getters read whatever TStreamHeader is current: setHeader replaces it, and clear puts in
 * a new empty one. For a specifier that has no items, the item readers return null or 0 rather
 * than throwing.
 */
package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Hier werden die gespeicherten Daten der Rückgabe verwaltet.
 */
public class TResponseInfoContentImpl implements TResponseInfoContent {

  public TResponseInfoContentImpl() {
    header = new TStreamHeader();
    itemMap = new HashMap();
  }

  public void setHeader(final TStreamHeader _header) {
    header = _header;
  }

  public Collection getHeaderFieldKeys() {
    return header.getKeys();
  }

  public Collection getHeaderFieldValues() {
    return header.getValues();
  }

  public String getHeaderFieldValue(final String _key) {
    return header.getValue(_key);
  }

  public void putItem(final String _specifier, final TResponseContentItem _item) {
    // A null item is dropped without effect, so getItemSize counts only the non-null items that
    // were added.
    if (_item != null) {
      if (hasItem(_specifier)) {
        getItemList(_specifier).add(_item);
      }
      else {
        List list = new ArrayList();
        list.add(_item);
        itemMap.put(_specifier, list);
      }
    }
  }

  public TResponseContentItem getItem(final int _idx, final String _specifier) {
    try {
      if (!hasItem(_specifier)) return null;
      // An index outside the list, for example 2 on a list of two items, raises
      // IndexOutOfBoundsException, which the catch below turns into null.
      return (TResponseContentItem)getItemList(_specifier).get(_idx);
    }
    catch (Exception ex) {
      return null;
    }
  }

  public int getItemSize(final String _specifier) {
    if (hasItem(_specifier)) {
      return getItemList(_specifier).size();
    }
    return 0;
  }

  /**
   * After this call hasItem is false for every specifier and the header has no fields.
   */
  public void clear() {
    header = new TStreamHeader();

// Clear item-lists
    Collection keys = itemMap.keySet();
    if (keys != null && keys.size() > 0) {
      Iterator keyIter = keys.iterator();
      while (keyIter.hasNext()) {
        String key = (String)keyIter.next();
        List list = getItemList(key);
        list.clear();
      }
      itemMap.clear();
    }
  }

  public boolean hasItem(final String _specifier) {
    return itemMap.containsKey(_specifier);
  }

  /**
   * Callers check hasItem first, so the null return is only reached by a direct call with an
   * unknown specifier.
   */
  private List getItemList(final String _specifier) {
    if (hasItem(_specifier)) {
      return (List)itemMap.get(_specifier);
    }
    return null;
  }

  private TStreamHeader header = null;

  /**
   * Maps a specifier String to a List of TResponseContentItem; a key is present only after putItem
   * has added an item for it.
   */
  private HashMap itemMap = null;
}
