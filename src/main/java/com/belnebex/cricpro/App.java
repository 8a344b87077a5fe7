/*
 * Application class that, whenever the device configuration changes, passes the saved localization
 * code from SharedPref to Utils.updateResources after the default handling.
 */
package com.belnebex.cricpro;

import android.app.Application;
import android.content.res.Configuration;

import com.belnebex.cricpro.Utils.SharedPref;
import com.belnebex.cricpro.Utils.Utils;

public class App extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Utils.updateResources(this, SharedPref.getLanguageLocalizationCode(this));
    }
}
