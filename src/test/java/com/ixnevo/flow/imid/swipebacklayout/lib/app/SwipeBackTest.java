/*
 * Checks that the swipe-back screen closes only after a drag that starts at the left edge and
 * travels far enough, using a bare SwipeBackPreferenceActivity subclass. The test finds the
 * SwipeBackLayout by walking up from the list view and sends it synthetic touch sequences.
 */
package com.ixnevo.flow.imid.swipebacklayout.lib.app;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixnevo.flow.imid.swipebacklayout.lib.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {
    public static class Settings extends SwipeBackPreferenceActivity {
    }

    @Test
    public void dragFromLeftEdgeClosesScreenDragElsewhereDoesNot() {
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View swipe = activity.getListView();
        // Climbs parents from the list until it reaches the wrapping SwipeBackLayout.
        while (!(swipe instanceof SwipeBackLayout)) {
            swipe = (View) swipe.getParent();
        }
        // Starting at x 100 is away from the edge, so even a 200-pixel drag leaves the screen
        // open.
        drag(swipe, 100, 40);
        assertFalse(activity.isFinishing());
        // released before a third of the width: the screen slides back and stays
        drag(swipe, 5, 10);
        assertFalse(activity.isFinishing());
        // From x 5 the drag moves 5 × 40 = 200 pixels to x 205, and the release closes the screen.
        drag(swipe, 5, 40);
        assertTrue(activity.isFinishing());
    }

    private static void drag(View view, float fromX, float step) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, fromX + i * step, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, fromX + 5 * step, 200, 0));
        // One second of idling lets the slide-back or close animation end before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
