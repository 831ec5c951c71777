/*
 * Keeps a key-to-value map and a value-to-key map in step on put and clear. getTo reads only the
 * forward side, getFrom only the reverse side, and get tries forward then reverse.
 */
package com.drarara.xdi.designer.core.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BidiMap<K, V> extends HashMap {
	
	Map<V, K> inverseMap = new HashMap<>();
	
	@Override
	public Object put(Object key, Object value) {
		// The old reverse entry is dropped only while it still points to this key, so replacing
		// "a"->1 with "a"->2 removes 1->"a" before adding 2->"a".
		inverseMap.remove(super.get(key), key);
		inverseMap.put((V)value, (K)key);
		return super.put(key, value);
	}
	
	// Looks up the key first, then falls back to the reverse mapping.
	public Object get(Object key) {
		Object value = super.get(key);
		if (value != null) {
			return value;
		} else {
			return inverseMap.get(key);
		}
	}
	
	public V getTo(Object key) {
		return (V)super.get(key);
	}
	
	public K getFrom(Object key) {
		return inverseMap.get(key);
	}
	
	public Collection<K> fromValues() {
		return inverseMap.values();
	}
	
	public Collection<V> toValues() {
		return values();
	}
	
	public void clear() {
		super.clear();
		inverseMap.clear();
	}

}
