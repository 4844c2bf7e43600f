package com.zallador.tamino.db.api.response;

import com.zallador.tamino.db.api.io.TStreamHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Complex object being the container for all information except query
 * result information.
 * <p>
 * There might be more than one containers for the same information
 * type.
 * <p>
 * The container holds all information.  For each type the number of
 * containers can be read from this complex object.
 * <p>
 * In contrast to the {@link com.zallador.tamino.db.api.response.TResponseContent} instances,
 * the <code>TResponseInfoContent</code> instances are simple objects and
 * not composite objects. This simple object must never be modified.
 * The objects are created by the framework and passed to the user.
 * The factory method which is called to create and return a new instance
 * of this simple object must not be used by end-users.
 *
 **/
public class TResponseInfoContentImpl
        implements TResponseInfoContent {

    private TStreamHeader header = null;
    /**
     * Maps each specifier to a list of its items in insertion order; the index given to getItem is
     * the zero-based position in that list.
     */
    private HashMap itemMap = null;

    public TResponseInfoContentImpl() {
        header = new TStreamHeader();
        itemMap = new HashMap();
    }

    /**
     * Sets a new stream header containing fields and values.
     * To do an update to the TStreamHeader, the user should generate
     * a new TStreamHeader instance calling the constructor first.
     * This instance may not be modified. On contrary, it can be used safely 
     * to set it as an replacement for a possible already existing one.
     *
     * @param header the new input stream header
     */
    public void setHeader(TStreamHeader header) {
        // Stored as given; both header getters dereference it, so the argument must not be null.
        this.header = header;
    }

      /**
       * Returns the field names currently in the input stream header.
       * If the  input stream header does not exist, this method returns
       * an empty collection, never null.
       *
       * @return a collection containing Strings as field names
       */
        public Collection getHeaderFieldKeys() {
          return header.getKeys();
        }

      /**
       * Returns the value which is assigned to the given field name.
       * If the field name is not in the current list of field names of
       * the input stream header, this method must return null.
       *
       * @param fieldName the field name which is searched in the
       *                  input stream header.
       * @return null if the field name is not found in the
       *         input stream header; the value otherwise
       */
        public String getHeaderFieldValue(String fieldName) {
            return header.getValue(fieldName);
        }

    /**
     * A null item is ignored, so a specifier only becomes a key once it holds at least one item.
     * Repeated puts under one specifier append rather than replace.
     */
    public void putItem(String specifier, TResponseContentItem item) {
        if (item != null){
            if (this.hasItem(specifier)){
                List list = getItemList(specifier);
                list.add(item);
            } else {
                List list = new ArrayList();
                list.add(item);
                itemMap.put(specifier, list);
            }
        }
    }

    /**
     * Any failure, including an index outside the list, yields null, so null means either an
     * unknown specifier or no item at that position.
     */
    public TResponseContentItem getItem(int index, String specifier) {
        try {
            if (this.hasItem(specifier)){
                List list = getItemList(specifier);
                return (TResponseContentItem)list.get(index);
            }else{
                return null;
            }
        } catch(Exception e){
            return null;
        }
    }

    /**
     * An unknown specifier reports 0 rather than failing.
     */
    public int getItemSize(String specifier) {
        if (this.hasItem(specifier)){
            List list = getItemList(specifier);
            return list.size();
        }else{
            return 0;
        }
    }

    public void clear(){
      // A fresh empty header rather than null keeps the header getters usable after clearing.
      header = new TStreamHeader();
      
      Collection specifierColl = itemMap.keySet();
      if  (specifierColl != null && specifierColl.size() > 0){
          for (Iterator iter = specifierColl.iterator(); iter.hasNext();) {
              String specifier = (String)iter.next();
              List list = getItemList(specifier);
              list.clear();
          }
          itemMap.clear();
      }

    }

    public boolean hasItem(String specifier){
        return (itemMap.containsKey(specifier)) ? true : false;
    }

    /**
     * Returns null for an unknown specifier; every caller checks hasItem first.
     */
    private List getItemList(String specifier){
        List result = null;
        if (this.hasItem(specifier)){
            result = (List)itemMap.get(specifier);
        }
        return result;
    }

}
