/*
 * Collects key-value pairs in a HashMap through chained set calls; a repeated key keeps its last
 * value.
 */
package com.drarara.xdi.designer.core.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParameterBuilder<K, V> {

	/**
	 * The Class arguments only fix the type parameters and are not kept.
	 */
	public static <K, V> ParameterBuilder<K, V> create(Class<K> key, Class<V> value) {
		return new ParameterBuilder<>();
	}

	private Map<K, V> options = new HashMap<>();

	public ParameterBuilder<K, V> set(K opt, V value) {
		options.put(opt, value);
		return this;
	}

	public Collection<K> geKeys() {
		return Collections.unmodifiableSet(options.keySet());
	}

	public V get(K key) {
		return options.get(key);
	}

}
