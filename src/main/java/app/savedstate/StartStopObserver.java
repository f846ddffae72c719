/*
 * Feeds lifecycle events into the started flag of the single controller it was built with.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

// Observer that listens to ON_START and ON_STOP events and tracks whether the controller is started.
public final class StartStopObserver implements LifecycleEventObserver {
    public final SavedStateController controller;

    public StartStopObserver(SavedStateController controller) {
        this.controller = controller;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        SavedStateController savedStateController = this.controller;
        // Every other event leaves the flag as it is. Since the controller starts with started
        // true, the flag stays true until the first ON_STOP.
        if (event == Lifecycle.Event.ON_START) {
            savedStateController.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            savedStateController.started = false;
        }
    }
}
