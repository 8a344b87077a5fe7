/*
 * Stores the language choice in two separate private preference files: an integer index under
 * "language" and a language code under "languageLocalization". The setters save with commit, which
 * writes synchronously before returning. The getters fall back to 0 and "en" when nothing is
 * saved, and these agree because InfoActivity pairs index 0 with "en".
 */
package com.belnebex.cricpro.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref
{
    public static void setLanguageCode(Context context, int languageIndex)
    {
        SharedPreferences app_prefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = app_prefs.edit();
        mEditor.putInt("language", languageIndex);
        mEditor.commit();
    }

    public static int getLanguageCode(Context context)
    {
        SharedPreferences mPrefs = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        return mPrefs.getInt("language", 0);
    }

    public static void setLanguageLocalizationCode(Context context, String languageCode)
    {
        SharedPreferences app_prefs = context.getSharedPreferences("languageLocalization", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = app_prefs.edit();
        mEditor.putString("languageLocalization", languageCode);
        mEditor.commit();
    }

    public static String getLanguageLocalizationCode(Context context)
    {
        SharedPreferences mPrefs = context.getSharedPreferences("languageLocalization", Context.MODE_PRIVATE);
        return mPrefs.getString("languageLocalization", "en");
    }
}
