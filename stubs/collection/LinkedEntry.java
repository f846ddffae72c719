package collection;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public final class LinkedEntry {
	public final Object key, value;
	public LinkedEntry next, previous;

	public LinkedEntry(Object key, Object value) {
		this.key = key;
		this.value = value;
	}
}
