package app.util;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public interface ValueConsumer {
	void accept(Object value);
}
