/*
 * Sets up a swipe-to-go-back container for one activity. initSwipeBack makes the window
 * transparent, inflates the swipe layout and registers a listener that finishes the activity once
 * a swipe completes. attachSwipeBack then installs that layout into the activity, so it must run
 * after initSwipeBack, which creates the layout it uses. findSwipeViewById returns null until
 * initSwipeBack has run.
 */
package com.ixnevo.flow.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnevo.flow.R;
import com.ixnevo.flow.imid.swipebacklayout.lib.SwipeBackLayout;
import com.ixnevo.flow.imid.swipebacklayout.lib.SwipeBackUtils;

public class SwipeBackHelper {
  private Activity activity;

  private SwipeBackLayout swipeBackLayout;

  public SwipeBackHelper(Activity activity) {
    this.activity = activity;
  }

  public void initSwipeBack() {
    // A transparent window lets the window behind show through while swiping.
    activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // 隐藏窗口背景和窗口预览背景
    activity.getWindow().getDecorView().setBackgroundDrawable(null);

    // The layout is inflated with no parent; attachSwipeBack places it into the activity later.
    swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity)
        .inflate(R.layout.swipeback_layout, null);
    swipeBackLayout.addListener(new SwipeBackLayout.SwipeListener() {
      // Holds the last percent reported by onScrolled, which onScrollStateChange reads when the
      // scroll comes to rest.
      private float scrollPercent;

      @Override
      public void onScrollStateChange(int state) {
        // The activity finishes once the content has settled fully off screen; a swipe released
        // early slides back and leaves it open.
        if (state == SwipeBackLayout.STATE_IDLE && scrollPercent >= 1) {
          SwipeBackUtils.finishActivity(activity);
        }
      }

      @Override
      public void onEdgeTouch() {

      }

      @Override
      public void onScrolled(int edgeFlag, float percent) {
        scrollPercent = percent;
      }
    });
  }

  public void attachSwipeBack() {
    // swipeBackLayout is only assigned in initSwipeBack, so calling this first throws
    // NullPointerException.
    swipeBackLayout.attachToActivity(activity);
  }

  public View findSwipeViewById(int id) {
    if (swipeBackLayout != null) {
      return swipeBackLayout.findViewById(id);
    }
    return null;
  }

  /**
   * Returns null before initSwipeBack has been called.
   */
  public SwipeBackLayout getSwipeBackLayout() {
    return swipeBackLayout;
  }
}
