package com.zallador.common.resourceutilities;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <code>SoftCache</code> is a cache which uses soft reference values. 
 *
 * Beware: The performance of a cache having soft values depends on the JVM's access time
 * of soft references, among other things. Large numbers of soft references may have a negative
 * effect on the performance of many garbage collectors.
 */
public class SoftCache<KEY_TYPE, VALUE_TYPE> {

    /** The underlying Map. Values of map are of type SoftReference */
    protected Map<Object,SoftReference<VALUE_TYPE>> map = new HashMap<Object,SoftReference<VALUE_TYPE>>();

    /**  The referenceQueue is registered with all SoftReference objects. */
    protected ReferenceQueue<VALUE_TYPE> referenceQueue = new ReferenceQueue<VALUE_TYPE>();
    
    /** Holds polled references until cache is updated */
    private Set<Reference<? extends VALUE_TYPE>> polledReferencesSet = new HashSet<Reference<? extends VALUE_TYPE>>(10);

	/**
	 * Returns the value associated with the specified key in the cache. 
	 * If the cache contains no mapping for this key null is returned (this can also mean
	 * that the value has been garbage collected).
	 *
	 * @param	key		the key of the desired value
	 * @return	the value associated with the specified key or
	 *			null if the cache contains no mapping for this key
	 */
    public synchronized VALUE_TYPE get(KEY_TYPE key) {
		
		// delete entries where softreferences equal null
		updateCache();
		
		VALUE_TYPE value = null;
		// The reference may already be cleared but not yet enqueued. get() then returns null, the
		// same as for a missing key.
		SoftReference<VALUE_TYPE> reference = map.get(key);
		if (reference != null) {
			value = reference.get();
		}

		return value;
    }
  
    /**
     * Associates the specified value with the specified key in the cache.
     * Any existing value associated with the key is replaced.
	 *
	 * @param	key		the key to use for indexing
	 * @param	value	the new value to store
     */
    public synchronized void put(KEY_TYPE key, VALUE_TYPE value) {
		
		// delete erased entries from cache
		updateCache();

		// A null value removes the key, so the map never wraps null.
		if (value == null) {
			map.remove(key);
		}
		else {
			// Registering with referenceQueue lets updateCache find this entry once the collector
			// clears the value.
			map.put( key, new SoftReference<VALUE_TYPE>(value, referenceQueue));
		}
    }  

	/**
	 * Removes all mappings from this map. 
	 * The references are removed from the reference queue.
	 *
     */
    public synchronized void clear() {
	
		while (referenceQueue.poll() != null);

		// The queue is drained first, so entries removed here are not searched for on the next
		// update.
		map.clear();
    }

    /**
     * Returns the number of key-value mappings in the cache. Null valued entries
     * are not counted. 
	 *
	 * @return The number of key-value pairs in the cache without null-values.
     */
    public synchronized int size() {
	
		updateCache();
		// Entries whose values were cleared but not yet enqueued are still counted.
		return map.size();
    }

	/**
	 * Updates the cache by removing cached objects whose softreferences have been
	 * put to the reference queue. 
     */
    protected void updateCache() { 

		// This method takes no lock itself. get, put and size call it while holding the cache's
		// monitor, and any other caller must do the same.
		Reference<? extends VALUE_TYPE> reference = null;
      
		// Over all polled references 
		while ( (reference = referenceQueue.poll()) != null) {
  	
			// All pending references are collected first, so the map is scanned once per update
			// however many were cleared.
			polledReferencesSet.add(reference);
		}

		// if any reference polled check for the reference in the map 
		if (polledReferencesSet.size() > 0) {

			// Search all entries for the corresponding references.
			// If we find an entry whose softreference equals a 
			// polled reference, we remove this entry.
			Iterator<Map.Entry<Object,SoftReference<VALUE_TYPE>>> entryIterator = map.entrySet().iterator();
			while (entryIterator.hasNext()) {
	  
				Map.Entry<Object,SoftReference<VALUE_TYPE>> entry = entryIterator.next();
				// SoftReference keeps identity equality, so only the exact reference stored for an
				// entry matches. Each purge scans the whole map, so its cost grows with the cache
				// size.
				if (polledReferencesSet.contains(entry.getValue())) {
					// remove this entry
					entryIterator.remove();
				}
			}
			// clear polled references 
			polledReferencesSet.clear();
		}
    }
}
