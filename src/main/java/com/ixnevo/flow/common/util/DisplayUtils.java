/*
 * Converts dp to pixels by screen density, rounded: 10 dp at density 1.5 gives 15 px.
 */
package com.ixnevo.flow.common.util;

import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
