/*
 * Shows store items as a paged banner carousel that can advance itself on a timer. setBannerData
 * stores the source codes and items, then createBannerViews inflates one page per item and fills
 * the per-page delay list and the module id list. showBanners gives the pages to a
 * BannerPagerAdapter and starts near the middle of the adapter's range. Auto-scroll runs as a
 * loop: a delayed message 1 moves currentPosition on by one, the pager settles, and
 * onPageScrollStateChanged schedules the next message with the delay for the following page. Taps
 * on a page or its bottom button go back to an item by the view's tag index and are passed to
 * StorePluginManager.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.adapter.BannerPagerAdapter;
import com.nordelor.keyboard.storeplugin.adapter.BaseStoreAdapter;
import com.nordelor.keyboard.storeplugin.bean.BannerInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class BannerScrollView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Looked up in onFinishInflate, so any method that uses it needs inflation to be finished
     * first.
     */
    private StoreBannerViewPager viewPager;
    private BannerPagerAdapter adapter;

    /**
     * Adapter position, not item index; it can be far larger than the item count, so every lookup
     * reduces it modulo a list size.
     */
    private int currentPosition = 0;

    /**
     * Gates both the timer handler and the scroll-state callback; setBanners forces it off when
     * there is at most one page.
     */
    private boolean autoScroll = false;
    private Context context;
    /**
     * Minimum gap in milliseconds between accepted clicks, shared with lastClickTime by onClick.
     */
    private static long clickInterval = 300;
    private long lastClickTime = 0;

    /**
     * One getDuration value per page, in page order; getDelay reads it as the wait in milliseconds
     * before moving to that page.
     */
    private List<Integer> bannerIds;
    /**
     * Rebuilt from empty by every createBannerViews call, so it only reflects the most recent
     * build.
     */
    private List<Integer> moduleIds;

    /**
     * Clicks index into this list through each view's tag, so it must stay in the order the pages
     * were built.
     */
    private List<StoreItemBean> items;

    /**
     * sourceCode is passed on to handleItemClick, sourceType decides whether pages get the bottom
     * bar, and pageId goes into the install event.
     */
    private int sourceCode;
    private int sourceType;
    private int pageId;

    public BannerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * GONE cancels the pending step and VISIBLE restarts it only when autoScroll is set; INVISIBLE
     * leaves any pending step in place.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (View.GONE == visibility) {
            stopAutoScroll();
        } else if (visibility == View.VISIBLE) {
            if (autoScroll) {
                startAutoScroll();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        viewPager = (StoreBannerViewPager) findViewById(R.id.banner_content_view);
    }

    /**
     * A null list is ignored and the current pages stay. The field sourceType is used here, so
     * setBannerData must set it first.
     */
    public void setBanners(List<StoreItemBean> infos) {
        if (infos == null) {
            return;
        }

        List<View> views = new ArrayList<View>();
        // Reset before building so the delays line up with the new pages only.
        bannerIds = new ArrayList<Integer>();

        views.addAll(createBannerViews(infos, sourceType, bannerIds));

        // With zero or one page there is nothing to rotate to, so auto-scroll is switched off.
        if (views.size() <= 1) {
            this.autoScroll = false;
        } else if (views.size() == 2) {
            views.addAll(createBannerViews(infos, sourceType, bannerIds));
        }

        showBanners(views);
    }

    /**
     * Stores the routing values before building, because createBannerViews and the click handlers
     * read them from the fields.
     */
    public void setBannerData(List<StoreItemBean> data, int sourceType,
                              int code, int pageId) {
        this.sourceType = sourceType;
        this.sourceCode = code;
        this.pageId = pageId;
        this.items = data;
        setBanners(this.items);
    }

    /**
     * Inflates one page per item, in order. Each item's duration is appended to contentIds and its
     * module id to moduleIds. The container's sourceType decides whether the bottom bar is added.
     */
    private List<View> createBannerViews(List<StoreItemBean> infos, int sourceType,
                                         List<Integer> contentIds) {
        List<View> views = new ArrayList<>();

        moduleIds = new ArrayList<>();

        if (infos == null) {
            return views;
        }

        int count = infos.size();
        for (int i = 0; i < count; i++) {
            StoreItemBean info = infos.get(i);
            // Appended before any field checks, so every item gets a delay entry, even one whose
            // other fields are missing.
            contentIds.add(info.getDuration());

            String imageurl = null;
            BannerInfoBean content = null;
            int moduleId = -1;
            int isFree = 0;

            // A non-empty banner URL wins; the preview of the ad or banner info is only a
            // fallback.
            if (!TextUtils.isEmpty(info.getBannerUrl())) {
                imageurl = info.getBannerUrl();
            }

            // Item source types 3 and 4 read from the ad info and types 1 and 2 from the banner
            // info. Any other type leaves content null, moduleId -1 and isFree 0.
            if (info.getSourceType() == 3 || info.getSourceType() == 4) {
                content = info.getAdInfo();
                moduleId = info.getAdInfo().getMapId();
                isFree = info.getAdInfo().getIsFree();
                if (null == imageurl) {
                    imageurl = info.getAdInfo().getPreview();
                }
            } else if (info.getSourceType() == 1 || info.getSourceType() == 2) {
                content = info.getBannerInfo();
                moduleId = info.getBannerInfo().getModuleId();
                isFree = info.getBannerInfo().getIsFree();
                if (null == imageurl) {
                    imageurl = info.getBannerInfo().getPreview();
                }
            }

            moduleIds.add(moduleId);

            LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout
                    .banner_content_item, null);
            // The tag is the index into infos, which handleBannerClick uses to fetch the item.
            contentView.setTag(i);
            contentView.setOnClickListener(this);

            KPNetworkImageView imageView = (KPNetworkImageView) contentView.findViewById(R
                    .id.banner_content_imageview);

            ImageView labelImageview = (ImageView) contentView.findViewById(R.id
                    .banner_content_label);
            // With no URL the default drawable is set as a background and nothing is loaded from
            // the network.
            if (TextUtils.isEmpty(imageurl)) {
                imageView.setBackgroundDrawable(getContext().getResources().getDrawable(R
                        .drawable.plugin_appinfo_banner_default));
            } else {
                imageView.setDefaultImageResId(R.drawable.plugin_appinfo_banner_default);
                imageView.setImageUrl(imageurl);
            }

            // Values past the end of LABEL_ICONS fall back to 0, which hides the label. For
            // example, with three icons isFree 5 becomes hidden while isFree 2 shows icon 2.
            if (isFree >= BaseStoreAdapter.LABEL_ICONS.length) {
                isFree = 0;
            }
            if (isFree == 0) {
                labelImageview.setVisibility(View.INVISIBLE);
            } else {
                labelImageview.setVisibility(View.VISIBLE);
                labelImageview.setImageResource(BaseStoreAdapter.LABEL_ICONS[isFree]);
            }

            //初始化底部区域
            if (4 == sourceType) {
                // Runs only when the sourceType passed in (not the item's own type) is 4; empty
                // text fields keep whatever the layout shows.
                String bottomIconUrl = null;
                String bottomTitleOne = null;
                String bottomTitleTwo = null;
                String button = null;

                if (content != null) {
                    bottomIconUrl = content.getIcon();
                    bottomTitleOne = content.getTitle();
                    bottomTitleTwo = content.getSubTitle();
                    button = content.getButtonDesc();
                }

                ViewStub viewStub = (ViewStub) contentView.findViewById(R.id
                        .viewstub_banner_bottom_layout);
                // Each item view is freshly inflated, so its stub is inflated exactly once.
                View bottomLayout = viewStub.inflate();

                KPNetworkImageView iconImage = (KPNetworkImageView) bottomLayout.findViewById(R
                        .id.banner_bottom_icon);
                if (!TextUtils.isEmpty(bottomIconUrl)) {
                    iconImage.setImageUrl(bottomIconUrl);
                }

                TextView titleOne = (TextView) bottomLayout.findViewById(R.id
                        .banner_bottom_title_one);
                if (!TextUtils.isEmpty(bottomTitleOne)) {
                    titleOne.setText(bottomTitleOne);
                }

                TextView titleTwo = (TextView) bottomLayout.findViewById(R.id
                        .banner_bottom_title_two);
                if (!TextUtils.isEmpty(bottomTitleTwo)) {
                    titleTwo.setText(bottomTitleTwo);
                }

                TextView btn = (TextView) bottomLayout.findViewById(R.id.banner_bottom_btn);
                if (!TextUtils.isEmpty(button)) {
                    btn.setText(button);
                }

                // The button carries the same index as its page; onClick tells the two apart by
                // view id.
                btn.setTag(i);
                btn.setOnClickListener(this);
            }

            views.add(contentView);
        }
        return views;
    }

    /**
     * An empty or null list returns early and leaves the previous adapter in place.
     */
    private void showBanners(List<View> views) {
        if (views == null || views.size() <= 0) {
            return;
        }
        adapter = new BannerPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        if (views.size() > 1) {
            // Rounds the middle of the adapter's count down to a multiple of the page count, so
            // the start lands on the first page. For example, a count of 1000 with 3 views gives
            // 1000/2=500, 500/3=166, 166*3=498, and 498%3=0.
            currentPosition = adapter.getCount() / 2 / views.size() *
                    views.size();
        } else {
            currentPosition = 0;
        }

        viewPager.setCurrentItem(currentPosition);
        if (currentPosition == 0) {
            // setCurrentItem不会回调onPageSelected函数，所以第一屏需要立即回调
            onPageSelected(currentPosition);
        }

        adapter.instantiateItem(viewPager, currentPosition);
    }

    /**
     * Maps an adapter position to a page delay by modulo; the negative branch keeps the index in
     * range for negative positions. With delays [3000, 5000], position 5 gives index 1 and 5000
     * ms. No delays gives 100 ms.
     */
    private long getDelay(int position) {
        if (bannerIds == null || bannerIds.size() <= 0) {
            return 100;
        }
        int index = position % bannerIds.size();
        if (index < 0) {
            index += bannerIds.size();
        }
        return bannerIds.get(index);
    }

    /**
     * Message 1 advances one page. It does not reschedule itself: the next step comes from
     * onPageScrollStateChanged once the pager is idle again. Clearing autoScroll makes a pending
     * step do nothing.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                autoScrollHandler.removeMessages(1);
                if (viewPager == null || !autoScroll) {
                    return;
                }
                currentPosition++;
                viewPager.setCurrentItem(currentPosition);
            }
        }
    };

    /**
     * Only stores the flag and passes the compat setting to the pager; it does not start or stop
     * the timer. If called before inflation the flag is kept but the pager setting is skipped.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (viewPager == null) {
            return;
        }

        if (autoScroll && Build.VERSION.SDK_INT < 11) {
            viewPager.setAutoScrollCompat(true);
        } else {
            viewPager.setAutoScrollCompat(false);
        }
    }

    /**
     * Schedules the first step with the delay of the next page. It does not check autoScroll; the
     * handler does when the message fires.
     */
    public void startAutoScroll() {
        autoScrollHandler.sendEmptyMessageDelayed(1, getDelay(currentPosition + 1));
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeMessages(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * A user drag cancels the pending step. Reaching idle, after a drag or after an automatic
     * step, schedules the next one. The settling state is ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (!autoScroll) {
            return;
        }
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                autoScrollHandler.removeMessages(1);
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                autoScrollHandler.removeMessages(1);
                autoScrollHandler.sendEmptyMessageDelayed(1, getDelay(currentPosition + 1));
                break;
        }
    }

    /**
     * Keeps currentPosition in step with user swipes, so the next automatic step continues from
     * the page being shown.
     */
    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
        int id = -1;
        if (moduleIds != null && moduleIds.size() > 0) {
            int index = currentPosition % moduleIds.size();
            if (index < 0) {
                index += moduleIds.size();
            }
            id = moduleIds.get(index);
        }
    }

    /**
     * Drops any click within clickInterval of the previous one. Because rejected clicks also
     * update lastClickTime, taps that keep coming less than 300 ms apart are all ignored.
     */
    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < clickInterval) {
            lastClickTime = currentTimeMillis;
            return;
        } else {
            lastClickTime = currentTimeMillis;
        }
        // A page tap counts as a plain banner click; the bottom button takes the install path.
        switch (v.getId()) {
            case R.id.banner_item_layout:
                int index = (Integer) v.getTag();
                handleBannerClick(index, false);
                break;
            case R.id.banner_bottom_btn:
                index = (Integer) v.getTag();
                handleBannerClick(index, true);
                break;
        }
    }

    /**
     * isDown is true for the bottom button. An index outside items, or no items at all, is
     * ignored.
     */
    private void handleBannerClick(int index, boolean isDown) {
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        StoreItemBean bean = items.get(index);
        if (isDown) {
            // 安装
            String clickUrl = null;
            int moduleId = -1;
            // Same type-to-source mapping as createBannerViews; other types leave the URL null and
            // moduleId -1.
            if (bean.getSourceType() == 3 || bean.getSourceType() == 4) {
                clickUrl = bean.getAdInfo().getClickUrl();
                moduleId = bean.getAdInfo().getMapId();
            } else if (bean.getSourceType() == 1 || bean.getSourceType() == 2) {
                clickUrl = bean.getBannerInfo().getClickUrl();
                moduleId = bean.getBannerInfo().getModuleId();
            }

            // The install event is reported before the URL is checked, so it is sent even when no
            // URL exists.
            StorePluginManager.getInstance().reportEventFull("banner_install", String.valueOf
                    (pageId), -1, String.valueOf(moduleId));
            // With no URL the button falls through to the normal item handling, but
            // reportBannerClick is skipped because isDown is true.
            if (!TextUtils.isEmpty(clickUrl)) {
                AppUtil.openUrl(context, clickUrl);
                StorePluginManager.getInstance().reportEventWithPosition("banner_b000",
                        String.valueOf(moduleId), index);
                return;
            }
        }

        // Items of source type 4 are handled with source code 9 in place of the stored sourceCode.
        int sourceType = sourceCode;
        if (bean.getSourceType() == 4) {
            sourceType = 9;
        }
        StorePluginManager.getInstance().handleItemClick(context, bean, sourceType, index);
        if (!isDown) {
            StorePluginManager.getInstance().reportBannerClick(bean, index, sourceType);
        }
    }
}
