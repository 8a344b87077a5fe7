/*
 * Shows several channels as swipeable tabs, one FeedFragment per channel with a non-null id, built
 * once and lazily. Setup needs both the view, marked by pageReady in onViewCreated, and
 * visibility. Whichever of onViewCreated or lazyLoad comes second runs setupPages, and initialized
 * stops a second run. Tab reselects and bottom-bar refresh events become bus events that carry the
 * target page's "cid" argument.
 */
package com.ixnevo.flow.rozfeed.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseFragment;
import com.ixnevo.flow.common.base.ChannelPagerAdapter;
import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.common.event.EventBus;
import com.ixnevo.flow.flyco.tablayout.SlidingTabLayout;
import com.ixnevo.flow.flyco.tablayout.listener.OnTabSelectListener;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.FeedColors;

import java.util.ArrayList;
import java.util.List;

/**
 * PGC频道容器页，多频道
 */
public class PgcFragment extends BaseFragment {

    private List<FeedChannelTab> channels;
    private List<Fragment> fragments;
    /**
     * Set by setupPages, so pages are built at most once for this instance.
     */
    private boolean initialized;
    private boolean pageReady;
    /**
     * When set, onPause tells the pager to re-query its pages and then clears the flag.
     */
    private boolean needsRefresh;

    public static PgcFragment newInstance(List<FeedChannelTab> channels) {
        PgcFragment pgcFragment = new PgcFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("channels", new ArrayList<>(channels));
        pgcFragment.setArguments(args);
        return pgcFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The arguments come from newInstance, and buildTabs relies on channels being set
            // here.
            this.channels = args.getParcelableArrayList("channels");
        }
        return inflater.inflate(R.layout.rozfeed_pgc_fragment_home, container, false);
    }

    LinearLayout tabContainer;

    SlidingTabLayout tabLayout;

    ViewPager viewPager;

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        tabContainer = rootView.findViewById(R.id.ll_root);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);

        tabLayout.setIndicatorColor(FeedColors.themeColor);
        tabLayout.setTextSelectColor(FeedColors.themeColor);

        pageReady = true;
        if (!initialized && userVisible) {
            setupPages();
        }
    }

    @Override
    protected void lazyLoad() {
        if (!initialized && pageReady) {
            setupPages();
        }
    }

    @Override
    protected boolean keepAlive() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a pause that comes before setupPages has attached an adapter.
        if (needsRefresh && viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    private void setupPages() {
        this.initialized = true;

        this.fragments = new ArrayList<>();

        buildTabs();
    }

    //构建顶部滚动Tab
    private void buildTabs() {
        List<String> titles = new ArrayList<>();

        for (FeedChannelTab channel: channels) {
            if (channel.getChannelId() != null) {
                // Titles are added only together with a fragment, so titles and fragments share
                // indexes even when a channel is skipped.
                addChannelFragment(this.fragments, channel.getChannelId());
                titles.add(channel.getTitle());
            }
        }

        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getChildFragmentManager(), titles) {
            @Override
            protected Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE reports every page as moved, so notifyDataSetChanged makes the
                // pager ask the adapter for each page again.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every channel page stays created once the
        // pager is set up.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setViewPager(viewPager);
        // Syncs the tab strip's selected state to its current tab once the pager is attached.
        tabLayout.onPageSelected(tabLayout.getCurrentTab());
        //Tab回调：发送该频道的刷新事件
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab posts "tab_refresh" with that page's "cid" argument
                // as its data.
                EventBus.getInstance().post(new BusEvent("tab_refresh", fragments.get(position).getArguments().getString("cid")));
            }

            @Override
            public void onTabSelect(int position) {
            }
        });
    }

    private void addChannelFragment(List<Fragment> fragments, String channelId) {
        // Only the first channel's fragment gets true as the second argument, and later ones get
        // false.
        Fragment fragment = FeedFragment.newInstance(channelId, fragments.size() == 0);
        fragments.add(fragment);
    }

    @Override
    protected void onEvent(BusEvent event) {
        //底栏刷新：转发给当前可见的频道
        if (TextUtils.equals(event.getType(), "bottom_refresh")
                && getUserVisibleHint()
                && TextUtils.isEmpty(event.getData())
                && this.fragments != null) {
            // Only an event with empty data is handled, and it is reposted with a cid as data, so
            // this handler ignores its own reposts and does not loop.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) != null && fragments.get(i).getUserVisibleHint()) {
                    EventBus.getInstance().post(new BusEvent("bottom_refresh", fragments.get(i).getArguments().getString("cid")));
                }
            }
        }
    }
}
