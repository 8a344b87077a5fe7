// Stand-in for the phone: starts the app as its launcher would, in Robolectric, against the
// stand-in feed and stats servers of stubs/, and prints what the screen shows.
// Run it with: mvn -q test -Dtest=AppLauncher
package com.belnebex.cricpro;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belnebex.cricpro.Activity.MainActivity;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.stub.FeedServer;
import com.ixnevo.flow.stub.StatsServer;

import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    @Test
    public void start() throws Exception {
        QUIET.setLevel(Level.WARNING);
        Context app = RuntimeEnvironment.getApplication();
        FeedServer feed = new FeedServer(app.getString(R.string.rozfeed_app_id), app.getString(R.string.rozfeed_app_key));
        StatsServer stats = new StatsServer();
        AppConfig.apiBaseUrl = feed.url();
        AppConfig.staticBaseUrl = stats.url();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView list = activity.findViewById(com.ixnevo.flow.R.id.rv_news);
        // A phone's main looper runs by itself, but under Robolectric queued main-thread work runs
        // only when idle() is called, so this idles and polls up to 300 times, about 15 seconds,
        // until the list has rows.
        for (int i = 0; i < 300 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            list = activity.findViewById(com.ixnevo.flow.R.id.rv_news);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== " + toolbar.getTitle() + " ==");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.ixnevo.flow.R.id.tv_title);
            if (title != null && title.getVisibility() == View.VISIBLE) {
                System.out.println(" - " + title.getText());
            }
        }
        feed.server.shutdown();
        stats.server.shutdown();
    }
}
