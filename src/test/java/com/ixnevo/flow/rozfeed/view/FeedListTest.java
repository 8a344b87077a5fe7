/*
 * Runs the feed screen end to end under Robolectric against the TestEnv mock server. PgcActivity
 * is started through RozFeed.openFeedActivity and its FeedFragment fills a RecyclerView; the tests
 * then check row layouts and fields, pull-down and load-more merging, article taps, dislikes, the
 * error view and tab loading. open() catches the intent the launcher fired and builds the activity
 * from it, loaded() waits for the first rows, row() forces a layout so that view holders exist,
 * and count() tallies the request paths the server has received. Results that arrive
 * asynchronously are polled with TestEnv.waitUntil.
 */
package com.ixnevo.flow.rozfeed.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevo.flow.R;
import com.ixnevo.flow.RozFeed;
import com.ixnevo.flow.TestEnv;
import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.common.event.EventBus;
import com.ixnevo.flow.rozfeed.FeedChannelTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    private TestEnv env;
    /**
     * A plain activity used only to launch the feed screen; its shadow records the intent it
     * starts.
     */
    private AppCompatActivity host;
    /**
     * Paths gathered by count() across calls: each call adds the new batch from env.requests() and
     * counts over the whole list, which works because that call returns only requests not handed
     * out before.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        env = new TestEnv();
        env.initialize();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private PgcActivity open(FeedChannelTab... tabs) {
        RozFeed.openFeedActivity(host, Arrays.asList(tabs));
        // Robolectric does not start the activity by itself, so the intent is taken from the
        // host's shadow and built into a PgcActivity here.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PgcActivity.class, intent).setup().get();
    }

    private FeedFragment loaded(FeedChannelTab tab) throws Exception {
        FeedFragment feed = (FeedFragment) open(tab).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Waits until the first rows have been laid out, so the list has content before the tests
        // read it.
        TestEnv.waitUntil(() -> feed.recyclerView.getChildCount() > 0);
        Thread.sleep(250);
        return feed;
    }

    private int count(String prefix) throws Exception {
        requests.addAll(env.requests());
        // Matches by prefix on the full path including its query, so "/content/autorefresh?cid=1"
        // counts only channel 1's first loads, where cid is the first parameter.
        return (int) requests.stream().filter(p -> p.startsWith(prefix)).count();
    }

    private View row(FeedFragment feed, int position) {
        // measure(0, 0) passes unspecified specs, and the 480 by 4000 layout is tall enough that
        // several rows get bound; a position that is not laid out gives a null holder and the call
        // fails.
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 480, 4000);
        return feed.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The colour in the middle of the view as drawn once its fade-in has ended. */
    private static int shown(View view) {
        // The view is drawn once, then the main looper is idled for one second of simulated time
        // so a fade-in can finish, and then it is drawn again; the centre pixel of the second
        // drawing is returned.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsRowsByCoverCountWithTheirFieldsAndANewArticlesTip() throws Exception {
        FeedFragment feed = loaded(new FeedChannelTab("1"));
        View first = row(feed, 0);
        // Row 0 uses the five-cover layout and row 1 the one-cover layout, as the cover-count rule
        // in FeedRulesTest gives; only the first row shows an avatar.
        assertEquals(R.layout.rozfeed_pgc_item_type5, feed.recyclerView.getAdapter().getItemViewType(0));
        assertEquals("Five catches that changed the final", text(first, R.id.tv_title));
        assertEquals("Highlights", text(first, R.id.tv_author));
        assertEquals("1 h ago", text(first, R.id.tv_time));
        assertEquals("120", text(first, R.id.tv_item_comment_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_avatar).getVisibility());
        View second = row(feed, 1);
        assertEquals(View.GONE, second.findViewById(R.id.iv_avatar).getVisibility());
        assertEquals(R.layout.rozfeed_pgc_item_type1, feed.recyclerView.getAdapter().getItemViewType(1));
        assertEquals(View.VISIBLE, feed.tipView.getVisibility());
        assertEquals("4 new articles", feed.tipView.getText().toString());
        // Waits until the server has received both image requests for the first row before any
        // pixels are checked.
        TestEnv.waitUntil(() -> count("/img/a105-1-216.jpg") > 0 && count("/img/a105-2-720.jpg") > 0);
        int placeholder = host.getResources().getColor(R.color.grey_e3);
        // Passes once the photo no longer shows the grey_e3 placeholder and the avatar is fully
        // opaque, that is, once its fade-in has ended.
        TestEnv.waitUntil(() -> shown(first.findViewById(R.id.iv_photo1)) != placeholder
                && Color.alpha(shown(first.findViewById(R.id.iv_avatar))) == 255);
    }

    @Test
    public void pullDownPutsNewArticlesOnTopAndTheLastReadRowRefreshes() throws Exception {
        FeedFragment feed = loaded(new FeedChannelTab("1"));
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // through that field starts a pull-down just as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.refreshLayout)).onRefresh();
        // Ten rows after the pull-down: four new articles, the last-read row at position 4, then
        // the five earlier rows, with the old first article now at position 5.
        TestEnv.waitUntil(() -> feed.recyclerView.getAdapter().getItemCount() == 10);
        assertEquals("India clinch the series with a last-over six", text(row(feed, 0), R.id.tv_title));
        assertEquals(R.layout.rozfeed_item_last_read, feed.recyclerView.getAdapter().getItemViewType(4));
        assertEquals("Five catches that changed the final", text(row(feed, 5), R.id.tv_title));
        Thread.sleep(250);
        // Tapping the last-read row asks for another pull-down, which is why a second
        // /content/pulldown request is expected.
        row(feed, 4).findViewById(R.id.last_read_item).performClick();
        TestEnv.waitUntil(() -> count("/content/pulldown") == 2);
    }

    @Test
    public void scrollingToTheEndLoadsOlderArticlesBelow() throws Exception {
        FeedFragment feed = loaded(new FeedChannelTab("1"));
        // Scrolling far past the end starts load-more, and the list grows to nine rows.
        feed.recyclerView.scrollBy(0, 3000);
        TestEnv.waitUntil(() -> feed.recyclerView.getAdapter().getItemCount() == 9);
        // past the last article: asked once more, then load-more can run again
        Thread.sleep(250);
        feed.recyclerView.scrollBy(0, 3000);
        TestEnv.waitUntil(() -> count("/content/pullup") == 3);
        Thread.sleep(250);
        TestEnv.waitUntil(() -> true);
        // A small scroll up and back down makes the list check its end again, which brings the
        // pull-up requests to five.
        feed.recyclerView.scrollBy(0, -100);
        feed.recyclerView.scrollBy(0, 100);
        TestEnv.waitUntil(() -> count("/content/pullup") == 5);
        assertEquals("Wicketkeeper ruled out with a finger injury", text(row(feed, 4), R.id.tv_title));
    }

    @Test
    public void tappingAnArticleOpensItWithParametersAndGreysTheTitle() throws Exception {
        FeedFragment feed = loaded(new FeedChannelTab("1"));
        View first = row(feed, 0);
        // Clicking lay_root opens WebActivity with an article URL made of the feed server URL,
        // a105's page, the common parameters starting with mos, and then uid, appkey, sid and
        // actfrom; afterwards the title turns grey.
        first.findViewById(R.id.lay_root).performClick();
        Intent web = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(env.feed.url() + "article/a105.html?mos=1&"));
        assertTrue(url, url.contains("&uid=u1&appkey=cricpro&sid=105&actfrom=2"));
        assertEquals(Color.GRAY, ((TextView) first.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void dislikeRemovesTheRowReportsItAndShowsTheTip() throws Exception {
        FeedFragment feed = loaded(new FeedChannelTab("1"));
        // The dislike icon opens a popup window; tapping not-interested there removes row 0 so the
        // former second row moves up, the tip shows the reducerelated text, and the server later
        // records the dislike for u1 and a105.
        row(feed, 0).findViewById(R.id.iv_dislike).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_not_interested).performClick();
        assertEquals("Women's league: the new season's fixtures", text(row(feed, 0), R.id.tv_title));
        assertEquals(feed.getString(R.string.reducerelated), feed.tipView.getText().toString());
        TestEnv.waitUntil(() -> env.feed.isDisliked("u1", "a105"));
    }

    @Test
    public void failedFirstLoadShowsTheErrorViewAndRetryLoads() throws Exception {
        // A one-element array lets the anonymous dispatcher flip the flag, so only the first
        // /content/ request gets a 500 and every later request goes to the feed as usual.
        final boolean[] failed = {false};
        env.feed.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!failed[0] && request.getPath().startsWith("/content/")) {
                    failed[0] = true;
                    return new MockResponse().setResponseCode(500);
                }
                return env.feed.dispatch(request);
            }
        });
        FeedFragment feed = (FeedFragment) open(new FeedChannelTab("1")).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The error view is looked up until it exists and is then checked for being visible; after
        // the retry tap, the same view must be hidden once rows arrive.
        TestEnv.waitUntil(() -> feed.getView().findViewById(R.id.network_error) != null);
        View error = feed.getView().findViewById(R.id.network_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        Thread.sleep(250);
        error.findViewById(R.id.refresh).performClick();
        TestEnv.waitUntil(() -> feed.recyclerView.getChildCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void tabsLoadWhenShownRefreshOnReselectAndOnceOnBottomRefresh() throws Exception {
        PgcActivity activity = open(new FeedChannelTab("1", "Top"), new FeedChannelTab("2", "League"));
        // Only the shown tab loads: channel 1 makes its first request at once, and channel 2 makes
        // none until its tab is selected.
        TestEnv.waitUntil(() -> count("/content/autorefresh?cid=1") == 1);
        assertEquals(0, count("/content/autorefresh?cid=2"));
        // The first child of the tab layout is the row of tab views, so its child 1 is the second
        // tab.
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        tabRow.getChildAt(1).performClick();
        TestEnv.waitUntil(() -> count("/content/autorefresh?cid=2") == 1);
        Thread.sleep(250);
        // Clicking the tab that is already current counts as a reselect and pulls that channel
        // down instead of loading it from scratch.
        tabRow.getChildAt(1).performClick();
        TestEnv.waitUntil(() -> count("/content/pulldown?cid=2") == 1);
        Thread.sleep(250);
        // A bottom_refresh event pulls down only the current tab, and only once; after a further
        // wait the counts must still be two for channel 2 and none for channel 1, with the
        // activity still open.
        EventBus.getInstance().post(new BusEvent("bottom_refresh", null));
        TestEnv.waitUntil(() -> count("/content/pulldown?cid=2") == 2);
        Thread.sleep(300);
        TestEnv.waitUntil(() -> true);
        assertEquals(2, count("/content/pulldown?cid=2"));
        assertEquals(0, count("/content/pulldown?cid=1"));
        assertFalse(activity.isFinishing());
    }
}
