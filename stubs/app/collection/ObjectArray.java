package app.collection;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public final class ObjectArray {
	public Object[] values = new Object[0];
	public int size;
}
