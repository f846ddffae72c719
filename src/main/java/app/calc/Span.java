/*
 * Mutable start and end pair, with no check on their order.
 */
package app.calc;

public final class Span {
	public int start, end;
}
