/*
 * Checks feed rules one at a time without the screen: how FeedAdapter picks a row layout, how
 * FeedPresenterImpl merges pull-down and load-more results around the last-read row, how
 * ClickListenerWrapper drops quick repeat taps, and how TimeUtils describes an article's age.
 */
package com.ixnevo.flow.rozfeed.view;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnevo.flow.R;
import com.ixnevo.flow.TestEnv;
import com.ixnevo.flow.common.click.ClickListenerWrapper;
import com.ixnevo.flow.common.util.TimeUtils;
import com.ixnevo.flow.net.client.helper.GsonTypeAdapter;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.rozfeed.presenter.FeedPresenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Test
    public void rowLayoutFollowsCoverCountAndType() {
        // Gson accepts the unquoted keys below because fromJson parses leniently; the project's
        // type adapter factory is registered so the items are parsed through it.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GsonTypeAdapter()).create();
        String[] json = {"{covers:[{}]}", "{covers:[{},{}]}", "{covers:[{},{},{}]}", "{covers:[{},{},{},{}]}",
                "{covers:[{},{},{},{},{}]}", "{covers:[{},{},{},{},{},{}]}", "{covers:[]}", "{covers:null}",
                "{atype:1,covers:[{}]}"};
        // Layouts match the json items by index: one to four covers pick type1 to type4, five or
        // six covers pick type5, and an empty list, a null list or atype 1 gives the empty layout
        // even when a cover is present.
        int[] layouts = {R.layout.rozfeed_pgc_item_type1, R.layout.rozfeed_pgc_item_type2, R.layout.rozfeed_pgc_item_type3,
                R.layout.rozfeed_pgc_item_type4, R.layout.rozfeed_pgc_item_type5, R.layout.rozfeed_pgc_item_type5,
                R.layout.rozfeed_pgc_item_empty, R.layout.rozfeed_pgc_item_empty, R.layout.rozfeed_pgc_item_empty};
        List<NewSDKBean> items = new ArrayList<>();
        for (String item : json) {
            items.add(gson.fromJson(item, NewSDKBean.class));
        }
        // A marker item appended after the nine parsed ones, at index 9, must map to the last-read
        // layout.
        NewSDKBean lastRead = new NewSDKBean();
        lastRead.setLastReadItem(true);
        items.add(lastRead);
        FeedAdapter adapter = new FeedAdapter(new Fragment(), items);
        for (int i = 0; i < layouts.length; i++) {
            assertEquals("item " + i, layouts[i], adapter.getLayoutId(i));
        }
        assertEquals(R.layout.rozfeed_item_last_read, adapter.getLayoutId(json.length));
    }

    @Test
    public void pullDownMergePutsNewItemsOnTopAndMovesTheLastReadRow() throws Exception {
        TestEnv env = new TestEnv();
        env.initialize();
        final int[] fresh = {0};
        env.feed.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/content/pulldown")) {
                    return env.feed.dispatch(request);
                }
                // Each pull-down answers with two fresh ids from a shared counter, n1 and n2 the
                // first time and n3 and n4 the second; every other path goes to the feed.
                String a = "{\"id\":\"n" + ++fresh[0] + "\"}", b = "{\"id\":\"n" + ++fresh[0] + "\"}";
                return new MockResponse().setBody("{\"status\":200,\"data\":[" + a + "," + b + "]}");
            }
        });
        final List<List<NewSDKBean>> shown = new ArrayList<>();
        FeedPresenterImpl presenter = new FeedPresenterImpl(env.app, new FeedView() {
            public void showItems(List<NewSDKBean> items) {
                // A copy is kept so that each entry shows the list as it was at that call, even if
                // the presenter goes on changing a single list.
                shown.add(new ArrayList<>(items));
            }

            public void showError() {
            }
        });
        String[] loads = {"autorefresh", "pulldown", "pulldown", "pullup"};
        for (int i = 0; i < loads.length; i++) {
            presenter.loadItems(loads[i], "1");
            final int n = i + 1;
            // Each load waits for its own showItems before the next one starts, so the four loads
            // never overlap.
            TestEnv.waitUntil(() -> shown.size() == n);
        }
        List<NewSDKBean> merged = shown.get(3);
        // Worked order: n3, n4, the last-read row, n1, n2, then the eight articles from
        // autorefresh and pull-up, starting with a105 at index 5; the last-read row moves up
        // instead of being duplicated, which gives 13 items.
        assertEquals(13, merged.size());
        assertEquals("n3", merged.get(0).getId());
        assertEquals("n1", merged.get(3).getId());
        for (int i = 0; i < merged.size(); i++) {
            assertEquals("item " + i, i == 2, merged.get(i).isLastReadItem());
        }
        assertEquals("a105", merged.get(5).getId());
        assertEquals("a109", merged.get(9).getId());
        env.stop();
    }

    @Test
    public void clickWrapperDropsARepeatTapThatComesTooSoon() {
        final int[] taps = {0};
        // The second tap comes at once and is dropped; idling the main looper moves Robolectric's
        // clock on by 600 ms, after which a tap goes through again.
        ClickListenerWrapper wrapper = new ClickListenerWrapper(v -> taps[0]++);
        wrapper.onClick(null);
        wrapper.onClick(null);
        assertEquals(1, taps[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        wrapper.onClick(null);
        assertEquals(2, taps[0]);
    }

    @Test
    public void displayTimeByAge() {
        long now = System.currentTimeMillis();
        // Ages sit clear of their boundaries: 30 s is just now, 5 min 1 s is 5 min ago, 3 h 1 s is
        // 3 h ago, and three days gives the plain date in the default time zone.
        assertEquals("just now", TimeUtils.formatDisplayTime(now - 30000));
        assertEquals("5 min ago", TimeUtils.formatDisplayTime(now - 5 * 60000 - 1000));
        assertEquals("3 h ago", TimeUtils.formatDisplayTime(now - 3 * 3600000 - 1000));
        long old = now - 3 * 86400000L;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(old)), TimeUtils.formatDisplayTime(old));
    }
}
