/*
 * Shows a vertical, one-page-at-a-time feed of ads in a RecyclerView. Loading starts in initData
 * and on retry. On success the cached ads are copied into the list the adapter reads, each ad gets
 * an end-of-play hook that scrolls to the next page, and the adapter is refreshed. After every
 * load attempt the loading view is hidden and the error view appears only if the list is empty.
 */
package com.nordelor.keyboard.new_store.ui.look;

import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.AdSource2;
import com.nordelor.keyboard.ad.draw.LookDrawFeedAdManager;
import com.nordelor.keyboard.ui.layoutmanager.viewpager.OnViewPagerListener;
import com.nordelor.keyboard.ui.layoutmanager.viewpager.ViewPagerLayoutManager;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.NetUtils;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class LookFragment extends BaseFragment {


  public static LookFragment newInstance() {
    Bundle args = new Bundle();
    LookFragment fragment = new LookFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private ViewPagerLayoutManager layoutManager;
  private RecyclerView.Adapter adapter;

  @BindView(R.id.recycler_list_look)
  RecyclerView mRecyclerView;
  @BindView(R.id.error_view)
  ViewGroup errorView;
  @BindView(R.id.loading_view)
  ViewGroup loadingView;

  /**
   * Index of the page last reported as selected; used to spot a repeat selection of the bottom
   * page and to rebind that page in onStart.
   */
  private int currentPosition;

  /**
   * Y of the last ACTION_DOWN, the reference point for the drag direction.
   */
  private float lastTouchY = 0;

  @Override
  protected BasePresenter createPresenter() {
    return null;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_look;
  }

  @Override
  protected void initView() {
    layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
    // The adapter gets the same list object as the ads field, so later clear and addAll calls on
    // that field change what the adapter shows.
    adapter = new FeedAdapter(ads);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(adapter);

    // Intercepts the gesture while the finger moves downward
    mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // dy stays 0 for every action except ACTION_MOVE; a down at y=300 followed by a move at
        // y=340 gives dy=40 and is intercepted.
        float dy = 0;
        switch (e.getAction()) {
          case MotionEvent.ACTION_DOWN:
            lastTouchY = e.getY();
            break;
          case MotionEvent.ACTION_MOVE:
            dy = e.getY() - lastTouchY;
            break;
          case MotionEvent.ACTION_UP:
            break;
          default:
            break;
        }
        // Once intercepted, the rest of the gesture goes to this listener's empty onTouchEvent, so
        // downward drags neither reach the ad views nor scroll back to an earlier page.
        return dy > 0;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }
    });
  }

  @Override
  protected void initListener() {
    layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
      @Override
      public void onInitComplete() {
        Log.d("LookDrawFeedAd", "onInitComplete: ");
      }

      @Override
      public void onPageRelease(boolean isNext, int position) {
        Log.d("LookDrawFeedAd", "释放位置:" + position + " 下一页:" + isNext);
      }

      @Override
      public void onPageSelected(int position, boolean isBottom) {
        // A load runs only when the bottom page is selected while already current; for example, if
        // position 4 is current and 4 is selected again. Reaching it for the first time only
        // records the position.
        if (isBottom && position == currentPosition) {
          Log.d("LookDrawFeedAd", "加载广告");
          loadAds();
        }
        currentPosition = position;
        Log.d("LookDrawFeedAd", "选中位置:" + position + "  是否是滑动到底部:" + isBottom);
      }
    });
  }

  @Override
  protected void initData() {
    loadAds();
  }

  @OnClick(R.id.error_retry)
  public void retryClick() {
    loadAds();
  }


  @Override
  public void onStart() {
    super.onStart();
    // Rebinds the current page when the fragment returns to the foreground; the size check keeps
    // the index inside the list, so currentPosition 3 needs at least 4 ads.
    if (adapter != null && ads.size() > 0 && ads.size() > currentPosition) {
      adapter.notifyItemChanged(currentPosition);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (layoutManager != null) {
      layoutManager.setOnViewPagerListener(null);
    }
    LookDrawFeedAdManager.getInstance().release();
  }


  class FeedAdapter extends RecyclerView.Adapter<AdViewHolder> {
    List<AdSource2> ads;

    public FeedAdapter(List<AdSource2> ads) {
      this.ads = ads;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_look_draw_feed_ad, parent,
              false);
      return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
      Log.d("LookDrawFeedAd", "onBindViewHolder: position: " + position);
      ads.get(position).attachTo(getActivity(), holder.adContainer);
    }

    @Override
    public int getItemCount() {
      return ads.size();
    }
  }

  private List<AdSource2> ads = new ArrayList<>();

  public class AdViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout adContainer;

    public AdViewHolder(View itemView) {
      super(itemView);
      adContainer = (RelativeLayout) itemView.findViewById(R.id.draw_feed_ad_container);
    }
  }


  private AdLoadListener adListener = new AdLoadListener() {
    @Override
    public void onAdLoaded(int type, AdSource source, boolean flag, AdConfiguration adConfiguration) {

      LookDrawFeedAdManager.getInstance().clearInvalid();

      List list = AdManager.getInstance().getAds(1036);
      Log.d("LookDrawFeedAd", "有效的AdSource缓存个数: " + list.size());
      // Clearing and refilling, rather than reassigning, keeps the list shared with the adapter;
      // copying into a new ArrayList first means the manager's own list is not held here.
      ads.clear();
      ads.addAll(new ArrayList(list));

      registerAdCallbacks();
      adapter.notifyDataSetChanged();

      refreshOnUiThread();
    }

    @Override
    public void onAdLoadFailed(int code, String message, AdConfiguration adConfiguration) {
      super.onAdLoadFailed(code, message, adConfiguration);
      refreshOnUiThread();
    }
  };

  private void loadAds() {
    // Without a connection no request is made, and the views are refreshed at once, which shows
    // the error view if the list is still empty.
    if (!NetUtils.isNetworkConnected(getActivity())) {
      refreshOnUiThread();
      return;
    }
    LookDrawFeedAdManager.getInstance().loadAd2(adListener);
  }

  // When an ad finishes playing, scroll on to the following one
  private void registerAdCallbacks() {
    for (int i = 0; i < ads.size(); i++) {
      // Each hook captures the index after its own, so the ad at index 0 scrolls to page 1 when it
      // finishes.
      final int position = i + 1;
      ads.get(i).setOnAdPlayEnd(() -> scrollToNextAd(position));
    }
  }

  private void scrollToNextAd(int nextPosition) {
    Log.d("LookDrawFeedAd", "广告播放结束: 下一个位置:" + nextPosition);
    mRecyclerView.smoothScrollToPosition(nextPosition);
  }

  public void refreshOnUiThread() {
    // Does nothing when the fragment has no activity or the activity is finishing; otherwise it
    // posts the view update to the UI thread, so load callbacks can call it.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    getActivity().runOnUiThread(() -> updateVisibility());
  }

  private void updateVisibility() {
    // The error view shows only for an empty list, and the loading view is hidden after every
    // attempt, whether it succeeded or failed.
    errorView.setVisibility(ads.size() == 0 ? View.VISIBLE : View.GONE);
    loadingView.setVisibility(View.GONE);
  }
}
