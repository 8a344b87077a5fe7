/*
 * Static fields read across the library to identify the host app and build request URLs. Nothing
 * here sets appId, appKey, APP_ID or APP_VERSION, so they stay null until assigned.
 */
package com.ixnevo.flow.net;

/**
 * Static configuration of the feed library, filled by RozFeedSdk.init.
 */
public class AppConfig {
    /** The host app's feed id and key, as given to RozFeed.initialize. */
    public static String appId;
    public static String appKey;
    /** The host app's package name and version name, sent with every request. */
    public static String APP_ID;
    public static String APP_VERSION;
    /** Base URLs of the feed server and of the stats server; a run may point them elsewhere. */
    public static String apiBaseUrl = "https://api.sample-host.example/";
    /**
     * Both base URLs end in a slash, as Retrofit requires of a base URL.
     */
    public static String staticBaseUrl = "http://static.sample-host.example/";
}
