/*
 * Fetches feed pages from FeedRepository on an IO thread and fills each item's display time from
 * its publish time. On the main thread it merges the result into one list that persists across
 * calls and hands that list to FeedView. Every load's subscription goes into one
 * CompositeSubscription, and release cancels whatever is still running. The presenter stays usable
 * afterwards, because clear, unlike unsubscribe, accepts later adds.
 */
package com.ixnevo.flow.rozfeed.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.common.util.TimeUtils;
import com.ixnevo.flow.net.client.ResponseSubscriber;
import com.ixnevo.flow.net.data.FeedRepository;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.rozfeed.view.FeedView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FeedPresenterImpl implements FeedPresenter {

    private Context context;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private FeedRepository repository;
    private FeedView view;
    private List<NewSDKBean> items = new ArrayList<>();
    /**
     * Index of the "last read" marker item in items. It starts at 0, which on the first refresh
     * points at a real item, so nothing is removed then.
     */
    private int lastReadIndex;
    private boolean pullupRetried;

    public FeedPresenterImpl(Context context, FeedView view) {
        this.context = context;
        this.view = view;
        this.repository = new FeedRepository(this.context);
    }

    @Override
    public void loadItems(final String loadType, final String channelId) {
        Subscription subscription = this.repository.fetchFeed(loadType, channelId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<BaseEntity<List<NewSDKBean>>, List<NewSDKBean>>() {
                    @Override
                    public List<NewSDKBean> call(BaseEntity<List<NewSDKBean>> response) {
                        return extractItems(response);
                    }

                    private List<NewSDKBean> extractItems(BaseEntity<List<NewSDKBean>> response) {
                        if (response != null && response.getData() != null) {
                            List<NewSDKBean> items = response.getData();
                            for (NewSDKBean feedBean : items) {
                                feedBean.setDisplayTime(TimeUtils.formatDisplayTime(feedBean.getPublishTime()));
                            }
                            return items;
                        }
                        // A missing response or data list becomes null, which onSuccess treats
                        // like an empty page.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<List<NewSDKBean>>() {
                    @Override
                    protected void onSuccess(List<NewSDKBean> entity) {
                        if (entity != null && entity.size() > 0) {
                            pullupRetried = false;
                            // The first non-empty page replaces the list outright, so items is
                            // then the response's own list, and later merges change it in place.
                            if (items.size() <= 0) {
                                items = entity;
                            } else {

                                if (TextUtils.equals(loadType, "pullup")
                                        || TextUtils.equals(loadType, "history")) {
                                    // 加载更多或历史：新数据追加到末尾
                                    items.addAll(entity);
                                } else {
                                    // 其它加载：新数据插到顶部，并显示“上次阅读”提示
                                    if (items.get(lastReadIndex).isLastReadItem()) {
                                        // Removing the old marker first keeps exactly one marker
                                        // in the list, and appends at the end never shift its
                                        // index.
                                        items.remove(lastReadIndex);
                                    }
                                    // Example: 10 items are held and 3 arrive. The new items fill
                                    // 0..2, a fresh marker sits at 3 and the old 10 follow, so
                                    // lastReadIndex becomes 3.
                                    NewSDKBean lastReadItem = new NewSDKBean();
                                    lastReadItem.setLastReadItem(true);
                                    lastReadIndex = entity.size();
                                    items.add(0, lastReadItem);
                                    items.addAll(0, entity);
                                }

                            }
                            view.showItems(items);
                        } else {
                            // An empty load-more is asked once more; a second empty one is shown
                            // as it is, which ends the load-more.
                            if (TextUtils.equals(loadType, "pullup") && !pullupRetried) {
                                pullupRetried = true;
                                // The retry is a fresh load, and its subscription is added
                                // alongside this one.
                                loadItems(loadType, channelId);
                            } else {
                                pullupRetried = false;
                                view.showItems(items);//正常接受空列表
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Exception e) {
                        // On failure the list is left as it was, and the retry flag is not reset.
                        view.showError();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public List<NewSDKBean> getItems() {
        return items;
    }

    @Override
    public void release() {
        subscriptions.clear();
    }

}
