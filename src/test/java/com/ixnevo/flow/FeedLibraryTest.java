/*
 * Exercises the RozFeed entry points from an empty AppCompatActivity whose only view is a
 * FrameLayout container, with TestEnv's servers behind it. Each test checks one route: what
 * initialize stores and reports, and what open calls do before initialize. Others cover how
 * openFeedActivity, openFeedFragment and getFeedFragment choose between a single-channel feed and
 * a tabbed page, and how language, colours and animations reach requests and screens. Started
 * screens are rebuilt from the host's next started intent, attached fragments are found through
 * the container id, and open reports are awaited on the stats server.
 */
package com.ixnevo.flow;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.PrefUtil;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.FeedColors;
import com.ixnevo.flow.rozfeed.view.FeedFragment;
import com.ixnevo.flow.rozfeed.view.PgcActivity;
import com.ixnevo.flow.rozfeed.view.PgcFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedLibraryTest {
    private TestEnv env;
    private AppCompatActivity host;
    private FrameLayout container;
    /**
     * Three channels, so a tab count of 3 and the second label "League" can be checked.
     */
    private final List<FeedChannelTab> tabs = Arrays.asList(new FeedChannelTab("1", "Top"),
            new FeedChannelTab("2", "League"), new FeedChannelTab("3", "Highlights"));

    @Before
    public void setUp() throws Exception {
        env = new TestEnv();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(host);
        // A generated unique id lets fragment transactions target the container, and lets
        // findFragmentById find what was put there.
        container.setId(View.generateViewId());
        host.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private Fragment attached() {
        FragmentManager manager = host.getSupportFragmentManager();
        // Flushes commits that have not run yet, so a fragment the library just added can be
        // found.
        manager.executePendingTransactions();
        return manager.findFragmentById(container.getId());
    }

    private PgcActivity opened() {
        // The PgcActivity is built from the exact intent the library started, so its extras decide
        // what it shows.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PgcActivity.class, intent).setup().get();
    }

    @Test
    public void initializeStoresKeysMakesDeviceIdOnceAndReportsInit() throws Exception {
        env.initialize();
        // The app id and key are stored under "app" and "value"; NetRulesTest changes "value" to
        // make signing fail.
        assertEquals("cricpro", PrefUtil.getString(env.app, "app", ""));
        assertEquals("cricpro-feed-secret", PrefUtil.getString(env.app, "value", ""));
        String deviceId = DeviceUtils.getDeviceId(env.app);
        assertFalse(deviceId.isEmpty());
        // A second initialize must keep the first device id rather than make a new one.
        env.initialize();
        assertEquals(deviceId, DeviceUtils.getDeviceId(env.app));
        // Each initialize sends one init report, hence two events.
        TestEnv.waitUntil(() -> env.stats.events.size() == 2);
        assertEquals("init/null/0", env.stats.events.get(0));
    }

    @Test
    public void beforeInitializeOpenCallsOnlyWarn() {
        // Without initialize nothing starts, nothing is attached, and getFeedFragment returns a
        // bare Fragment, so the calls have no effect.
        RozFeed.openFeedActivity(host, tabs);
        assertNull(shadowOf(host).getNextStartedActivity());
        RozFeed.openFeedFragment(host.getSupportFragmentManager(), container);
        assertNull(attached());
        assertEquals(Fragment.class, RozFeed.getFeedFragment().getClass());
    }

    @Test
    public void openFeedActivityShowsOneChannelOrTabs() throws Exception {
        env.initialize();
        // With no channel given, the feed opens on channel "1".
        RozFeed.openFeedActivity(host);
        Fragment shown = opened().getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals("1", shown.getArguments().getString("cid"));
        RozFeed.openFeedActivity(host, new FeedChannelTab("2", "League"));
        shown = opened().getSupportFragmentManager().findFragmentById(R.id.main_container);
        // A single tab opens a FeedFragment for that channel instead of the tabbed page.
        assertEquals("2", ((FeedFragment) shown).getArguments().getString("cid"));

        RozFeed.openFeedActivity(host, tabs);
        PgcFragment pages = (PgcFragment) opened().getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The tabs are TextViews in a LinearLayout that is the first child of the tabLayout frame.
        LinearLayout tabRow = (LinearLayout) ((FrameLayout) pages.getView().findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals(3, tabRow.getChildCount());
        assertEquals("League", ((TextView) tabRow.getChildAt(1)).getText().toString());
        // The stats server records this open as "open/a/3"; openFeedFragment records "open/f/3"
        // for the same three tabs.
        TestEnv.waitUntil(() -> env.stats.events.contains("open/a/3"));
    }

    @Test
    public void openFeedFragmentPutsTheFeedIntoTheHostContainer() throws Exception {
        env.initialize();
        RozFeed.openFeedFragment(host.getSupportFragmentManager(), container);
        assertEquals("1", attached().getArguments().getString("cid"));
        // commitNow removes the previous feed at once, so attached() finds only the next one.
        host.getSupportFragmentManager().beginTransaction().remove(attached()).commitNow();
        // The single-argument FeedChannelTab still yields a feed for channel "3".
        RozFeed.openFeedFragment(host.getSupportFragmentManager(), container, new FeedChannelTab("3"));
        assertEquals("3", ((FeedFragment) attached()).getArguments().getString("cid"));
        host.getSupportFragmentManager().beginTransaction().remove(attached()).commitNow();
        RozFeed.openFeedFragment(host.getSupportFragmentManager(), container, tabs);
        assertTrue(attached() instanceof PgcFragment);
        TestEnv.waitUntil(() -> env.stats.events.contains("open/f/3"));
    }

    @Test
    public void getFeedFragmentGivesAFeedTheHostAddsAndLanguageReachesRequests() throws Exception {
        env.initialize();
        assertEquals("1", ((FeedFragment) RozFeed.getFeedFragment()).getArguments().getString("cid"));
        // Index 3 maps to "ta" in LanguageHelper, so later feed requests must carry lang=ta.
        RozFeed.setLanguage(3);
        Fragment feed = RozFeed.getFeedFragment(new FeedChannelTab("2"));
        // The fragment requests data only once the host adds it; the wait looks for its
        // auto-refresh request for channel 2.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), feed).commitNow();
        TestEnv.waitUntil(() -> env.requests().stream().anyMatch(p -> p.startsWith("/content/autorefresh?cid=2") && p.contains("lang=ta")));
    }

    @Test
    public void animIndicatorAndNoticeColorsReachTheScreens() throws Exception {
        env.initialize();
        // All three settings are made before opening, because the screens read FeedColors when
        // they are built.
        RozFeed.setActivityAnim(android.R.anim.fade_in, android.R.anim.fade_out);
        RozFeed.setIndicatorColor(Color.GREEN);
        RozFeed.setNoticeColor(Color.YELLOW, Color.BLUE);
        try {
            RozFeed.openFeedActivity(host, tabs);
            PgcActivity activity = opened();
            assertEquals(android.R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            PgcFragment pages = (PgcFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
            LinearLayout tabRow = (LinearLayout) ((FrameLayout) pages.getView().findViewById(R.id.tabLayout)).getChildAt(0);
            // The first tab is the selected one, so its text shows the indicator colour.
            assertEquals(Color.GREEN, ((TextView) tabRow.getChildAt(0)).getCurrentTextColor());
            TextView tip = pages.getView().findViewById(R.id.tv_notify);
            assertEquals(Color.YELLOW, tip.getCurrentTextColor());
            assertEquals(Color.BLUE, ((ColorDrawable) tip.getBackground()).getColor());
            // Finishing must apply the exit animation, which is checked through the pending
            // transition.
            activity.finish();
            assertEquals(android.R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        } finally {
            // FeedColors is static, so these exact defaults are restored even on failure;
            // otherwise later tests in the same process would see green tabs and yellow tips.
            FeedColors.enterAnim = -1;
            FeedColors.exitAnim = -1;
            FeedColors.themeColor = 0xFFE53935;
            FeedColors.notifyTextColor = 0xFFFFFFFF;
            FeedColors.notifyBackgroundColor = 0xFF1E88E5;
        }
    }
}
