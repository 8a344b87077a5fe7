/*
 * Base fragment with hooks. lazyLoad and onVisibleToUser run whenever the pager marks the fragment
 * visible. keepAlive chooses whether the instance survives a configuration change.
 */
package com.ixnevo.flow.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.common.event.EventBus;

/**
 * Every BaseFragment is registered with {@link EventBus} from onCreate to onDestroy: each posted
 * event reaches {@link #onEvent}, and also {@link #onBusEvent} when {@link #useEventBus()} is true.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Starts true, so a fragment that no pager ever marks counts as visible.
     */
    protected boolean userVisible = true;

    private final EventBus.Receiver receiver = new EventBus.Receiver() {
        @Override
        public void receive(BusEvent event) {
            onEvent(event);
            if (useEventBus()) {
                onBusEvent(event);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keepAlive is read only here. A retained fragment skips onDestroy and onCreate across a
        // configuration change, so it stays registered on the bus through it.
        setRetainInstance(keepAlive());
        EventBus.getInstance().register(receiver);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(receiver);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Both hooks run on every switch to visible, not just the first; a subclass that should
        // load once must track that itself.
        if (isVisibleToUser) {
            onVisibleToUser();
            lazyLoad();
        }
    }

    protected void onVisibleToUser() {
    }

    protected void lazyLoad() {
    }

    protected boolean keepAlive() {
        return false;
    }

    protected boolean useEventBus() {
        return false;
    }

    protected void onEvent(BusEvent event) {
    }

    protected void onBusEvent(BusEvent event) {
    }
}
