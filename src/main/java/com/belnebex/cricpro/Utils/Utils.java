/*
 * Switches the app's resource locale at run time to a given language code.
 */
package com.belnebex.cricpro.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Utils
{
    /**
     * Applies the locale of the given language code (e.g. "hi") to the context's resources.
     */
    public static void updateResources(Context context, String languageCode)
    {
        Locale locale = new Locale(languageCode);
        // Also changes the JVM-wide default locale, so formatting that relies on Locale.getDefault
        // follows the same language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Strings read afterwards through this Resources object come in the new language; text
        // already shown in views keeps the old one.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
