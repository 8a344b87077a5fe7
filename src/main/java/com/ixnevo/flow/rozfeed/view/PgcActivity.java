/*
 * Activity that hosts the channels passed by RozFeedSdk.openChannels in the "channels" extra.
 * None, or a missing extra, opens default channel "1"; one opens that channel's FeedFragment; more
 * open a tabbed PgcFragment. Custom transitions from FeedColors are applied on open and on finish
 * whenever enterAnim is not -1.
 */
package com.ixnevo.flow.rozfeed.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseActivity;
import com.ixnevo.flow.common.base.BaseFragment;
import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.FeedColors;

import java.util.List;

/**
 * PGC频道容器页，单一频道页、多频道页
 */
public class PgcActivity extends BaseActivity {

    private BaseFragment channelFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rozfeed_activity_main);
        if (FeedColors.enterAnim != -1) {
            overridePendingTransition(FeedColors.enterAnim, R.anim.rozfeed_anim_stay);
        }
        loadChannelFragment();
    }

    private void loadChannelFragment() {
        List<FeedChannelTab> channels = getIntent().getParcelableArrayListExtra("channels");
        if (channels == null || channels.size() == 0) {
            channelFragment = FeedFragment.newInstance("1", true);
        } else if (channels.size() == 1) {
            channelFragment = FeedFragment.newInstance(channels.get(0).getChannelId(), true);
        } else {
            channelFragment = PgcFragment.newInstance(channels);
        }
        addFragment(channelFragment, R.id.main_container);
    }

    @Override
    protected boolean usesSwipeBack() {
        return false;
    }

    @Override
    public void recreate() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (this.channelFragment != null) {
            // The fragment is removed before recreating, so the restored fragment manager does not
            // bring it back next to the new one that loadChannelFragment adds.
            transaction.remove(this.channelFragment);
        }
        transaction.commitAllowingStateLoss();
        super.recreate();
    }

    @Override
    protected void onEvent(BusEvent event) {

    }

    @Override
    public void finish() {
        super.finish();
        // The check reads enterAnim, not exitAnim, so one -1 switches off both transitions. The
        // call must follow finish in order to replace its exit animation.
        if (FeedColors.enterAnim != -1) {
            overridePendingTransition(0, FeedColors.exitAnim);
        }
    }

}
