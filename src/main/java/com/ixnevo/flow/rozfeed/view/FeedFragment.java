/*
 * Shows one channel's article feed in a swipe-to-refresh list, loading more as the user scrolls
 * near the end. Loading starts only once: right after the view is bound when forceLoad is set,
 * otherwise the first time the fragment becomes visible. Every request goes through requestData,
 * which drops calls within 200 ms of the last one and passes the load type and channel to the
 * presenter. Results arrive through showItems and showError, which update the adapter, a sliding
 * tip banner and a network-error view. Item callbacks and bus events remove or replace items by
 * position in both the adapter and the presenter's list, so the two stay index-aligned.
 */
package com.ixnevo.flow.rozfeed.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.image.ImageLoadController;
import com.ixnevo.flow.common.click.ClickListenerWrapper;
import com.ixnevo.flow.common.base.BaseFragment;
import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.common.stat.StatReporter;
import com.ixnevo.flow.common.widget.ItemMenu;
import com.ixnevo.flow.common.widget.MultiSwipeRefreshLayout;
import com.ixnevo.flow.common.widget.RelatedLinearLayoutManager;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.LanguageHelper;
import com.ixnevo.flow.net.util.NetworkUtil;
import com.ixnevo.flow.net.util.PrefUtil;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.rozfeed.FeedColors;
import com.ixnevo.flow.rozfeed.listener.FeedItemListener;
import com.ixnevo.flow.rozfeed.presenter.FeedPresenter;
import com.ixnevo.flow.rozfeed.presenter.FeedPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends BaseFragment implements FeedView {

  RecyclerView recyclerView;
  ImageView placeholderView;
  TextView tipView;
  ViewStub networkErrorStub;
  MultiSwipeRefreshLayout refreshLayout;
  private ImageView refreshButton;
  private LinearLayout networkErrorLayout;

  private ItemMenu itemMenu;
  private Handler handler;
  private Context context;

  private FeedAdapter adapter;
  private FeedPresenter presenter;
  /**
   * Time in milliseconds of the last accepted request; it starts at 0, so the first request always
   * passes the 200 ms check.
   */
  private long lastLoadTime = 0;
  /**
   * True while a scroll-triggered pull-up is in flight, which blocks further pull-ups. It is
   * cleared when a result or error arrives or when the request is throttled.
   */
  private boolean loadingMore = false;
  private boolean started = false;

  private int clickedPosition;

  /**
   * Size of the last list whose size changed; showItems uses it to count new items, and showError
   * uses zero to mean nothing was ever shown.
   */
  private int lastCount;
  private boolean forceLoad;
  /**
   * Guards onVisibleToUser so loading cannot start before onViewCreated has bound the views.
   */
  private boolean viewCreated = false;
  /**
   * Type of the latest accepted request, read by showItems to skip the new-count tip after a
   * pull-up.
   */
  private String loadType;
  /**
   * Replaced in onCreateView by the "cid" argument whenever arguments exist.
   */
  private String channelId = "foru";

  /**
   * The keys written here are the ones onCreateView reads back.
   */
  public static FeedFragment newInstance(String cid, boolean forceLoad) {

    FeedFragment fragment = new FeedFragment();
    Bundle bundle = new Bundle();
    bundle.putString("cid", cid);
    bundle.putBoolean("forceLoad", forceLoad);
    fragment.setArguments(bundle);
    return fragment;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = getActivity();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // onDestroyView clears this handler, dropping any tip animation still waiting to run.
    handler = new Handler();

    Bundle bundle = getArguments();
    if (bundle != null) {
      channelId = bundle.getString("cid");
      forceLoad = bundle.getBoolean("forceLoad");
    }

    return inflater.inflate(R.layout.rozfeed_pgc_fragment_list, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshLayout = view.findViewById(R.id.refreshlayout);
    recyclerView = view.findViewById(R.id.rv_news);
    placeholderView = view.findViewById(R.id.placeHolder);
    tipView = view.findViewById(R.id.tv_notify);
    networkErrorStub = view.findViewById(R.id.stub_net_error);

    tipView.setTextColor(FeedColors.notifyTextColor);
    tipView.setBackgroundColor(FeedColors.notifyBackgroundColor);
    viewCreated = true;
    // Without forceLoad, loading waits for onVisibleToUser.
    if (forceLoad) {
      startLoading();
    }
  }

  @Override protected void onVisibleToUser() {
    if (viewCreated && !started) {
      startLoading();
    }
  }

  /**
   * Order matters: the presenter must exist before requestData calls loadItems, and setupList must
   * create the adapter before any result reaches showItems.
   */
  private void startLoading() {
    started = true;
    forceLoad = false;
    presenter = new FeedPresenterImpl(context, this);
    setupList();
    setupRefresh();
    requestData("autorefresh", 0);
  }

  private void setupRefresh() {
    if (refreshLayout != null) {
      refreshLayout.setColorSchemeColors(FeedColors.refreshColor);
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
          requestData("pulldown", 0);
          refreshLayout.setRefreshing(true);
        }
      });
    }
  }

  private void setupList() {
    ArrayList<NewSDKBean> list = new ArrayList<>();
    adapter = new FeedAdapter(this, list);
    adapter.setListener(itemListener);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new RelatedLinearLayoutManager(context));
    // Image loading is paused while the list moves and resumed once it is idle.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      int visibleCount, totalCount, lastVisible;

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          ImageLoadController.resumeRequests(context);
        } else {
          ImageLoadController.pauseRequests(context);
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolling can trigger a load-more.
        if (dy > 0) {
          RelatedLinearLayoutManager layoutManager =
              (RelatedLinearLayoutManager) recyclerView.getLayoutManager();
          visibleCount = layoutManager.getChildCount();
          totalCount = layoutManager.getItemCount();
          lastVisible = layoutManager.findLastVisibleItemPosition();
          // Example: 5 visible rows with the last visible at index 15 of 20 items gives 5 + 15 =
          // 20 >= 20, so a pull-up is sent. The check adds the visible count to an index, so it
          // can fire a few rows before the true end.
          if (!loadingMore && (visibleCount + lastVisible >= totalCount)) {
            loadingMore = true;
            requestData("pullup", 0);
          }
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  /**
   * Example: with lastLoadTime 1000, a call at 1150 is dropped. A dropped call resets loadingMore
   * so a later scroll can try again. Pull-ups run without the refresh spinner.
   */
  private void requestData(String loadType, int pullType) {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastLoadTime > 200) {
      if (!TextUtils.equals(loadType, "pullup")) {
        refreshLayout.setRefreshing(true);
      }
      lastLoadTime = currentTime;
      this.loadType = loadType;
      presenter.loadItems(loadType, channelId);
    } else {
      loadingMore = false;
    }
  }

  /**
   * The presenter is still null if loading never started, hence the check.
   */
  @Override public void onDestroyView() {
    handler.removeCallbacksAndMessages(null);
    if (presenter != null) {
      presenter.release();
    }
    super.onDestroyView();
  }

  /**
   * Events for other channels or with a negative position are ignored.
   */
  @Override protected void onBusEvent(BusEvent event) {
    if (!TextUtils.equals(channelId, event.getChannelId()) || event.getPosition() < 0) {
      return;
    }
    switch (event.getAction()) {
      case "bottom_refresh":
        requestData("pulldown", 4);
        recyclerView.scrollToPosition(0);
        break;
      // The removal is applied to the adapter and the presenter list at the same index. The case
      // then falls into update_update, so an event carrying a NewSDKBean also writes that bean
      // into the slot the removed item vacated.
      case "update_remove":
        showTip(3, getResources().getString(R.string.reducerelated));
        adapter.removeItem(event.getPosition());
        if (presenter.getItems() != null) {
          presenter.getItems().remove(event.getPosition());
        }
        // falls through to the update handling
      case "update_update":
        if (event.getData() instanceof NewSDKBean) {
          adapter.updateItem((NewSDKBean) event.getData(), event.getPosition());
          if (presenter.getItems() != null) {
            presenter.getItems().set(event.getPosition(), (NewSDKBean) event.getData());
          }
        }
        break;
      case "tab_refresh":
        refreshLayout.setRefreshing(true);
        requestData("pulldown", 1);
        recyclerView.scrollToPosition(0);
        break;
    }
  }


  /**
   * Callbacks from the adapter for article taps, dislikes and refresh requests.
   */
  FeedItemListener itemListener = new FeedItemListener() {
    @Override public void onArticleClick(final NewSDKBean item, int position) {

      clickedPosition = position;
      if (getActivity() == null || getActivity().isFinishing()) {
        return;
      }
      Intent intent = new Intent(getActivity(), WebActivity.class);
      // The article URL gets device, app, network and user query parameters added, and the result
      // is passed to WebActivity as the "url" extra.
      Uri original = Uri.parse(item.getUrl());
      Uri.Builder urlBuilder = original.buildUpon();
      urlBuilder.appendQueryParameter("mos", "1")
          .appendQueryParameter("mosv", Build.VERSION.RELEASE)
          .appendQueryParameter("appv", AppConfig.APP_VERSION)
          .appendQueryParameter("brand", Build.MANUFACTURER)
          .appendQueryParameter("pmod", DeviceUtils.getModel())
          .appendQueryParameter("did", DeviceUtils.getDeviceId(context))
          .appendQueryParameter("lang", LanguageHelper.getLanguage())
          .appendQueryParameter("net", NetworkUtil.getNetworkType(context))
          .appendQueryParameter("uid", DeviceUtils.getUid(context))
          .appendQueryParameter("appkey", PrefUtil.getString(context, "app", ""))
          .appendQueryParameter("sid", item.getSid() + "")
          .appendQueryParameter("actfrom", "2");
      intent.putExtra("url", urlBuilder.build().toString());
      startActivity(intent);
    }

    @Override public void onDislikeClick(View view, final NewSDKBean item, final int position) {
      // On API 24 and 18 the item is removed directly, without the menu
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
          || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
        deleteItem(item, position);
        return;
      }
      // The menu is created once and reused. Its click listener is replaced on each dislike, so it
      // always deletes the latest item and position. If building or showing the menu throws, the
      // item is deleted directly so the dislike still takes effect.
      try {
        if (itemMenu == null) {
          itemMenu = new ItemMenu(getActivity());
        }
        itemMenu.show(view);
        itemMenu.setOnMenuClickListener(new ItemMenu.OnMenuClickListener() {
          @Override public void onMenuClick(View view) {
            deleteItem(item, position);
          }
        });
      } catch (Exception e) {
        deleteItem(item, position);
      }
    }

    @Override public void onRefresh() {
      refreshLayout.setRefreshing(true);
      requestData("pulldown", 2);
      recyclerView.scrollToPosition(0);
    }
  };

  /**
   * Reports the dislike, then removes the same index from the adapter and the presenter list
   * before showing the tip.
   */
  private void deleteItem(final NewSDKBean item, final int position) {
    StatReporter.reportDislike(context, item.getId(), "1", item.getSid());
    adapter.removeItem(position);
    if (presenter.getItems() != null) {
      presenter.getItems().remove(position);
    }
    showTip(1, getResources().getString(R.string.reducerelated));
  }

  /**
   * The tip is shown at once. After 1 s it slides up by its own height over 400 ms and is then
   * hidden. The same animation object also runs on the refresh layout. Only type 0 is treated
   * differently: its text must parse as an integer count. Every other type shows the text as
   * given.
   */
  private void showTip(int type, String tip) {
    final TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f);
    out.setDuration(400);
    out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        tipView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    tipView.setVisibility(View.VISIBLE);
    // type 0: tip holds the number of new articles
    if (type == 0) {
      tipView.setText(String.format(getString(R.string.ss_pattern_update_article),
              Integer.valueOf(tip)));
    } else {
      tipView.setText(tip);
    }

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        tipView.startAnimation(out);
        refreshLayout.startAnimation(out);
      }
    }, 1000);
  }

  /**
   * The error stub is inflated on the first request to show it; a GONE request before that does
   * nothing. Later calls reuse the cached views instead of inflating again.
   */
  private void setNetErrorVisible(int visibility) {
    if (refreshButton == null || networkErrorLayout == null) {
      if (visibility == View.GONE) {
        return;
      }
      View errorView = networkErrorStub.inflate();
      networkErrorLayout = errorView.findViewById(R.id.network_error);
      refreshButton = errorView.findViewById(R.id.refresh);
      // Retrying shows the spinner and repeats the initial autorefresh request.
      refreshButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
        @Override public void onClick(View v) {
          refreshLayout.setRefreshing(true);
          requestData("autorefresh", 0);
        }
      }));
    }
    networkErrorLayout.setVisibility(visibility);
  }

  @Override public void showItems(final List<NewSDKBean> items) {
    if (items != null && items.size() > 0) {
      placeholderView.setVisibility(View.GONE);
      setNetErrorVisible(View.GONE);
      // The new list is compared by size with the last one shown. Example: lastCount 20 and 30 new
      // items gives a tip of "10", while an unchanged size of 20 shows the no-more tip. Either way
      // the adapter takes the list and a load-more is over.
      if (items.size() == lastCount) {
        showTip(1,
                getResources().getString(R.string.article_nomore));
        loadingMore = false;
        adapter.setItems(items);
      } else {
        if (!TextUtils.equals(loadType, "pullup")) {
          showTip(0, String.valueOf(items.size() - lastCount));
        }
        lastCount = items.size();
        if (loadingMore) {
          adapter.removeFooter();
          loadingMore = false;
          adapter.setItems(items);
        } else {
          adapter.setItems(items);
          recyclerView.post(new Runnable() {
            @Override public void run() {
              if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
              }
            }
          });
        }
      }
    } else {
      showTip(1,
              getResources().getString(R.string.article_nomore));
    }
    // The spinner is stopped whichever branch ran.
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  /**
   * During a load-more, the footer is removed and the error view stays hidden. If the list has
   * never shown items (lastCount 0), the full-screen error view appears. Otherwise only the tip
   * reports the failure.
   */
  @Override public void showError() {
    showTip(2, getResources().getString(R.string.nonet));
    placeholderView.setVisibility(View.GONE);
    if (loadingMore) {
      setNetErrorVisible(View.GONE);
      adapter.removeFooter();
      loadingMore = false;
    } else if (lastCount == 0) {
      setNetErrorVisible(View.VISIBLE);
    }
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  /**
   * Returning true marks this fragment as an event-bus user, the path through which onBusEvent
   * above receives events.
   */
  @Override protected boolean useEventBus() {
    return true;
  }
}
