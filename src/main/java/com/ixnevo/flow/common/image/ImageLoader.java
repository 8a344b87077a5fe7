/*
 * A thin Glide wrapper: the factories pick the fragment-bound or activity-bound request manager,
 * and each load method starts one request into a view.
 */
package com.ixnevo.flow.common.image;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads images into views with Glide, tied to the life of a fragment or an activity.
 */
public class ImageLoader {

    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Requests made through this loader stop and clear with the fragment, which must be attached
     * when this is called.
     */
    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment));
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(Glide.with(activity));
    }

    public void load(String url, ImageView view) {
        requestManager.load(url).into(view);
    }

    /** Plays a GIF from a raw resource. */
    public void load(int rawRes, ImageView view) {
        // The raw resource must hold GIF data for asGif to decode it.
        requestManager.load(rawRes).asGif().into(view);
    }

    public void loadWithPlaceholder(String url, ImageView view, int colorRes) {
        // colorRes is passed to placeholder as a resource id and shown until the image arrives.
        requestManager.load(url).placeholder(colorRes).into(view);
    }
}
