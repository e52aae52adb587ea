/*
 * Shows the image grid keyboard: a centred progress spinner under a content layout holding a
 * RecyclerView grid and an accessibility guide banner. On creation it shows the spinner, then
 * either loads up to 200 random images from SylarioRepository when downloads are recorded or asks
 * for all downloads to be checked again. While attached it listens to the download manager's
 * have-text photo task, and a success that comes while still loading triggers the load.
 * onImagesLoaded appends to the adapter's list and hides the spinner; clicking an image hands it
 * to SylarioController, and stopping at the last item shows a toast and calls stopSync.
 */
package com.nordelor.keyboard.sylario.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordelor.keyboard.accessibility_send.AccessibilitySendHelper;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.sylario.SylarioController;
import com.nordelor.keyboard.sylario.SylarioPhotoZipDownloadManager;
import com.nordelor.keyboard.sylario.SylarioStatistics;
import com.nordelor.keyboard.sylario.source.SylarioImage;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.nordelor.keyboard.preferences.view.ProgressBarCircularIndeterminate;
import com.sylario.coolkeyboard.base.callback.Callback;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class SylarioKeyboardView extends FrameLayout implements SylarioPhotoZipDownloadManager.DownloadCallback, SylarioKeyboardAdapter.OnImageClickListener, Callback<List<SylarioImage>> {

    RecyclerView recyclerView;
    SylarioKeyboardAdapter adapter;
    ProgressBarCircularIndeterminate progressBar;
    private ViewGroup contentLayout;

    public SylarioKeyboardView(@NonNull Context context) {
        this(context, null);
    }

    public SylarioKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SylarioKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The spinner is added before the inflated content, so the content is drawn over it;
        // showLoading hides the content to reveal it.
        progressBar = new ProgressBarCircularIndeterminate(getContext(), null);
        FrameLayout.LayoutParams progressPar = new FrameLayout.LayoutParams(ScreenUtil.dpToPx(40.0F), ScreenUtil.dpToPx(40.0F));
        progressPar.gravity = Gravity.CENTER;
        addView(progressBar, progressPar);

        inflate(getContext(), R.layout.sylario_keyboard_content, this);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Makes the content fill the frame whatever the layout file sets.
        contentLayout.setLayoutParams(layoutParams);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int childAdapterPosition = layoutManager.getPosition(view);
                    int itemCount = parent.getAdapter().getItemCount();
                    outRect.top = ScreenUtil.dpToPx(4.0F);
                    outRect.bottom = ScreenUtil.dpToPx(4.0F);
                    if (childAdapterPosition == 0) {
                        outRect.left = ScreenUtil.dpToPx(4.0F);
                        outRect.right = ScreenUtil.dpToPx(2.0F);
                    } else if (childAdapterPosition == itemCount - 1) {
                        outRect.left = ScreenUtil.dpToPx(2.0F);
                        outRect.right = ScreenUtil.dpToPx(4.0F);
                    } else {
                        outRect.left = ScreenUtil.dpToPx(2.0F);
                        outRect.right = ScreenUtil.dpToPx(2.0F);
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling stops, so the toast and stopSync run on every stop
                // at the last item, not during the scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isAtBottom(recyclerView)) {
                        ToastUtil.show(getContext().getString(R.string.sylario_emoji_bottom));
                        SylarioRepository.getInstance().stopSync();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Starts with an empty ArrayList that onImagesLoaded appends to in place.
        adapter = new SylarioKeyboardAdapter(getContext(), new ArrayList<SylarioImage>());
        adapter.setOnImageClickListener(this);
        // Span count comes from the adapter so grid and cell size agree on 4 or 8 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), adapter.getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // When images are available, loadImages calls back synchronously, so onImagesLoaded hides
        // the spinner before init finishes.
        showLoading();
        if (SylarioRepository.getInstance().isAvailable()) {
            SylarioRepository.getInstance().loadImages(this);
        } else {
            // With no recorded files the spinner stays up until onSuccess arrives while attached.
            SylarioRepository.getInstance().resetSync();
        }


        View view = findViewById(R.id.access_guide_layout);
        // The accessibility guide shows only if sylario is enabled, a chat editor is focused and
        // accessibility sending is off.
        boolean showGuide = SylarioRepository.isSylarioEnabled()
                && SylarioController.getInstance().isChatEditor() && !AccessibilitySendHelper.isAccessibilityEnabled(getContext());
        view.setVisibility(showGuide ? View.VISIBLE : View.GONE);
        // Closing only hides the banner in this view; nothing is stored, so a new view works out
        // showGuide again.
        view.findViewById(R.id.access_close).setOnClickListener(v -> {
            hideView(view, v);
        });
        view.findViewById(R.id.access_go).setOnClickListener(v -> {
            openAccessibilitySettings(v);
        });

        // The have-text statistic is sent on every creation; the guide statistic only when the
        // banner is shown.
        SylarioStatistics.sendHaveTextFailStat("1");
        if (showGuide) {
            SylarioStatistics.sendGuideFailStat("1");
        }
    }

    private static void hideView(View view, View v) {
        view.setVisibility(View.GONE);
    }

    /**
     * Opens the system accessibility settings through the helper and records the guide action
     * statistic.
     */
    private void openAccessibilitySettings(View view) {
        AccessibilitySendHelper.openAccessibilitySettings(getContext());
        SylarioStatistics.sendGuideActionStat("1");
    }

    /**
     * The spinner's visibility doubles as the loading flag that onSuccess checks.
     */
    private boolean isLoading() {
        return progressBar.getVisibility() == View.VISIBLE;
    }


    /**
     * True when some child is laid out and the last visible position is the last item, e.g. 40
     * items with 39 visible last. An empty grid has no children and is never at the bottom. The
     * cast holds because the grid manager is a LinearLayoutManager.
     */
    public boolean isAtBottom(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        return visibleItemCount > 0
                && lastVisibleItemPosition == totalItemCount - 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is registered only while attached, under the have-text task id, and removed
        // again in onDetachedFromWindow.
        SylarioPhotoZipDownloadManager.getInstance().registerCallback(SylarioPhotoZipDownloadManager.haveTextPhotoTaskId, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        SylarioPhotoZipDownloadManager.getInstance().unregisterCallback(SylarioPhotoZipDownloadManager.haveTextPhotoTaskId);
        super.onDetachedFromWindow();
    }

    public void showLoading() {
        // INVISIBLE, not GONE, keeps the content's layout space, so the grid does not move when
        // loading ends.
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSuccess() {
        // Loads only while the spinner still shows and files are recorded, so a success after
        // images are shown adds no second batch.
        if (isLoading() && SylarioRepository.getInstance().isAvailable()) {
            SylarioRepository.getInstance().loadImages(this);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onImagesLoaded(final List<SylarioImage> result) {
        // Appends to the adapter's live list and notifies only the new range; e.g. with 200 items
        // present and 150 new ones, positions 200 to 349 are inserted.
        List<SylarioImage> items = adapter.getItems();
        int positionStart = adapter.getItemCount();
        items.addAll(result);
        adapter.notifyItemRangeInserted(positionStart, result.size());
        hideLoading();
    }

    @Override
    public void onImageClick(int position, SylarioImage item) {
        // With no controller the click does nothing; otherwise the controller sends the image with
        // its position.
        SylarioController controller = SylarioController.getInstance();
        if (controller != null) {
            controller.sendImageFile(position, item);
        }
    }

}
