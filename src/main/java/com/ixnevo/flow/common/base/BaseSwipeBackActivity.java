/*
 * Adds swipe-back on top of BaseActivity in two steps: the helper is built and initialized in
 * onCreate, then attached in onPostCreate, once the subclass has set its content view.
 */
package com.ixnevo.flow.common.base;

import android.os.Bundle;

import com.ixnevo.flow.imid.swipebacklayout.lib.app.SwipeBackHelper;

/**
 * An activity that closes on a swipe from the left edge when {@link #usesSwipeBack()} is true.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {

    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesSwipeBack()) {
            swipeBackHelper = new SwipeBackHelper(this);
            swipeBackHelper.initSwipeBack();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when usesSwipeBack returned false, so activities without swipe-back skip the
        // attach.
        if (swipeBackHelper != null) {
            swipeBackHelper.attachSwipeBack();
        }
    }
}
