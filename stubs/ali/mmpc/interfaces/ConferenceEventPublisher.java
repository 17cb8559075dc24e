/* Stand-in for the conferencing SDK's event publisher (stubs/): listeners hear each event published until stop(). */
package ali.mmpc.interfaces;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceEventPublisher {
    public interface Listener {
        void onConferenceEvent(Object event);
    }

    private static final ConferenceEventPublisher sInstance = new ConferenceEventPublisher();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    public static ConferenceEventPublisher getInstance() {
        return sInstance;
    }

    public void addListener(Listener l) {
        mListeners.add(l);
    }

    public void removeListener(Listener l) {
        mListeners.remove(l);
    }

    public void publishEvent(Object event) {
        for (Listener l : mListeners) {
            l.onConferenceEvent(event);
        }
    }

    /** Drops every listener. */
    public static void stop() {
        sInstance.mListeners.clear();
    }
}
