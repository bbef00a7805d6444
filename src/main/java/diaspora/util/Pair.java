/*
 * Holds a key and a value fixed at construction. Two pairs are equal when both keys and both
 * values are equal, with null parts included, and hashCode agrees with that rule.
 */
package diaspora.util;

import java.util.Objects;

/**
 * An immutable key and value.
 */
public class Pair<K, V> {
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false; the type arguments are not
		// compared.
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		return "(" + key + ", " + value + ")";
	}
}
