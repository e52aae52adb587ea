/*
 * Shows the detail page for one sticker pack and drives its download. The bean comes in through
 * newInstance. onCreateView builds the title bar, header, footer and list. loadData copies the
 * bean's URLs and names into fields, bindSticker fills the views, and initDownloader creates the
 * DownloadNotifier whose callbacks swap the download button for the progress view. Install state
 * is read from ZipPackageManager at view creation and again on package events registered in
 * onActivityCreated, and it decides whether icons and backgrounds come from the installed pack or
 * from URLs.
 */
package com.nordelor.keyboard.shop.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.common.util.DeviceUtils;
import com.nordelor.keyboard.common.util.PackageUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.download.DownloadNotifier;
import com.nordelor.keyboard.download.listener.DownloadActionListener;
import com.nordelor.keyboard.download.listener.DownloadProgressListener;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.nordelor.keyboard.shop.adapter.StickerDetailAdapter;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.ThemeDownloadView;
import com.nordelor.keyboard.ui.AnimationHelper;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.StickerShareLinearLayout;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataItem2;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataItem;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.Calendar;
import java.util.List;

/**
 * <br>类描述:贴纸详情界面
 */
public class StickerDetailFragment extends BaseShopFragment implements AdapterView.OnItemLongClickListener,
        DownloadActionListener, DownloadProgressListener, PluginTitleBar.BackListener {

    private ListView listView;
    private StickerDetailAdapter stickerDetailAdapter;
    private KPNetworkImageView iconImage;
    private TextView nameText;
    private KPNetworkImageView bgImage;
    private RelativeLayout footerLayout;
    private RelativeLayout headerLayout;
    private RippleView downloadButton;
    private TextView copyrightText;
    private ThemeDownloadView progressButton;
    /**
     * Static preview URLs from the bean; loadData calls bindSticker only when this list is
     * non-empty, and its first entry is the last fallback for the header icon.
     */
    private List<String> mImages;
    /**
     * Animated preview URLs, read only when the bean is animated, so the list stays null for
     * static packs.
     */
    private List<String> mAnimatedImages;
    private StickerInfoBean info;
    private int titleBarBottom;
    private PluginTitleBar mTitleBar;
    private PluginTitleBar mMainTitlebar;
    private String pkgName;
    private String bannerUrl;
    private String downUrl;
    // 贴纸名称
    private String name;
    // 开发者
    private String developer;
    private Animation showAnim;
    private Animation hideAnim;
    private View divider;
    private View shareDivider;
    private StickerShareLinearLayout shareLayout;
    /**
     * Read once in onAttach; gates the share views in showInstalledState and the share reveal in
     * onResume.
     */
    private boolean shareEnabled;
    private int semiCircleMargin;
    private ImageView semiCircleImage;
    private ImageView defaultBgImage;

    // De-duplicate share-init: loadShareItems should be called once after install state changes.
    private boolean shareInitialized;
    // One-shot show of the share container when the detail page becomes visible.
    private boolean shareAnimShown;

    /**
     * Taken from faceManager in onAttach; answers whether the pack is installed and builds the
     * Context used to read the pack's resources.
     */
    private ZipPackageManager zipManager;
    /**
     * Created with the fragment and set to null in onDestroy after its caches are released.
     */
    private FaceStickerDataManager faceManager = new FaceStickerDataManager(CoolKeyboardApplication.getAppContext());

    /**
     * Created in initDownloader under stickerId and detached and cleared in onDestroy; the start,
     * pause and cancel actions and requestDownload call it directly.
     */
    private DownloadNotifier downloadTask;
    private String stickerId;
    private static final boolean frameEnabled = !DebugLog.isSilent();
    /**
     * Drops a click that comes within 1000 ms of the previous one; onClick checks it first.
     */
    private ClickThrottle mClickThrottle = new ClickThrottle(1000L);

    /**
     * The bean must be set before onCreateView runs, because that method reads the package name
     * from it without a null check.
     */
    public static StickerDetailFragment newInstance(StickerInfoBean info) {
        StickerDetailFragment fragment = new StickerDetailFragment();
        fragment.setStickerInfo(info);
        return fragment;
    }

    public void setStickerInfo(StickerInfoBean info) {
        this.info = info;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        semiCircleMargin = activity.getResources().getDimensionPixelSize(R.dimen.sticker_detail_semi_circle_image_margin);
        shareEnabled = StoreInitializer.isShareEnabled();
        zipManager = faceManager.getZipManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so onResume can hide the host's shared title bar while this page shows its own, and
        // onStop can restore it.
        mMainTitlebar = host.getTitleBar();
        // Package add, refresh and removal events reach updateInstallState through this
        // registration; onDestroy removes it.
        KeyboardPackageManager.getInstance().addListener(this);
        // Lets onResume play the share reveal once after each activity creation.
        shareAnimShown = false;
        LocalAppDetailActivity.sActive.set(false);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTitleBar = (PluginTitleBar) view.findViewById(R.id.sticker_title_bar);

        // The share action is keyed by a drawable id, and onClick matches the clicked view's id
        // against that same drawable id.
        mTitleBar.setActionIcons(new int[] {R.drawable.sticker_detail_share_icon}, false, this);
        divider = view.findViewById(R.id.sticker_headtitle_divider);
        shareDivider = view.findViewById(R.id.sticker_detail_share_divider);
        shareLayout = (StickerShareLinearLayout) view.findViewById(R.id.sticker_detail_share_layout);
        // Returning true consumes every touch on the share container, so taps there never fall
        // through to the views behind it.
        shareLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        initHeader();
        initFooter();
        bgImage = (KPNetworkImageView) view.findViewById(R.id.sticker_detail_bg_image);
        bgImage.setShowDefaultImage(false);

        // When the network background arrives, the default placeholder is hidden and the bitmap
        // goes through setBackgroundBitmap to be widened to the screen.
        bgImage.setImageLoadListener(new KPNetworkImageView.ImageLoadListener() {

            @Override
            public boolean onBitmapLoaded(Bitmap bmp) {
                bgImage.setVisibility(View.VISIBLE);
                defaultBgImage.setVisibility(View.GONE);
                setBackgroundBitmap(bmp);
                return true;
            }

        });

        listView = (ListView) view.findViewById(R.id.sticker_detail_listview);
        if (DeviceUtils.supportsOverScroll()) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Header and footer are added here, before bindAdapter calls setAdapter, which older
        // ListView versions require.
        listView.addHeaderView(headerLayout);
        listView.addFooterView(footerLayout);
        downloadButton = (RippleView) view.findViewById(R.id.sticker_detail_download);
        downloadButton.setOnClickListener(this);
        progressButton = (ThemeDownloadView) view.findViewById(R.id.sticker_detail_pause);
        progressButton.setDownloadListener(this);
        pkgName = info.getPkgName();
        // The normalized name is the key for every install check and package Context below and is
        // the value compared in updateInstallState.
        pkgName = PackageUtils.normalize(pkgName);
        // An installed pack hides the download controls at once. Otherwise the button stays and
        // the footer gets 74dp of bottom padding.
        if (zipManager.isPackageAvailable(pkgName)) {
            showInstalledState();
            installed = true;
        } else {
            downloadButton.setOnClickListener(this);
            copyrightText.setPadding(0, 0, 0, ScreenUtil.dpToPx(74.0f));
        }
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
        mTitleBar.setBackgroundDrawable(drawable);
        mTitleBar.setBackListener(this);
        mTitleBar.setTitle("");
        // Created here with the activity; bindAdapter creates one only if this is still null.
        stickerDetailAdapter = new StickerDetailAdapter(getActivity(), faceManager);
        // Computed before loadContent or initData can run initDownloader, which keys the
        // DownloadNotifier by this id.
        stickerId = buildStickerId(info);
        return view;
    }

    // Identifier key for the download task.
    private String buildStickerId(StickerInfoBean info) {
        // A null bean maps to "0". Otherwise the two hash codes are added as int values, so a sum
        // past Integer.MAX_VALUE wraps before widening to long. If downUrl hashes to 5 and pkgName
        // to 7 the id is "12", and two null strings also give "0".
        if (info == null) {
            return "0";
        }
        String downUrl = info.getDownUrl();
        String pkgName = info.getPkgName();
        long id = (downUrl == null ? 0 : downUrl.hashCode()) + (pkgName == null ? 0 : pkgName.hashCode());
        return String.valueOf(id);
    }

    private void initHeader() {
        headerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.sticker_detail_header_layout, null);
        View headTop = headerLayout.findViewById(R.id.top_item_layout);
        headTop.setBackgroundColor(Color.WHITE);
        iconImage = (KPNetworkImageView) headerLayout.findViewById(R.id.sticker_detail_icon);
        nameText = (TextView) headerLayout.findViewById(R.id.sticker_detail_name);
        defaultBgImage = (ImageView) headerLayout.findViewById(R.id.sticker_detail_bg_default);
        semiCircleImage = (ImageView) headerLayout.findViewById(R.id.sticker_detail_semi);
        semiCircleImage.setImageResource(ResourceUtils.getDrawableId(getActivity(), "semi_circle"));
    }

    private void initFooter() {
        footerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.sticker_detail_footer_layout, null);
        copyrightText = (TextView) footerLayout.findViewById(R.id.sticker_detail_copyright_text);
    }

    private void initDownloader() {
        // initAnimations runs before resume so that showAnim and hideAnim already exist when
        // download callbacks call showView or hideView.
        downloadTask = new DownloadNotifier(context, this, stickerId);
        initAnimations();
        downloadTask.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyPageShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainTitlebar.setVisibility(View.GONE);
        titleBarBottom = mTitleBar.getBottom();
        if (installed && shareEnabled && !shareAnimShown) {
            shareAnimShown = true;
            AnimationHelper.slideUpIn(shareDivider);
            shareLayout.onLayoutShown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mMainTitlebar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadContent() {
        loadData();
    }

    /**
     * Fills the header, list, share info and footer from the fields set in loadData. bindAdapter
     * runs first because loadGifFace and loadFaceIcon read adapter item 0. The background comes
     * from the installed pack when possible, else from the banner URL.
     */
    private void bindSticker(StickerInfoBean stickerBean) {
        bindAdapter();
        notifyPageShown();
        nameText.setText(name);
        mTitleBar.setTitle(name);
        shareLayout.setShareInfo(name, pkgName, bgImage);
        // Bind the display image of the sticker
        loadStickerIcon(stickerBean.isAnimated());
        FragmentActivity activity = getActivity();
        // Short-circuit evaluation tries loadFaceBitmap only for installed packs; a false result
        // from it also falls back to the banner.
        if (!(installed && loadFaceBitmap(activity))) {
            // Banner as background when the installed background can't be used.
            bgImage.setImageUrl(bannerUrl);
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // The copy_right format receives the current calendar year as its argument.
        copyrightText.setText(String.format(getString(R.string.copy_right), String.valueOf(year)));
    }

    // Load the built-in background image and use it as the background. Return success or failure.
    private boolean loadFaceBitmap(Context context) {
        // Returns false if the pack has no base entry, no Context can be built, the bitmap is null
        // or anything throws. Once a Context exists the placeholder is hidden and bgImage shown
        // even if the bitmap is null, leaving bindSticker to load the banner into it.
        try {
            FaceDataItem2 faceDataItem = faceManager.getStickerBase(context, pkgName);
            if (faceDataItem == null) {
                return false;
            }
            // 获取贴纸的Context
            Context cloneContext = zipManager.createContext(StickerDetailFragment.this.context, pkgName);
            if (cloneContext != null) {
                int drawableBgId = faceDataItem.index;
                Bitmap bitmap = faceManager.getStickerBitmap(cloneContext, pkgName, drawableBgId);
                defaultBgImage.setVisibility(View.GONE);
                bgImage.setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    setBackgroundBitmap(bitmap);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // Load the first image of the sticker
    private void loadStickerIcon(boolean isAnimated){
        // Animated packs on devices that play GIFs try the installed GIF, then the first animated
        // URL. Other packs try the installed static face when installed. Whatever is not resolved
        // ends with the first static URL, including an animated pack whose animated list is null
        // or empty.
        if(isAnimated && DeviceUtils.supportsGifPlayback()){
            if (installed && loadGifFace())
                return;
            if(null != mAnimatedImages && mAnimatedImages.size() > 0) {
                GifDataManager2.getInstance(CoolKeyboardApplication.getAppContext()).loadGif(mAnimatedImages.get(0), iconImage,R.drawable.image_loading_default);
                return;
            }
        } else if (installed && loadFaceIcon()) {
            return;
        }
        if (null != mImages && mImages.size() > 0)
            iconImage.setImageUrl(mImages.get(0));
    }

    // Load the first image of the sticker
    private boolean loadGifFace() {
        // Reads the raw GIF bytes of adapter item 0 from the pack's Context and hands them to
        // Glide. It succeeds only when that item is a FaceStickerDataItem; any exception returns
        // false so loadStickerIcon falls back to URLs.
        Context cloneContext;
        try {
            cloneContext = zipManager.createContext(StickerDetailFragment.this.context, pkgName);
            Object dataItem = stickerDetailAdapter.getItem(0);
            if (dataItem instanceof FaceStickerDataItem) {
                int drawableFaceId = ((FaceStickerDataItem) dataItem).drawableGifId;
                byte[] facebyte = FaceStickerDataManager.readRawResource(cloneContext, drawableFaceId);
                GlideHelper.withActivity(getActivity()).asGif().load(facebyte).placeholder(R.drawable.image_loading_default).into(iconImage);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Load the first image of the sticker
    private boolean loadFaceIcon() {
        // Same lookup as loadGifFace but with the static face id and a decoded bitmap; a null
        // bitmap also returns false.
        Context cloneContext;
        try {
            cloneContext = zipManager.createContext(StickerDetailFragment.this.context, pkgName);
            Object dataItem = stickerDetailAdapter.getItem(0);
            if (dataItem instanceof FaceStickerDataItem) {
                int drawableFaceId = ((FaceStickerDataItem) dataItem).drawableFaceId;
                Bitmap itemBip = faceManager.getStickerBitmap(cloneContext, pkgName, drawableFaceId);
                if (itemBip != null) {
                    iconImage.setImageBitmap(itemBip);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void loadData() {
        // Without any static image URL nothing is bound, but the downloader is still created.
        showLoading();
        StickerInfoBean stickerBean = info;
        mImages = stickerBean.getImages();
        if(stickerBean.isAnimated()){
            mAnimatedImages = stickerBean.getAnimatedImages();
        }
        bannerUrl = stickerBean.getBanner();
        downUrl = stickerBean.getDownUrl();
        name = stickerBean.getName();
        developer = stickerBean.getDeveloper();
        if (mImages != null && mImages.size() > 0) {
            bindSticker(stickerBean);
        }
        initDownloader();
    }

    @Override
    protected void initData() {
        loadData();
    }

    /**
     * Does nothing without image URLs or with a missing or finishing activity. The adapter
     * receives both URL lists, the package name and the install flag.
     */
    private void bindAdapter() {
        if (mImages == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (stickerDetailAdapter == null) {
            stickerDetailAdapter = new StickerDetailAdapter(activity, faceManager);
        }
        listView.setAdapter(stickerDetailAdapter);
        stickerDetailAdapter.setData(mImages, mAnimatedImages, pkgName, installed);
    }

    @Override
    public void onBackClick() {
        navigator.popFragment();
    }

    @Override
    public void onClick(View v) {
        // The throttle runs before super.onClick, so a too-fast second tap triggers nothing at
        // all.
        if (mClickThrottle.isFastClick()) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            // Both share icon variants lead to the same share call, with type 2 and the pack's
            // display name, followed by a share statistic.
            case R.drawable.sticker_detail_share_icon_black:
            case R.drawable.sticker_detail_share_icon:
                String shareName = name;
                StoreInitializer.share(getActivity(), 2, shareName, pkgName, null, true);
                ThemeStatistic.sendStickerShare(pkgName);
                break;
            case R.id.sticker_detail_download:
                // When activation is needed the click stops here, so neither the download nor its
                // statistic is sent.
                if(ActivateController.needActivate())
                    return;
                requestDownload(info);
                ThemeStatistic.sendStickerDown(pkgName);
                break;

            default:
                break;
        }
    }

    private void requestDownload(StickerInfoBean stickerBean) {
        // Used by the download button and by the progress view's start action, so restarting after
        // a pause also goes through startDownload.
        downloadTask.startDownload(2, stickerBean.getPkgName(), stickerBean.getDownUrl());
    }

    @Override
    public void start() {
        requestDownload(info);
    }

    @Override
    public void pause() {
        downloadTask.pause();
    }

    @Override
    public void cancel() {
        downloadTask.cancel();
    }

    @Override
    public void onStarted() {
        // Stays unclickable until onCancelled or onError re-enables it, so taps while connecting
        // do nothing.
        downloadButton.setClickable(false);
        downloadButton.setText(R.string.download_connecting);
    }

    @Override
    public void onPrepared() {
        // Swaps the button for the progress view using the slide animations.
        hideView(downloadButton);
        showView(progressButton);
    }

    @Override
    public void onPaused() {
        progressButton.setDownloading(false);
    }

    @Override
    public void onProgress(int progress) {
        progressButton.updateProgress(progress);
    }

    @Override
    public void onComplete() {
        // Reports the success event with the bean's map id and list position, then hides both
        // download views; the installed layout is applied only when a package event reaches
        // updateInstallState.
        StorePluginManager.getInstance().reportEventWithPosition("a000_succ", info.getMapId() + "", info.getPosition());
        downloadButton.setVisibility(View.GONE);
        hideView(progressButton);
        progressButton.resetToPaused();
    }

    @Override
    public void onCancelled() {
        downloadButton.setText(R.string.theme_to_download);
        progressButton.resetToPaused();
        downloadButton.setClickable(true);
        hideView(progressButton);
        showView(downloadButton);
    }

    @Override
    public void onError(int error, String msg) {
        // Restores the same idle button state as onCancelled; the message is toasted only when
        // DebugLog is not silent.
        downloadButton.setText(R.string.theme_to_download);
        progressButton.resetToPaused();
        downloadButton.setClickable(true);
        hideView(progressButton);
        showView(downloadButton);
        if (!DebugLog.isSilent()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPackageAdded(String packageName) {
        updateInstallState(packageName);
    }

    @Override
    public void onThemeRefreshed(String packageName) {
        super.onThemeRefreshed(packageName);
        updateInstallState(packageName);
    }

    @Override
    public void onThemeRemoved(String packageName) {
        super.onThemeRemoved(packageName);
        updateInstallState(packageName);
    }

    // Refresh the install-dependent UI when this sticker's package changes.
    private void updateInstallState(String packageName) {
        // Events for other packages are ignored. An installed pack gets the installed layout, and
        // share items load here only if they have not been loaded already. Otherwise the download
        // button returns with 74dp footer padding. The adapter is told the new state in both
        // cases.
        if (TextUtils.equals(pkgName, packageName)) {
            boolean installed = zipManager.isPackageAvailable(pkgName);
            if (installed) {
                showInstalledState();
                if (!shareInitialized) {
                    shareLayout.loadShareItems();
                    shareInitialized = true;
                }
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                shareDivider.setVisibility(View.GONE);
                copyrightText.setPadding(0, 0, 0, ScreenUtil.dpToPx(74.0f));
            }
            stickerDetailAdapter.setUseStickerItems(installed);
        }
    }

    /**
     * Set in onCreateView when the pack is available; decides whether bindSticker and
     * loadStickerIcon read from the installed pack.
     */
    private boolean installed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the package listener and the image callback, empties and releases the face
        // manager's caches, detaches the download notifier and clears the shared active flag.
        KeyboardPackageManager.getInstance().removeListener(this);
        if (bgImage != null) {
            bgImage.setImageLoadListener(null);
        }
        if (faceManager != null) {
            faceManager.clearDataCache();
            faceManager.clearStickerList();
            faceManager.releaseCache();
            faceManager = null;
        }
        if (downloadTask != null) {
            downloadTask.detach();
            downloadTask = null;
        }
        LocalAppDetailActivity.sActive.set(false);
    }

    private void setBackgroundBitmap(Bitmap bmp) {
        // Bitmaps at least as wide as the screen are shown unchanged. Narrower ones are scaled to
        // screen width keeping their ratio: 360x200 on a 1080-wide screen gives factor 3.0 and a
        // 1080x600 bitmap. A zero width returns without setting anything, and a failed scale shows
        // the original.
        if (bmp == null) {
            return;
        }
        int bgWidth = bmp.getWidth();
        int bgHeight = bmp.getHeight();
        if (bgWidth >= ScreenUtil.screenWidth) {
            bgImage.setImageBitmap(bmp);
            return;
        }
        if (bgWidth == 0) {
            return;
        }
        float factor = (float) (ScreenUtil.screenWidth) / bgWidth;
        bgHeight = (int) (bgHeight * factor);
        Bitmap bmpNew = BitmapUtils.scaleBitmap(bmp, ScreenUtil.screenWidth, bgHeight);
        if (bmpNew != null) {
            bgImage.setImageBitmap(bmpNew);
        } else {
            bgImage.setImageBitmap(bmp);
        }
    }

    private void showInstalledState() {
        // Hides both download views. With sharing enabled the share views appear, their items
        // load, shareInitialized is set and the footer keeps 74dp padding; otherwise the padding
        // drops to 18dp.
        downloadButton.setVisibility(View.GONE);
        progressButton.setVisibility(View.GONE);
        if (shareEnabled) {
            shareLayout.setVisibility(View.VISIBLE);
            shareDivider.setVisibility(View.VISIBLE);
            copyrightText.setPadding(0, 0, 0, ScreenUtil.dpToPx(74.0f));
            shareLayout.loadShareItems();
            shareInitialized = true;
        } else {
            copyrightText.setPadding(0, 0, 0, ScreenUtil.dpToPx(18.0f));
        }
    }

    private void showView(View view) {
        // isShown is false when the view or any ancestor is not visible, so a view already on
        // screen is not animated again.
        if (view.isShown()) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(showAnim);
    }

    private void hideView(View view) {
        if (!view.isShown()) {
            return;
        }
        view.setVisibility(View.GONE);
        view.startAnimation(hideAnim);
    }

    private void initAnimations() {
        // The show animation starts one parent height below its place and slides up over 200 ms
        // after a 200 ms delay; the hide animation slides down by one parent height over 200 ms
        // with no delay.
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        showAnim.setDuration(200);
        showAnim.setInterpolator(new LinearInterpolator());
        showAnim.setStartOffset(200);

        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        hideAnim.setDuration(200);
        hideAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sticker_detail_layout;
    }

    @Override
    protected boolean hasCachedData() {
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
