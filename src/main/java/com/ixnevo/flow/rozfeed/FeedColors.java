/*
 * Static settings that the feed screens read; values are ARGB ints and stay changed for the whole
 * process once set, so tests restore them afterwards.
 */
package com.ixnevo.flow.rozfeed;

/**
 * Colours and animations of the feed's screens, set through RozFeedSdk. Each colour default
 * equals the colour resource it is compared with.
 */
public class FeedColors {

    /** PgcActivity's enter and exit animations; -1 means none. */
    public static int enterAnim = -1;
    public static int exitAnim = -1;

    /** Tab indicator and selected tab text. */
    public static int themeColor = 0xFFE53935;

    /** The tip above the list. */
    public static int notifyTextColor = 0xFFFFFFFF;
    public static int notifyBackgroundColor = 0xFF1E88E5;

    public static int refreshColor = 0xFFE53935;

    /** The last-read row; equal to R.color.last_read_solid and R.color.red. */
    public static int lastReadSolidColor = 0xFFFFF3E0;
    /**
     * Shares its default red with themeColor and refreshColor.
     */
    public static int accentColor = 0xFFE53935;
}
