/*
 * Base for the library's activities. Each one is registered on the shared EventBus from onCreate
 * to onDestroy and passes every event to onEvent. Subclasses also say whether they use swipe-back,
 * and they can add fragments tagged with their class name.
 */
package com.ixnevo.flow.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.common.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    /**
     * A single final instance, so the object registered in onCreate is exactly the one removed in
     * onDestroy.
     */
    private final EventBus.Receiver receiver = new EventBus.Receiver() {
        @Override
        public void receive(BusEvent event) {
            onEvent(event);
        }
    };

    /**
     * Read by BaseSwipeBackActivity during onCreate to decide whether to set up swipe-back.
     */
    protected abstract boolean usesSwipeBack();

    /** Receives every event posted to {@link EventBus} while the activity exists. */
    protected abstract void onEvent(BusEvent event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        EventBus.getInstance().register(receiver);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(receiver);
        super.onDestroy();
    }

    /**
     * The tag is the fragment's simple class name, so two fragments of one class share a tag;
     * commitAllowingStateLoss lets the add run even after state is saved, though it may then be
     * lost on restore.
     */
    protected void addFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
