/*
 * A process-wide event bus. One shared instance keeps a list of receivers. post hands each event
 * to every receiver that is registered when the posted task runs on the main thread.
 */
package com.ixnevo.flow.common.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted events to the registered activities and fragments on the main thread.
 */
public class EventBus {

    /** Something that takes posted events. */
    public interface Receiver {
        void receive(BusEvent event);
    }

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Not synchronized; the callers shown are lifecycle methods on the main thread. A receiver
     * registered twice gets each event twice, and unregister removes one occurrence.
     */
    private final List<Receiver> receivers = new ArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Receiver receiver) {
        receivers.add(receiver);
    }

    public void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void post(final BusEvent event) {
        // Delivery is always deferred, even when post is called on the main thread, so no receiver
        // runs inside the post call itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A snapshot, so a receiver may register, unregister or post while events go out.
                for (Receiver receiver : new ArrayList<>(receivers)) {
                    receiver.receive(event);
                }
            }
        });
    }
}
