// Stand-in for the swipe-back library that the registry does not serve: its activity helper.
package com.ixnevo.flow.imid.swipebacklayout.lib;

import android.app.Activity;

public final class SwipeBackUtils {

    private SwipeBackUtils() {
    }

    /** Finishes the activity without a window animation. */
    public static void finishActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
