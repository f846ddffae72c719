/*
 * A pair of strings compared against the text before the cursor.
 */
package app.calc;

/** Input rule: when from stands before the cursor, the pressed key puts to in its place. */
public final class Replacement {
	public final String from, to;

	public Replacement(String from, String to) {
		this.from = from;
		this.to = to;
	}
}
