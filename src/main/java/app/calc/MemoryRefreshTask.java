/*
 * Does nothing when no memory view exists yet.
 */
package app.calc;

/** Refreshes the memory field and the info panel. */
public final class MemoryRefreshTask implements Runnable {
	@Override
	public void run() {
		if (AppGlobals.memoryView != null)
			AppGlobals.memoryView.refresh();
	}
}
