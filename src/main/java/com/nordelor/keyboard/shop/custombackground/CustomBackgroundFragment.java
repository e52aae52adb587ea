/*
 * Runs a keyboard background editor: a featured-background grid loaded page by page from
 * StorePluginManager, gallery or camera images sent through CropImageActivity, clearing, and a
 * transparency slider over a live keyboard preview. List data flows from requestData through the
 * response listener into showFirstPage or appendPage and on to the adapter. Backgrounds reach the
 * preview by restarting loader 2 (after a crop or a featured pick), which returns through
 * onLoadFinished and onBackgroundLoaded to applyBackground. UI updates are posted through
 * BackgroundHandler. newInstance must supply a targetFragment that implements BackgroundCallback
 * before onCreate, and that fragment launches every activity.
 */
package com.nordelor.keyboard.shop.custombackground;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.common.util.LayoutUtil;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.common.util.StorageUtil;
import com.nordelor.keyboard.cropImage.CropImageActivity;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.shop.custombackground.adapter.BackgroundAdapter;
import com.nordelor.keyboard.shop.custombackground.bean.BackgroundItem;
import com.nordelor.keyboard.shop.custombackground.loader.DrawableLoader;
import com.nordelor.keyboard.shop.sticker.AlertDialogFragment;
import com.nordelor.keyboard.shop.sticker.BaseFragment;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.PageRecyclerView;
import com.nordelor.keyboard.storeplugin.view.RotateView;
import com.nordelor.keyboard.storeplugin.view.ThemeActionListener;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.DesiredLayout;
import com.nordelor.keyboard.ui.frame.DebugLog;
import flow.frame.util.CollectionUtil;
import com.nordelor.permission.PermissionAction;
import com.nordelor.permission.PermissionDialogs;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联合背景生成器
 * <ul>
 * <li>精选背景列表（分页加载）</li>
 * <li>从相册选图或拍照，裁剪后作为背景</li>
 * <li>清除背景、调整键盘透明度</li>
 * </ul>
 */
public class CustomBackgroundFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Drawable>,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        BackgroundClickListener {

    /**
     * Holds the fragment only weakly, so delayed messages still in the queue do not keep a
     * destroyed fragment alive. Messages that arrive after it is collected are dropped. Message 0
     * refreshes transparency, 1 and 2 start and finish the head loading view, and 56 records
     * scroll depth.
     */
    private static class BackgroundHandler extends Handler {

        WeakReference<CustomBackgroundFragment> fragmentRef;

        BackgroundHandler(CustomBackgroundFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomBackgroundFragment self = fragmentRef.get();
            if (self == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Drops any other queued 0 messages, so a burst of slider changes causes only
                    // one preview update.
                    removeMessages(msg.what);
                    // The preview exists only after the first applyBackground call, so
                    // transparency changes before that are held in transparentProgress and applied
                    // later.
                    if (self.previewHelper != null && self.previewView != null) {
                        self.previewHelper.updateTransparency(self.transparentProgress, self.background != null);
                    }
                    break;
                case 56:
                    // Posted from onScrolled with a 60 ms delay, at most one at a time, which
                    // throttles the position bookkeeping during a fling.
                    self.updateMaxPosition();
                    break;
                case 1:
                    self.headLoadingView.startLoading();
                    break;
                case 2:
                    self.headLoadingView.finishLoading();
                    // Refreshes the grid once the spinner is finished, so items set during a
                    // restart appear together with the end of loading.
                    self.backgroundList.getAdapter().notifyDataSetChanged();

                    break;
            }
        }
    }

    /**
     * Camera captures are written here and read back from here as the crop source.
     */
    private static final String cameraDirPath = StorageUtil.SDCARD_PATH + "DCIM/Camera/";
    private static final String cameraDirUri = "file://" + cameraDirPath;
    /**
     * Built lazily from the app's files directory on the first activity result. It is static, so
     * every instance shares it.
     */
    private static String filesUriPrefix;

    @Override
    public void onLoadFinished(Loader<Drawable> loader, Drawable data) {
        onBackgroundLoaded(loader, data);
    }

    /**
     * The context given here is replaced in onAttach, which runs for both factory methods.
     */
    public static Fragment newInstance(int type, Context context, Fragment targetFragment) {
        CustomBackgroundFragment fragment = new CustomBackgroundFragment();
        fragment.backgroundType = type;
        fragment.context = context;
        fragment.targetFragment = targetFragment;
        return fragment;
    }

    public static Fragment newInstance(int type, Fragment targetFragment) {
        CustomBackgroundFragment fragment = new CustomBackgroundFragment();
        fragment.backgroundType = type;
        fragment.targetFragment = targetFragment;
        return fragment;
    }

    private Context context;
    private Fragment targetFragment;
    private LoaderManager loaderManager;
    /**
     * Passed to ThemeLayout to size the preview; 1 picks the "Vbackground.png" file names, and 2
     * picks the "h_" statistics ids.
     */
    private int backgroundType = 1;
    private int previewWidth;
    private int previewHeight;
    private DesiredLayout previewLayout;
    SeekBar transparentSeekBar;
    private FrameLayout detectorLayout;
    private RotateView loadingView;
    View reloadButton;//刷新请求按钮
    private PageRecyclerView backgroundList;//背景列表
    private BackgroundAdapter backgroundAdapter;//图片背景列表适配器
    private BackgroundCallback callback;//背景应用回调
    private KeyboardPreview previewHelper;
    private Drawable background;
    private ViewGroup previewView;
    private ImageView emptyView;
    LinearLayout transparentBar;//透明度调节栏
    RelativeLayout keyboardTopLayout;//顶部布局
    /**
     * -1 means no transparency is known yet; applyBackground and onPause skip the value while it
     * is -1.
     */
    private int transparentProgress = -1;
    /**
     * The last value actually pushed to the preview, used by updateTransparency's threshold; -1
     * turns the threshold off for the next change.
     */
    private int lastProgress = -1;
    private AlertDialogFragment cleanDialog;
    private HeadLoadingView headLoadingView;
    /**
     * Set to 1 by a result-code-1 response and raised by appendPage only when a page brought
     * items.
     */
    private AtomicInteger pageIndex = new AtomicInteger(0);//当前页码,自加1得到新请求页码
    private AtomicBoolean loading = new AtomicBoolean(false);//是否正在请求数据
    private Handler handler = new BackgroundHandler(this);
    /**
     * Stored as a count (last visible index + 1); onDestroy passes maxPosition - 3 to
     * CacheManager.clear.
     */
    private int maxPosition = 0;//列表中浏览到的最大位置
    /**
     * Any scroll state change hides the top layout and the transparency bar; applyBackground shows
     * them again.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            keyboardTopLayout.setVisibility(View.GONE);
            transparentBar.setVisibility(View.GONE);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Throttles bookkeeping: while one 56 message is pending, further scroll events add
            // none.
            if (!handler.hasMessages(56)) {
                handler.sendEmptyMessageDelayed(56, 60);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if targetFragment does not implement BackgroundCallback; a null target
        // leaves callback null, which applyBackground checks.
        callback = (BackgroundCallback) targetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customize_background_combine, container, false);
    }

    /**
     * Preview size must be computed before initViews, because setDesiredSize reads it. Cached list
     * data is shown first, then a fresh page 1 is requested.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPreviewSize();
        initViews(view);

        try {
            // A failure to get the loader manager is swallowed; loaderManager then stays null and
            // no saved background is loaded.
            if (this.loaderManager == null && this.getLoaderManager() != null)
                this.loaderManager = getLoaderManager();
        } catch (Exception e) {
        }

        if (this.loaderManager != null) {
            // Loader 1 loads the stored background at start; id 2 is used for new backgrounds and
            // makes onBackgroundLoaded report a custom drawable.
            this.loaderManager.initLoader(1, null, this);
        }

        restoreSavedBackground();
        requestData(true);
    }

    private void initPreviewSize() {
        Point point = ThemeLayout.getPortraitOrLandPoint(getContext(), backgroundType);
        previewWidth = point.x;
        previewHeight = point.y;
    }

    private View contentView;

    private void initViews(View view) {
        contentView = view.findViewById(R.id.customize_background_content);
        previewLayout = view.findViewById(R.id.customize_background_preview);
        previewLayout.setDesiredSize(previewWidth, previewHeight);
        previewLayout.setInterceptEnabled(false);
        keyboardTopLayout = view.findViewById(R.id.customize_background_keyboard_top);
        transparentBar = view.findViewById(R.id.customize_background_transparent_bar);
        transparentSeekBar = view.findViewById(R.id.customize_background_transparent);
        transparentSeekBar.setOnSeekBarChangeListener(this);
        detectorLayout = view.findViewById(R.id.customize_background_dector);
        loadingView = view.findViewById(R.id.customize_background_loading);
        loadingView.setImageResource(R.drawable.custom_background_loading);
        emptyView = view.findViewById(R.id.customize_background_empty);
        initRecyclerView(view);
    }

    private void initRecyclerView(View parent) {
        headLoadingView = parent.findViewById(R.id.head_loading_view);
        backgroundList = parent.findViewById(R.id.custom_background_list);
        // A five-column vertical staggered grid of background thumbnails.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        backgroundList.setLayoutManager(layoutManager);
        backgroundAdapter = new BackgroundAdapter(getActivity());
        // The singleton manager keeps the selected featured id and calls this fragment back; both
        // links are cleared in onDestroy.
        backgroundAdapter.setSelectionHandler(CustomBackgroundManager.getInstance());
        CustomBackgroundManager.getInstance().setListener(this);
        backgroundAdapter.setClickListener(this);

        backgroundList.setPageListener(new ThemeActionListener() {
            @Override
            public void onReset() {
                // The pager asks for the next page through this; isRestart false makes requestData
                // use pageIndex + 1.
                requestData(false);
            }

            @Override
            public void onValuesChanged(int page, int total, int lastPage) {
            }
        });
        backgroundList.setAdapter(backgroundAdapter);
        reloadButton = parent.findViewById(R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) reloadButton.getLayoutParams();
        // Puts the reload button one thumbnail height plus 46 dp below the top of its parent.
        layoutParams.setMargins(0, backgroundAdapter.getThumbSize() + ScreenUtil.dip2px(46.0F), 0, 0);
        reloadButton.setLayoutParams(layoutParams);
    }

    /**
     * 使用已缓存的数据初始化背景列表
     */
    private void restoreSavedBackground() {
        // Uses the same 329 and 1 arguments as requestData's page-1 request, so a cached first
        // page can fill the grid before the network answers.
        String key = PluginKeyFactory.buildKey(329, 1, 1);
        boolean ready = StorePluginManager.getInstance().isReady(key);
        if (ready) {
            Object object = StorePluginManager.getInstance().getResponse(key);
            // Assumes a ready response is always a PluginPackageList.
            PluginPackageList pluginPackageList = (PluginPackageList) object;
            long defaultCategoryId = pluginPackageList.getMainCategoryId();
            PluginCategory categoryInfo = pluginPackageList.getCategory(defaultCategoryId);
            showFirstPage(categoryInfo);
        }
    }

    private void requestData(boolean isRestart) {
        // Hides the reload button first. Because of the isLoading check below, a reload tapped
        // while a load is running is ignored.
        reloadButton.setVisibility(View.GONE);
        if (isLoading()) {
            return;
        }

        // A restart always asks for page 1; otherwise the page after the last one that brought
        // items. For example, after one loaded page, pageIndex 1 gives page 2.
        final int newPage = isRestart ? 1 : (pageIndex.get() + 1);
        setLoadingState(true, isRestart);
        if (!DebugLog.isEnabled()) {
            if (isRestart) {
                DebugLog.log("CustomBg", String.format("刷新页面--开始请求精选背景数据[page=%d]", newPage));

            } else {
                DebugLog.log("CustomBg", String.format("加载更多--开始请求精选背景数据[page=%d]", newPage));

            }
        }
        final ThemeResponseListener listener = new ThemeResponseListener() {
            @Override
            public void onResponse(Object response) {
                reloadButton.setVisibility(View.GONE);
                // Clears the loading flag before the list is changed, so the pager can trigger the
                // next load.
                setLoadingState(false, isRestart);

                PluginPackageList jo = (PluginPackageList) response;
                long defaultCategoryId = jo.getMainCategoryId();
                PluginCategory categoryInfo = jo.getCategory(defaultCategoryId);
                // Result code 1 replaces the grid and resets paging; any other code appends,
                // whether or not the call was a restart.
                if (jo.getResultCode() == 1) {
                    showFirstPage(categoryInfo);
                    // The listener is removed before it is added, so repeated first-page loads
                    // never register it twice.
                    backgroundList.removeOnScrollListener(scrollListener);
                    backgroundList.addOnScrollListener(scrollListener);
                    updateMaxPosition();
                    pageIndex.set(1);
                } else {
                    appendPage(categoryInfo);
                }
                // The reload button shows only when a restart leaves the grid empty; an empty
                // load-more page leaves it hidden.
                if (CollectionUtil.isEmpty(backgroundAdapter.getItems()) && isRestart) {
                    reloadButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!DebugLog.isEnabled()) {
                    if (isRestart) {
                        DebugLog.logDebugError("CustomBg", "刷新页面--请求失败", error);
                    } else {
                        DebugLog.logDebugError("CustomBg", "加载更多--请求失败", error);
                    }
                }
                setLoadingState(false, isRestart);
                error.printStackTrace();
                // On failure the same rule applies: the reload button appears only for a failed
                // restart with nothing listed.
                if (CollectionUtil.isEmpty(backgroundAdapter.getItems()) && isRestart) {
                    reloadButton.setVisibility(View.VISIBLE);
                }
            }
        };
        // Uses the no-cache call for every page, so a reload always fetches fresh data.
        StorePluginManager.getInstance().loadPageDataNoCache(329,
                newPage, 1, listener,
                13);

    }

    /**
     * Replaces the grid only when the category parses to at least one item; a null category or an
     * empty list keeps what is shown.
     */
    private void showFirstPage(PluginCategory categoryInfo) {
        if (categoryInfo == null) {
            return;
        }
        Object jsonData = categoryInfo.getJsonData();
        List<BackgroundItem> items = BackgroundItem.parseList(jsonData);
        if (!DebugLog.isEnabled()) {
            DebugLog.log("CustomBg", String.format("刷新页面--请求成功,加载到%d个数据", items.size()));
        }
        if (items.size() > 0) {
            backgroundAdapter.setItems(items);
            backgroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null categoryInfo is ignored here, as in showFirstPage.
     */
    private void appendPage(PluginCategory categoryInfo) {
        if (categoryInfo == null) {
            return;
        }
        Object jsonData = categoryInfo.getJsonData();
        List<BackgroundItem> items = BackgroundItem.parseList(jsonData);
        if (!DebugLog.isEnabled()) {
            DebugLog.log("CustomBg", String.format("加载更多--请求成功,加载到%d个数据", items.size()));
        }
        // pageIndex advances only when items arrived, so an empty page is asked for again on the
        // next load-more.
        if (items.size() > 0) {
            pageIndex.incrementAndGet();
            backgroundAdapter.addItems(items);
            backgroundAdapter.notifyDataSetChanged();
        }
    }

    boolean isLoading() {
        return loading.get();
    }

    /**
     * Load-more requests toggle the pager's own loading trigger. Restarts drive the head loading
     * view through the handler instead.
     */
    void setLoadingState(boolean state, boolean isRestart) {
        loading.set(state);
        if (!isRestart) {
            if (state) {
                this.backgroundList.disableLoading();
            } else {
                this.backgroundList.enableLoading();
            }
        } else {
            if (state) {
                // Removes a pending delayed finish (2) so an earlier request's finish cannot hide
                // the spinner of this new restart.
                handler.removeMessages(2);
                handler.sendEmptyMessage(1);
            } else {
                // Keeps the head spinner visible for at least 1000 ms after the response before
                // the grid is refreshed.
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    /**
     * 更新列表中浏览到的最大位置
     */
    private void updateMaxPosition() {
        // Converts the last visible index to a count and keeps the largest seen; for example,
        // index 14 gives 15.
        maxPosition = Math.max(maxPosition, backgroundList.getLastVisiblePosition() + 1);
    }

    /**
     * Creates the preview lazily on the first call and adds it to previewLayout only if it has no
     * parent. It then shows the bars, hides the loading overlay, and applies or clears the
     * drawable. The stored transparency is reapplied last.
     */
    public void applyBackground(Drawable drawable, boolean isCustomDrawable) {
        hideLoading();

        background = drawable;
        if (previewView == null) {
            if (previewHelper == null) {
                previewHelper = new KeyboardPreview(context);
            }
            previewView = (ViewGroup) previewHelper.createPreviewWithSize(backgroundType, previewWidth, previewHeight);
            if (previewView != null && previewView.getParent() == null) {
                previewLayout.addView(previewView);
            }
        }

        transparentBar.setVisibility(View.VISIBLE);
        keyboardTopLayout.setVisibility(View.VISIBLE);

        detectorLayout.setVisibility(View.GONE);
        if (background != null) {
            // The callback hears only about non-null backgrounds; clearing does not notify it.
            if (callback != null) {
                callback.onBackgroundApplied(backgroundType, isCustomDrawable);
            }
            ViewCompat.setBackground(previewView, background);
        } else {
            ViewCompat.setBackground(previewView, null);
            // A null drawable also releases the preview helper's own background.
            previewHelper.releaseBackground();
        }

        // Reapplies transparency after each background change, because a new drawable otherwise
        // shows at its default alpha.
        if (transparentProgress != -1) {
            previewHelper.updateTransparency(transparentProgress, background != null);
        }
    }

    /**
     * 加载透明度
     */
    @Override
    public void onResume() {
        // Reloads the saved transparency, then clears the preview if the saved background file no
        // longer exists on disk.
        super.onResume();

        restoreTransparency();

        // Marks the keyboard's state trace with scene 6 while this page is visible; onStop resets
        // it to 0.
        if (CoolKeyboard.stateTrace != null) CoolKeyboard.stateTrace.scene = 6;
        //背景图文件不存在时，清空背景图
        if (loaderManager != null) {
            String bgPath = BackgroundUtil.getBackgroundPath(getContext(), backgroundType);
            if (!FileUtil.fileExists(bgPath)) {
                applyBackground(null, false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CoolKeyboard.stateTrace != null) CoolKeyboard.stateTrace.scene = 0;
    }

    /**
     * setProgress may call onProgressChanged. lastProgress is reset afterwards, so the user's next
     * slider move always reaches the preview.
     */
    private void restoreTransparency() {
        transparentProgress = loadTransparency();
        if (transparentProgress != -1) {
            transparentSeekBar.setProgress(transparentProgress);
        }
        lastProgress = -1;
    }

    /**
     * 保存透明度
     */
    @Override
    public void onPause() {
        super.onPause();
        if (transparentProgress != -1) {
            saveTransparency(transparentProgress);
        }
    }

    /**
     * Writes the same value under both keys, while loadTransparency reads only "Transparent1".
     */
    private void saveTransparency(int progress) {
        ThemeSettings.putInt(context.getApplicationContext(), "Transparent2", progress);
        ThemeSettings.putInt(context.getApplicationContext(), "Transparent1", progress);
    }

    private int loadTransparency() {
        // Returns -1 when nothing is saved, which leaves the slider at its layout default.
        return ThemeSettings.getInt(context.getApplicationContext(), "Transparent1", -1);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are ignored, so they cannot trigger duplicate
        // reloads.
        if (LayoutUtil.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.reload_btn) {
            requestData(true);
        }
    }

    /**
     * Tries ACTION_PICK first and falls back to a local-only GET_CONTENT. If neither resolves,
     * nothing happens. The target fragment starts it with code 10 + backgroundType, for example 11
     * for type 1.
     */
    private void startPickImage() {

        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");

        if (pickIntent.resolveActivity(context.getPackageManager()) != null) {
            targetFragment.startActivityForResult(pickIntent, buildRequestCode(1));
        } else {
            //Fallback to GET_CONTENT.
            Intent getIntent = createGetContentIntent();
            if (getIntent.resolveActivity(context.getPackageManager()) != null) {
                targetFragment.startActivityForResult(getIntent, buildRequestCode(1));
            }
        }

    }

    private Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        return intent;
    }

    private void showClearDialog() {
        // Checks both types 1 and 2, so a background set for either one enables clearing.
        if (!BackgroundUtil.hasBackground(getContext(), 1)
                && !BackgroundUtil.hasBackground(getContext(), 2)) {
            Toast.makeText(getContext(), "You should set the background first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is built once and reused; its listeners act on this fragment's current state
        // when clicked.
        if (cleanDialog == null) {
            cleanDialog = AlertDialogFragment.newInstance3(
                    context.getResources().getString(R.string.common_attention),
                    context.getResources().getString(R.string.custom_background_clean_tips),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resetting lastProgress makes the next slider change apply at once to
                            // the cleared preview.
                            lastProgress = -1;//重置上次记录的透明度
                            cleanDialog.dismiss();
                            BackgroundUtil.clearBackground(getContext());
                            applyBackground(null, false);

                            // Also clears the featured selection, so no grid item stays marked
                            // after the background is removed.
                            backgroundAdapter.getSelectionHandler().setSelectedId(null);
                            backgroundAdapter.notifyDataSetChanged();

                            ThemeStatistic.sendBackDelete(1);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cleanDialog.dismiss();
                            ThemeStatistic.sendBackDelete(0);
                        }
                    });
        }

        FragmentManager fm = getChildFragmentManager();
        // Removes a dialog that is still added before showing it again, because showing an added
        // fragment throws.
        if (cleanDialog.isAdded()) {
            fm.beginTransaction().remove(cleanDialog).commit();
        }
        cleanDialog.show(fm, "AlertDialogFragment");
    }

    /**
     * Asks for a PNG scaled to the preview size with the preview's aspect ratio, so the crop fits
     * the keyboard exactly; for example, a 1080 × 600 preview gives a 1080 × 600 output.
     */
    private void startCrop(Uri source, Uri target) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", previewWidth);
        intent.putExtra("aspectY", previewHeight);
        intent.putExtra("outputX", previewWidth);
        intent.putExtra("outputY", previewHeight);
        // Started as 10 × 2 + backgroundType, for example 22 for type 2.
        targetFragment.startActivityForResult(intent, buildRequestCode(2));
    }

    /**
     * 处理选图、拍照、裁剪的结果
     *
     * @param requestCode 1: 选图, 2: 裁剪, 3: 拍照
     * @param resultCode  结果码
     * @param data        返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after onDetach nulled the context are ignored.
        if (context == null)
            return;
        // Any result other than RESULT_CANCELED is handled, including custom result codes.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // Gallery (1) falls through into the camera case (3); both only choose a source
                // and then start the crop.
                case 1:

                case 3: {
                    Uri srcUri;
                    if (requestCode == 1) {
                        if (data == null) {
                            return;
                        }
                        srcUri = data.getData();
                    } else {
                        // A camera capture is read back from the fixed file launchCamera wrote,
                        // because the capture intent returns no data when an output is given.
                        srcUri = Uri.parse(cameraDirUri + (backgroundType == 1 ?
                                "Vbackground.png" : "Hbackground.png"));
                    }

                    if (filesUriPrefix == null) {
                        filesUriPrefix = "file://" + context.getFilesDir().getAbsolutePath() + "/";
                    }
                    // The crop output always goes to "Vbackground.png" in the app files directory,
                    // whatever the background type.
                    Uri dstUri = Uri.parse(filesUriPrefix + "Vbackground.png");
                    startCrop(srcUri, dstUri);
                    break;
                }

                case 2: {
                    // A crop finished: the temporary background is removed and the featured
                    // selection is cleared. Loader 2 is restarted to read the new image, and the
                    // result arrives in onLoadFinished.
                    BackgroundUtil.removeTempBackground(getContext());
                    showLoading();//显示加载中
                    backgroundAdapter.getSelectionHandler().setSelectedId(null);//未选择精选，删除预选数据
                    backgroundAdapter.notifyDataSetChanged();

                    try {
                        if (this.loaderManager == null && this.getLoaderManager() != null)
                            this.loaderManager = getLoaderManager();
                    } catch (Exception e) {
                    }

                    if (loaderManager != null) {
                        loaderManager.restartLoader(2, null, this);
                    }
                }
                break;
            }
        }
    }

    private void updateTransparency(int progress) {
        // Always keeps the latest value for saving, but pushes it to the preview only when it
        // moved more than 3 from the last pushed value. For example, after 50, a move to 52 is
        // skipped and 54 applies.
        transparentProgress = progress;
        if (lastProgress != -1) {
            if (Math.abs(progress - lastProgress) <= 3) {
                return;
            }
        }
        lastProgress = progress;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    private int buildRequestCode(int requestCode) {
        // Packs the action and the background type into one code; for example, camera (3) with
        // type 2 gives 32.
        return 10 * requestCode + backgroundType;
    }

    /**
     * Unregisters from the shared manager and releases the preview before the view goes away.
     * Cached thumbnails are trimmed using maxPosition - 3, for example clear(17) after scrolling
     * to 20.
     */
    @Override
    public void onDestroy() {
        CustomBackgroundManager.getInstance().setListener(null);
        backgroundAdapter.getSelectionHandler().setSelectedId(null);
        backgroundAdapter.setSelectionHandler(null);
        if (previewView != null) {
            previewLayout.removeView(previewView);
            previewView = null;
        }
        if (previewHelper != null) {
            previewHelper.release();
            previewHelper = null;
        }
        background = null;
        CacheManager.clear(maxPosition - 3);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Shows the overlay and spinner while a cropped image loads; applyBackground hides the overlay
     * and hideLoading the spinner.
     */
    private void showLoading() {
        if (detectorLayout != null) {
            detectorLayout.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Drawable> onCreateLoader(int id, Bundle args) {
        // Both loader ids use the same loader sized to the preview; only the id tells a fresh
        // custom image from the stored one.
        return new DrawableLoader(context, backgroundType, previewWidth, previewHeight);
    }

    public void onBackgroundLoaded(Loader<Drawable> loader, Drawable background) {
        // Runs before applyBackground replaces the field, so a null previous background counts as
        // an "add" and any other as an "alter".
        reportSuccessStat();
        applyBackground(background, loader.getId() == 2);
    }

    @Override
    public void onLoaderReset(Loader<Drawable> loader) {
        // Clears the preview when the loader's data goes away.
        applyBackground(null, false);
    }

    @Override
    public void onGalleryClick() {
        startPickImage();
    }

    @Override
    public void onCameraClick() {
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // Requests CAMERA at runtime with a rationale. When granted it launches the camera; when
        // denied it shows the settings dialog only for permissions denied permanently.
        AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).rationale(new PermissionAction()).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                launchCamera();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                // Skips the dialog if the fragment has been detached while the request was
                // pending.
                if (isDetached()) {
                    return;
                }
                if (AndPermission.hasAlwaysDeniedPermission(getContext(), permissions)) {
                    PermissionDialogs.showDeniedDialog(getActivity(), permissions, null);
                }
            }
        }).start();
    }

    @Override
    public void onClearClick() {
        showClearDialog();
    }

    /**
     * The selected item is not read; restarting loader 2 reloads the background through the same
     * path as a finished crop.
     */
    @Override
    public void onBackgroundApplied(BackgroundItem item) {
        if (loaderManager != null) {
            loaderManager.restartLoader(2, null, this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateTransparency(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void reportStat(String id) {
        StatisticsReporter.reportEvent(id, "-1", "-1");
    }

    private void reportAlterSuccess() {
        reportStat(backgroundType == 2 ?
                "h_alter_success" : "s_alter_success");
    }

    private void reportAddSuccess() {
        reportStat(backgroundType == 2 ?
                "h_add_success" : "s_add_success");
    }

    private void reportSuccessStat() {
        if (background == null) {
            reportAddSuccess();
        } else {
            reportAlterSuccess();
        }
    }

    /**
     * Does nothing without a target fragment, because every activity result must come back through
     * it.
     */
    private void launchCamera() {
        if (targetFragment == null) {
            return;
        }
        try {
            FileUtil.makeDirs(cameraDirPath);

            String fileName = backgroundType == 1 ?
                    "Vbackground.png" : "Hbackground.png";

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri imageUri = AndPermission.getFileUri(CoolKeyboardApplication.getAppContext(), new File(cameraDirPath + fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(cameraDirUri + fileName));
            }
            targetFragment.startActivityForResult(intent, buildRequestCode(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
