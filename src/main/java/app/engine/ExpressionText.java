/*
 * Holds an expression text and two shared patterns for counting its numbers and functions.
 */
package app.engine;

import java.util.regex.Pattern;

/** An expression and the patterns that count its numbers and functions for its statistics. */
public final class ExpressionText {
	/**
	 * A number starts with a digit and may then hold dots and commas, so "1,234.5" counts once.
	 */
	public static final Pattern numberPattern = Pattern.compile("[0-9][0-9.,]*");
	/**
	 * Any run of lowercase letters counts as one function name.
	 */
	public static final Pattern functionPattern = Pattern.compile("[a-z]+");
	public String expression;
}
