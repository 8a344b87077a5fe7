// Stand-in for the tab strip library that the registry does not serve: the tab tap callback.
package com.ixnevo.flow.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** Another tab was tapped and its page selected. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
