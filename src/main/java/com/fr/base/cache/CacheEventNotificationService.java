package com.fr.base.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a cache's events to its registered listeners.
 */
public class CacheEventNotificationService {
    private List listeners = new ArrayList();

    public synchronized void registerListener(CacheEventAdapter listener) {
        // Null and already registered listeners are ignored, so each listener is told once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void notifyElementExpired(FRCache cache, Unity unity) {
        for (int i = 0; i < listeners.size(); i++) {
            ((CacheEventAdapter) listeners.get(i)).notifyElementExpired(cache, unity);
        }
    }

    synchronized void notifyElementRemoved(FRCache cache, Unity unity) {
        // A listener that throws ends the loop, and the listeners after it are not told.
        for (int i = 0; i < listeners.size(); i++) {
            ((CacheEventAdapter) listeners.get(i)).notifyElementRemoved(cache, unity);
        }
    }

    synchronized void dispose() {
        for (int i = 0; i < listeners.size(); i++) {
            ((CacheEventAdapter) listeners.get(i)).dispose();
        }
        // Listeners are dropped after dispose; they must register again if the service is reused.
        listeners.clear();
    }
}
