package collection;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public final class LinkedEntryMap {
	public LinkedEntry start, end;
	public int size;
}
