/*
 * Checked exception carrying a string resource id for the message to show.
 */
package app.calc;

// * * * * * *     Exceptions
//{{
public final class MessageException extends Exception {

	public MessageException(int msgId) {
		messageResId = msgId;
	}

	public final int messageResId;
}
//}}
