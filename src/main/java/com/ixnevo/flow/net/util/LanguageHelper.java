/*
 * Keeps the feed language code in static state, "en" until setLanguage picks one from the table by
 * index.
 */
package com.ixnevo.flow.net.util;

/**
 * The language of the feed, sent as the "lang" parameter.
 */
public class LanguageHelper {
    /** By the host app's language index: 0 English, 1 Hindi, 2 Marathi, 3 Tamil. */
    private static final String[] CODES = {"en", "hi", "mr", "ta"};
    private static String language = "en";

    public static void setLanguage(int index) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException and leaves the language
        // unchanged.
        language = CODES[index];
    }

    public static String getLanguage() {
        return language;
    }
}
