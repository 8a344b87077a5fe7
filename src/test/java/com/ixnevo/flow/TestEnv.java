/*
 * Gives each test its own feed and stats servers and resets the feed library's static state.
 * AppConfig points at the new servers with no app id or key, the language is English,
 * ApiProvider's cached client is dropped, and EventBus has no receivers. Tests call initialize
 * when they need a logged-in library, waitUntil to let main-thread work run while polling,
 * requests to read what the feed server received, and stop in their teardown.
 */
package com.ixnevo.flow;

import android.content.Context;
import android.os.Looper;

import com.belnebex.cricpro.R;
import com.ixnevo.flow.common.event.EventBus;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.client.ApiProvider;
import com.ixnevo.flow.net.util.LanguageHelper;
import com.ixnevo.flow.stub.FeedServer;
import com.ixnevo.flow.stub.StatsServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers for one test, with the feed library's static state as on a fresh start.
 */
public class TestEnv {
    /**
     * Held in a static field because java.util.logging keeps loggers only weakly; a dropped logger
     * would lose its WARNING level and MockWebServer would log every request.
     */
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    public final Context app = RuntimeEnvironment.getApplication();
    public final FeedServer feed;
    public final StatsServer stats;

    public TestEnv() throws Exception {
        QUIET.setLevel(Level.WARNING);
        // The feed server gets the app's id and key so it can check request signatures against
        // them.
        feed = new FeedServer(app.getString(R.string.rozfeed_app_id), app.getString(R.string.rozfeed_app_key));
        stats = new StatsServer();
        AppConfig.apiBaseUrl = feed.url();
        AppConfig.staticBaseUrl = stats.url();
        // Cleared so that only RozFeed.initialize fills them; tests that skip it see an
        // uninitialized library.
        AppConfig.appId = null;
        AppConfig.appKey = null;
        LanguageHelper.setLanguage(0);
        // The private client is nulled by reflection, so the next request builds a new client
        // instead of reusing one aimed at an earlier test's server.
        Field client = ApiProvider.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // Receivers registered by earlier tests' screens would otherwise still get this test's
        // events.
        Field receivers = EventBus.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        ((List<?>) receivers.get(EventBus.getInstance())).clear();
    }

    /** RozFeed.initialize with the app's keys; waits for its init report (which logs in first). */
    public void initialize() throws Exception {
        // Counts events first, so a second initialize also waits for its own report.
        int reported = stats.events.size();
        RozFeed.initialize(app, app.getString(R.string.rozfeed_app_id), app.getString(R.string.rozfeed_app_key));
        waitUntil(() -> stats.events.size() > reported);
        // Drains the requests made during initialize, so a later requests call returns only what
        // the test itself caused.
        requests();
    }

    public void stop() throws Exception {
        feed.server.shutdown();
        stats.server.shutdown();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of idling plus a 50 ms sleep give the 10 s limit; the sleep gives background
        // threads time to finish network work.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The paths and queries that the feed server has received since the last call. */
    public List<String> requests() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        // A zero timeout makes takeRequest return null once the queue is empty; each request is
        // removed as it is read, so the next call starts after it.
        for (RecordedRequest r; (r = feed.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            paths.add(r.getPath());
        }
        return paths;
    }
}
