/*
 * Pauses and resumes the pending Glide requests tied to the given context.
 */
package com.ixnevo.flow.common.image;

import android.content.Context;

import com.bumptech.glide.Glide;

public class ImageLoadController {

    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
