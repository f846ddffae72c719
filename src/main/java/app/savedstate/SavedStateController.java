/*
 * Holds a restored Bundle that components read slice by slice, plus a registry of state providers
 * kept as a linked list of key/value entries in registration order. StartStopObserver flips the
 * started flag from lifecycle events.
 */
package app.savedstate;

import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.k_2;

import collection.LinkedEntry;
import collection.LinkedEntryMap;

public final class SavedStateController {
    public final LinkedEntryMap providers = new LinkedEntryMap();
    public Bundle restoredState;
    public k_2 pendingHandler;
    public boolean started = true;
    public boolean attached;
    public boolean componentCreated;

    public SavedStateController() {
    }

    /**
     * Requires componentCreated, otherwise it throws IllegalStateException. Example: with keys "a"
     * and "b" restored, consuming "a" returns its bundle and leaves "b". Consuming "b" then
     * empties the Bundle, so restoredState becomes null and every later call returns null. An
     * unknown key returns null.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        if (!this.componentCreated) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        }
        Bundle savedState = this.restoredState;
        Bundle consumed;
        if (savedState != null) {
            consumed = savedState.getBundle(key);
            if (savedState != null) {
                savedState.remove(key);
            }
            BaseBundle bundle = savedState;
            // Drop the restored state once every key has been consumed
            if (bundle.isEmpty()) {
                savedState = null;
            }
            this.restoredState = savedState;
        } else {
            consumed = null;
        }
        return consumed;
    }

    /**
     * Linear search by equals. A repeated key throws IllegalArgumentException and leaves the list
     * unchanged; a new key is appended at the end and size grows by one.
     */
    public final void registerSavedStateProvider(String key, StateProvider provider) {
        LinkedEntry existing;
        for (existing = this.providers.start; existing != null; existing = existing.next) {
            if (existing.key.equals(key)) {
                break;
            }
        }
        StateProvider oldProvider = null;
        if (existing != null) {
            oldProvider = (StateProvider) existing.value;
        } else {
            // Append a new entry at the tail of the list
            LinkedEntry newEntry = new LinkedEntry(key, provider);
            this.providers.size++;
            LinkedEntry last = this.providers.end;
            // An empty list makes the new entry both start and end.
            if (last == null) {
                this.providers.start = newEntry;
                this.providers.end = newEntry;
            } else {
                last.next = newEntry;
                newEntry.previous = last;
                this.providers.end = newEntry;
            }
        }
        if (oldProvider != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
