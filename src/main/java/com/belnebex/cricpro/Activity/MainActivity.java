/*
 * Starts the app: it adds a settings item to the toolbar that opens InfoActivity. It sets up
 * RozFeed with the app's id, key and saved language. On a fresh start it puts the feed fragment
 * into the feed container.
 */
package com.belnebex.cricpro.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.belnebex.cricpro.R;
import com.belnebex.cricpro.Utils.SharedPref;
import com.ixnevo.flow.RozFeed;

/**
 * Launcher: a toolbar with a settings entry and a container holding the feed.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The item is added in code, not from a menu resource, so it has no id; the listener is
        // the only hook, and returning true marks the tap as handled.
        toolbar.getMenu().add(R.string.setting).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
                return true;
            }
        });

        // Runs on every create, before the language is set and before the fragment opens, so a
        // recreated activity also has a configured library.
        RozFeed.initialize(this, getString(R.string.rozfeed_app_id), getString(R.string.rozfeed_app_key));
        RozFeed.setLanguage(SharedPref.getLanguageCode(this));
        // Only on a fresh start: after a recreate, the fragment manager restores the fragments it
        // already held.
        if (savedInstanceState == null)
        {
            ViewGroup container = findViewById(R.id.feed_container);
            RozFeed.openFeedFragment(getSupportFragmentManager(), container);
        }
    }
}
