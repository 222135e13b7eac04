/*
 * Holds a key and a value that are fixed at construction. Either may be null, and the pair
 * serializes only if both do.
 */
package com.meltevio.core.infra.common.shared.dataObjects;

import java.io.Serializable;

/**
 * An immutable key and value.
 */
public class KeyValuePair<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final K key;

	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
