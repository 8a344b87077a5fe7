/*
 * Static entry points a host app calls to set up the feed and to show channels. init must run
 * first, because it keeps the application context that attachChannels and openChannel report with,
 * stores the app id and key in AppConfig and preferences, and reads the host's version name. Each
 * show method reports an "open" event, then shows a single-channel FeedFragment or a tabbed
 * PgcFragment in PgcActivity, in a caller's container, or as a returned fragment. The style
 * setters only write FeedColors statics, which take effect for screens created afterwards.
 */
package com.ixnevo.flow.rozfeed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.ixnevo.flow.common.base.BaseFragment;
import com.ixnevo.flow.common.init.AppInitializer;
import com.ixnevo.flow.common.stats.report.EventReporter;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.PrefUtil;
import com.ixnevo.flow.rozfeed.view.FeedFragment;
import com.ixnevo.flow.rozfeed.view.PgcActivity;
import com.ixnevo.flow.rozfeed.view.PgcFragment;

import java.util.ArrayList;
import java.util.List;

public final class RozFeedSdk {

    public static String TAG = "RozFeed";
    private static Context appContext;

    /**
     * 初始化SDK
     *
     * @param context
     * @param appId    APP代号
     * @param appKey   主动传入的值
     */
    public static synchronized void init(Context context, String appId, String appKey) {
        appContext = context.getApplicationContext();

        AppConfig.appId = appId;
        AppConfig.appKey = appKey;
        AppConfig.APP_ID = appContext.getPackageName();

        PrefUtil.putString(appContext, "app", appId);
        PrefUtil.putString(appContext, "value", appKey);

        try {
            // If the package lookup fails, the failure is only logged and APP_VERSION keeps
            // whatever value it had.
            AppConfig.APP_VERSION = appContext.getPackageManager().getPackageInfo(AppConfig.APP_ID, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "init error: "+e.getMessage());
        }

        reportInit(appContext);
    }


    private static void reportInit(Context ctx) {
        String deviceId = DeviceUtils.getDeviceId(ctx);
        // With no device id yet, the shared initializer runs before the report is sent.
        if (TextUtils.isEmpty(deviceId)) {
            AppInitializer.getInstance().init(ctx);
        }
        new EventReporter()
                .setContext(ctx)
                .report("init", null, 0);
    }

    public static void openChannels(Context context, List<FeedChannelTab> channels) {
        new EventReporter()
                .setContext(context)
                .report("open", "a", channels.size());

        Intent intent = new Intent(context, PgcActivity.class);
        // The list is copied because the extra needs an ArrayList, and PgcActivity reads it back
        // under the same "channels" key.
        intent.putParcelableArrayListExtra("channels", new ArrayList<>(channels));
        context.startActivity(intent);
    }

    public static void attachChannels(FragmentManager fragmentManager, ViewGroup container, List<FeedChannelTab> channels) {
        new EventReporter()
                .setContext(appContext)
                .report("open", "f", channels.size());

        // 没有频道id 使用缺省频道id
        // 只有一个频道id 使用FeedFragment
        // 多个频道id 使用PgcFragment
        BaseFragment fragment;
        if (channels.size() == 0) {
            fragment = FeedFragment.newInstance("1", true);
        } else if (channels.size() == 1) {
            fragment = FeedFragment.newInstance(channels.get(0).getChannelId(), true);
        } else {
            fragment = PgcFragment.newInstance(channels);
        }
        // The fragment's simple class name becomes its tag. commitAllowingStateLoss lets the add
        // go through even after the host has saved its state, but the add is then absent if that
        // saved state is restored.
        fragmentManager
                .beginTransaction()
                .add(container.getId(),
                        fragment,
                        fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Only builds the fragment, and the caller must add it to a container itself. channel must be
     * non-null.
     */
    public static BaseFragment openChannel(FeedChannelTab channel) {
        new EventReporter()
                .setContext(appContext)
                .report("open", "sf", 0);

        return FeedFragment.newInstance(channel.getChannelId(), true);
    }

    /**
     * PgcActivity 打开和关闭时的动画效果
     *
     * @param animEnterId 进入动画的ID
     * @param animExitId  退出动画的ID
     */
    public static void setEnterExitAnims(int animEnterId, int animExitId){
        // PgcActivity applies these only when enterAnim is not -1, so -1 turns both custom
        // transitions off.
        FeedColors.enterAnim = animEnterId;
        FeedColors.exitAnim = animExitId;
    }

    /**
     * 设置主题颜色
     * @param color
     */
    public static void setThemeColor(@ColorInt int color) {
        FeedColors.themeColor = color;
    }

    /**
     * 设置消息个数的颜色
     * @param textColor
     * @param bgColor
     */
    public static void setNoticeColors(@ColorInt int textColor, @ColorInt int bgColor) {
        FeedColors.notifyTextColor = textColor;
        FeedColors.notifyBackgroundColor = bgColor;
    }


}
