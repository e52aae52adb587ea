/*
 * Lets the user start an avatar in one of two ways: pick a gender and open the camera, or pick a
 * famous avatar from a three-column grid and generate emoji from it. Both paths first ask the
 * presenter whether material must be downloaded. If it must, the download view shows progress, and
 * onDownloadSuccess later resumes the chosen path, deferring it through pendingRefresh when the
 * page is not visible. The gender and selectedAvatar fields carry the choice across that wait, and
 * onGenerateDone switches the parent to the result page.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.select;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.nordelor.keyboard.avataremoji.event.AvatarEvents;
import com.nordelor.keyboard.avataremoji.portrait.adapter.FamousAvatarAdapter;
import com.nordelor.keyboard.avataremoji.recognize.AvatarCameraActivity;
import com.nordelor.keyboard.avataremoji.widget.recyclerview.GridSpacingDecoration;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.new_store.ui.personal.child.avatar.AvatarFragment;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Collection;

public class PortraitSelectFragment extends BaseFragment<AvatarSelectPresenter> implements AvatarSelectContract.View {
    @BindView(R.id.tvMale)
    ImageView tvMale;
    @BindView(R.id.tvFemale)
    ImageView tvFemale;
    @BindView(R.id.famous_list)
    RecyclerView famousList;
    @BindView(R.id.select_view)
    LinearLayout selectView;
    @BindView(R.id.progress_bar)
    ImageView progressBar;
    @BindView(R.id.dl_text)
    TextView dlText;
    @BindView(R.id.dl_view)
    FrameLayout dlView;
    @BindView(R.id.loading_view)
    FrameLayout loadingView;
    @BindView(R.id.btn_retry)
    TextView btnRetry;
    @BindView(R.id.dl_error)
    LinearLayout dlError;
    /**
     * Set by the gender buttons and passed to the camera; it stays null until one of them is
     * tapped.
     */
    private String gender;
    private Handler handler;
    /**
     * True when a download finished while the page was hidden; onPageVisible then finishes the
     * download flow, which clears the flag.
     */
    private boolean pendingRefresh;
    /**
     * The famous avatar tapped last. A non-null value makes finishDownload generate emoji instead
     * of opening the camera, and onGenerateDone resets it.
     */
    private FamousAvatar selectedAvatar;

    @Override
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    public PortraitSelectFragment() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static PortraitSelectFragment newInstance() {
        Bundle args = new Bundle();
        PortraitSelectFragment fragment = new PortraitSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_portrait_select;
    }

    @Override
    protected void initViews() {

    }

    protected AvatarSelectPresenter createPresenter() {
        return new AvatarSelectPresenter();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        presenter.loadAvatars();
    }

    @Override
    public void showFamousAvatars(Collection<FamousAvatar> avatars) {
        // Vertical scrolling is disabled in the grid itself.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        famousList.setLayoutManager(layoutManager);
        famousList.addItemDecoration(new GridSpacingDecoration(ScreenUtil.dp2px(11.0F), false));
        // Copied into a list so that click positions index the same list the adapter was given.
        ArrayList<FamousAvatar> avatarList = new ArrayList<>(avatars);
        FamousAvatarAdapter adapter = new FamousAvatarAdapter(getContext(), avatarList);
        adapter.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAvatar = avatarList.get(position);
                AvatarEvents.onSelect("");
                // A false result means generation starts now; otherwise finishDownload runs it
                // after the download succeeds.
                if (!presenter.downloadMaterialIfMissing()) {
                    startGenerate();
                }
            }
        });
        famousList.setAdapter(adapter);
    }

    /**
     * 开始生成名人表情
     */
    private void startGenerate() {
        presenter.generateCustomEmoji(getLoaderManager(), selectedAvatar);
    }

    @Override
    public void onDownloadStart() {
        selectView.setVisibility(View.GONE);
        dlError.setVisibility(View.GONE);
        // Formats the message with an empty progress part until onProgress fills in a percentage;
        // for example, 42 becomes "42%".
        dlText.setText(String.format(getString(R.string.avatar_downloading_msg), ""));
        dlView.setVisibility(View.VISIBLE);
        startProgressAnimation();
    }

    private void startProgressAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.avatar_download_anim);
        // Repeats until clearAnimation runs in showSelectViewDelayed or onDownloadError.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        progressBar.startAnimation(animation);
    }

    /**
     * Restores the picker 1500 ms after a finished download, stopping the spinner and hiding both
     * the download view and the error view.
     */
    public void showSelectViewDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.clearAnimation();
                selectView.setVisibility(View.VISIBLE);
                dlView.setVisibility(View.GONE);
                dlError.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    public void onDownloadError() {
        // Posted to the main handler, so the view changes run on the UI thread whichever thread
        // reports the error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.clearAnimation();
                selectView.setVisibility(View.GONE);
                dlView.setVisibility(View.GONE);
                dlError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        // Not posted to the handler, so it has to be called on the UI thread.
        dlText.setText(String.format(getString(R.string.avatar_downloading_msg), progress + "%"));
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @OnClick({R.id.tvMale, R.id.tvFemale, R.id.btn_retry})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.tvMale:
                DebugLog.log("AvatarEmoji_Select", "");
                gender = "boy";
                AvatarEvents.onSelect("");
                break;
            case R.id.tvFemale:
                DebugLog.log("AvatarEmoji_Select", "");
                gender = "girl";
                AvatarEvents.onSelect("");
                break;
            case R.id.btn_retry:
                DebugLog.log("AvatarEmoji_Select", "点击重试，检查更新并开始下载");
                break;
        }
        // 检查是否有补丁包需要更新，需要的话下载更新补丁包，不需要的话根据性别开启拍照界面。
        if (!presenter.downloadMaterialIfMissing()) {
            openCamera(gender);
        }
    }

    @Override
    public void onDownloadSuccess() {
        DebugLog.log("AvatarEmoji_Select", "素材包下载成功");
        // When the page is hidden, the flow is deferred to onPageVisible through pendingRefresh.
        if (isPageVisible()) {
            finishDownload();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * 完成素材下载。
     * 没有选中名人头像时打开拍照页面，否则生成名人表情。
     */
    private void finishDownload() {
        // A selectedAvatar set by a grid tap chooses generation; otherwise the camera opens with
        // the stored gender.
        if (selectedAvatar == null) {
            openCamera(gender);
        } else {
            startGenerate();
        }
        // In either case the picker returns 1500 ms later and the download view is hidden.
        showSelectViewDelayed();
        pendingRefresh = false;
    }

    /**
     * 打开自拍页面
     *
     * @param gender 性别
     */
    public void openCamera(String gender) {
        DebugLog.log("AvatarEmoji_Select", "开启拍照页面");
        AvatarCameraActivity.start(getContext(), gender, 1);
    }

    @Override
    public void onGenerateDone() {
        // Posted to the main handler so it runs on the UI thread whichever thread reports
        // completion. Clearing selectedAvatar makes a later download resume the camera path
        // instead of generating again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                ((AvatarFragment) getParentFragment()).showResult();
                pendingRefresh = false;
                selectedAvatar = null;
            }
        });
    }

    @Override
    public void onPageVisible() {
        // Resumes a download result that arrived while the page was hidden.
        if (pendingRefresh) {
            finishDownload();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending posts, such as the delayed picker restore, so they do not touch views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
