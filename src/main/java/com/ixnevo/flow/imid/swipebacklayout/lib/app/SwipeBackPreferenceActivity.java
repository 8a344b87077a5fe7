/*
 * Gives a PreferenceActivity swipe-to-go-back. The helper is created and initialised in onCreate
 * and attached in onPostCreate, which runs after onCreate has finished. findViewById falls back to
 * the swipe layout for ids missing from the activity's own views.
 */
package com.ixnevo.flow.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
  private SwipeBackHelper swipeBackHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    swipeBackHelper = new SwipeBackHelper(this);
    swipeBackHelper.initSwipeBack();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    swipeBackHelper.attachSwipeBack();
  }

  @Override
  public View findViewById(int id) {
    View view = super.findViewById(id);
    // swipeBackHelper is still null if findViewById is called before onCreate assigns it; the
    // plain lookup result is returned then.
    if (view == null && swipeBackHelper != null) {
      return swipeBackHelper.findSwipeViewById(id);
    }
    return view;
  }
}
