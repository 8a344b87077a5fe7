/*
 * Inflates the about-us layout and nothing more; any toolbar or text on screen comes from that
 * layout, not from code here.
 */
package com.belnebex.cricpro.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belnebex.cricpro.R;

/**
 * Shows the about text under a toolbar.
 */
public class AboutUsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
