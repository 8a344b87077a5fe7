package com.ixnevo.flow;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.util.LanguageHelper;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.RozFeedSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯接入点
 */
public final class RozFeed {

    /**
     * Static entry point only; never instantiated.
     */
    private RozFeed() {
    }

    /**
     * 初始化资讯平台
     *
     * @param context 上下文
     * @param appId   ID
     * @param appKey  Key
     */
    public static void initialize(@NonNull Context context, @NonNull String appId, @NonNull String appKey) {
        // The open and get methods below do nothing useful until AppConfig.appId and
        // AppConfig.appKey are non-empty.
        RozFeedSdk.init(context, appId, appKey);
    }

    /**
     * 设置显示语言
     *
     * @param language 显示语言
     */
    public static void setLanguage(int language) {
        LanguageHelper.setLanguage(language);
    }

    /**
     * 打开资讯列表<br/>
     * 资讯列表默认为频道"1"
     *
     * @param context 上下文
     */
    public static void openFeedActivity(Context context) {
        // Channel "1" is the default when the caller names none.
        FeedChannelTab channelTab = new FeedChannelTab();
        channelTab.setChannelId("1");

        openFeedActivity(context, channelTab);
    }

    /**
     * 打开资讯列表<br/>
     * 资讯列表默认为指定频道
     *
     * @param context    上下文
     * @param channelTab 指定频道
     */
    public static void openFeedActivity(Context context, FeedChannelTab channelTab) {
        // A single tab is wrapped in a one-element list so that all overloads share one path.
        List<FeedChannelTab> channelTabs = new ArrayList<FeedChannelTab>();
        channelTabs.add(channelTab);

        openFeedActivity(context, channelTabs);
    }

    /**
     * 打开资讯列表<br/>
     * 未初始化时只输出警告
     *
     * @param context     上下文
     * @param channelTabs 指定频道
     */
    public static void openFeedActivity(Context context, List<FeedChannelTab> channelTabs) {
        // TextUtils.isEmpty is true for both null and "". Calling before initialization only logs
        // a warning and returns; it never throws.
        if (TextUtils.isEmpty(AppConfig.appId) || TextUtils.isEmpty(AppConfig.appKey)) {
            Log.w(RozFeedSdk.TAG, "Invoke init first!");

            return;
        }

        RozFeedSdk.openChannels(context, channelTabs);
    }

    /**
     * 在指定容器中显示资讯列表<br/>
     * 资讯列表默认为频道"1"
     *
     * @param manager   侵入页面的<strong>Fragment Manager</strong>
     * @param container 侵入容器
     */
    public static void openFeedFragment(FragmentManager manager, ViewGroup container) {
        FeedChannelTab channelTab = new FeedChannelTab();
        channelTab.setChannelId("1");

        openFeedFragment(manager, container, channelTab);
    }

    /**
     * 在指定容器中显示资讯列表<br/>
     * 资讯列表默认为指定频道
     *
     * @param manager    侵入页面的<strong>Fragment Manager</strong>
     * @param container  侵入容器
     * @param channelTab 指定频道
     */
    public static void openFeedFragment(FragmentManager manager, ViewGroup container, FeedChannelTab channelTab) {
        List<FeedChannelTab> channelTabs = new ArrayList<FeedChannelTab>();
        channelTabs.add(channelTab);

        openFeedFragment(manager, container, channelTabs);
    }

    /**
     * 在指定容器中显示资讯列表<br/>
     * 未初始化时只输出警告
     *
     * @param manager     侵入页面的<strong>Fragment Manager</strong>
     * @param container   侵入容器
     * @param channelTabs 指定频道
     */
    public static void openFeedFragment(FragmentManager manager, ViewGroup container, List<FeedChannelTab> channelTabs) {
        // The same initialization guard as openFeedActivity. Nothing is attached to the container
        // when it fails.
        if (TextUtils.isEmpty(AppConfig.appId) || TextUtils.isEmpty(AppConfig.appKey)) {
            Log.w(RozFeedSdk.TAG, "Invoke init first!");

            return;
        }

        RozFeedSdk.attachChannels(manager, container, channelTabs);
    }

    /**
     * 获取资讯列表Fragment<br/>
     * 资讯列表默认为频道"1"
     *
     * @return 资讯列表Fragment
     */
    public static Fragment getFeedFragment() {
        FeedChannelTab channelTab = new FeedChannelTab();
        channelTab.setChannelId("1");

        return getFeedFragment(channelTab);
    }

    /**
     * 获取资讯列表Fragment<br/>
     * 资讯列表默认为指定频道，未初始化时返回空的Fragment
     *
     * @param channelTab 指定频道
     * @return 资讯列表Fragment
     */
    public static Fragment getFeedFragment(FeedChannelTab channelTab) {
        // Same initialization guard; it returns an empty Fragment instead of null.
        if (TextUtils.isEmpty(AppConfig.appId) || TextUtils.isEmpty(AppConfig.appKey)) {
            Log.w(RozFeedSdk.TAG, "Invoke init first!");

            // A blank Fragment lets the caller still add the result to a layout without a null
            // check.
            return new Fragment();
        }

        return RozFeedSdk.openChannel(channelTab);
    }

    /**
     * 设置打开Activity时的动画
     *
     * @param enterAnim 打开时的动画
     * @param exitAnim  返回时的动画
     */
    public static void setActivityAnim(int enterAnim, int exitAnim) {
        RozFeedSdk.setEnterExitAnims(enterAnim, exitAnim);
    }

    /**
     * 设置指示器的颜色
     *
     * @param selected 颜色
     */
    public static void setIndicatorColor(@ColorInt int selected) {
        RozFeedSdk.setThemeColor(selected);
    }

    /**
     * 设置消息个数的颜色
     *
     * @param textColor 字体颜色
     * @param bgColor   背景颜色
     */
    public static void setNoticeColor(@ColorInt int textColor, @ColorInt int bgColor) {
        RozFeedSdk.setNoticeColors(textColor, bgColor);
    }
}
