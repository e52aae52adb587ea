/*
 * Shows the current avatar as a header above a three-column emoji grid; the header holds the
 * portrait PNG, a background chosen by gender, and edit and reset buttons. The parent calls
 * refresh each time this page is shown, which reloads the header and the adapter and may schedule
 * a guide dialog on the main-thread handler. Tapping an emoji opens a preview of the whole list.
 * Confirming reset clears the avatar and hands control back to the parent's picker.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nordelor.keyboard.avataremoji.data.AvatarDataSource;
import com.nordelor.keyboard.avataremoji.portrait.EmojiPreviewDialog;
import com.nordelor.keyboard.avataremoji.portrait.GuideDialog;
import com.nordelor.keyboard.avataremoji.portrait.PortraitActivity;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.new_store.adapter.AvatarEmojiAdapter;
import com.nordelor.keyboard.new_store.ui.personal.child.avatar.AvatarFragment;
import com.nordelor.keyboard.shop.sticker.AlertDialogFragment;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

public class AvatarResultFragment extends BaseFragment<AvatarResultPresenter> implements View.OnClickListener, AvatarResultContract.View {

    @BindView(R.id.recycle_view)
    RecyclerView recycleView;
    /**
     * Main-looper handler created in the constructor, so delayed posts run on the UI thread; its
     * pending work is cleared in onDestroy.
     */
    private Handler handler;
    private AvatarEmojiAdapter adapter;
    private View headerView;
    private View headerContainer;
    private ImageView headerImage;
    /**
     * Created on the first reset tap and reused on later taps.
     */
    private AlertDialogFragment resetDialog;

    @Override
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    public AvatarResultFragment() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static AvatarResultFragment newInstance() {
        Bundle args = new Bundle();
        AvatarResultFragment fragment = new AvatarResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_result;
    }

    protected AvatarResultPresenter createPresenter() {
        return new AvatarResultPresenter();
    }

    @Override
    protected void initViews() {
        initAdapter();
        initHeader();
    }

    private void initAdapter() {
        adapter = new AvatarEmojiAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DebugLog.log("AvatarEmoji_Scene", "" + position);
                EmojiPreviewDialog preview = new EmojiPreviewDialog();
                // Passes the whole data list and the tapped position, so the preview can start at
                // the tapped emoji.
                preview.setImagePaths(adapter.getData());
                preview.setSelectedPosition(position);
                preview.show(getFragmentManager(), "preview_avatar_emoji");
            }
        });
        recycleView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycleView.setAdapter(adapter);
    }

    private void initHeader() {
        // Inflated with the RecyclerView as parent but not attached to it; the adapter adds it as
        // a header below.
        headerView = getLayoutInflater().inflate(R.layout.avatar_result_header, recycleView, false);
        headerContainer = headerView.findViewById(R.id.header_container);
        headerImage = (ImageView) headerView.findViewById(R.id.header_img);
        headerView.findViewById(R.id.edit).setOnClickListener(this);
        View resetButton = headerView.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);

        adapter.addHeaderView(headerView);
        refreshHeader();
    }

    /**
     * Reloads the header from stored data: the portrait image from the PNG path of the saved
     * avatar name, a background chosen by gender, and the visibility of the edit button.
     */
    private void refreshHeader() {
        String avatarName = GeneralPreferences.getInstance().getPortraitAvatarName();
        String path = PortraitFiles.getPngPath(getContext(), avatarName);
        GlideHelper.withContext(getContext()).load(path).into(headerImage);
        String gender = AvatarDataSource.getGender();
        // A null or empty gender counts as "boy"; any other value besides "boy", such as "girl",
        // gets the female background.
        if (TextUtils.isEmpty(gender)) {
            gender = "boy";
        }
        DebugLog.log("AvatarEmoji_Scene", "当前选中的性别为：" + gender);
        if ("boy".equals(gender)) {
            headerContainer.setBackgroundResource(R.drawable.avatar_edit_bg_male);
        } else {
            headerContainer.setBackgroundResource(R.drawable.avatar_edit_bg_female);
        }

        // Edit is shown only when no famous avatar name is stored; any stored famous name hides
        // it.
        headerView.findViewById(R.id.edit).setVisibility(TextUtils.isEmpty(AvatarDataSource.getFamousAvatarName()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                PortraitActivity.start(getContext(), AvatarDataSource.getGender(), 0);
                break;
            case R.id.reset:
                showResetDialog();
                break;
        }
    }

    /**
     * The confirm callback clears the stored avatar, dismisses the dialog and asks the parent
     * AvatarFragment to show the picker. The cast relies on this fragment being hosted by
     * AvatarFragment.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = AlertDialogFragment.newInstance3(getString(R.string.avatar_scene_dialog_title),
                    getString(R.string.avatar_scene_dialog_detail), new View.OnClickListener() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onClick(View v) {
                            AvatarDataSource.clearAvatar();
                            resetDialog.dismiss();
                            ((AvatarFragment) getParentFragment()).showSelect();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetDialog.dismiss();
                        }
                    });
        }
        resetDialog.show(getFragmentManager(), "AlertDialogFragment");
    }

    public void refresh() {
        // headerImage is set only in initViews, so a refresh that arrives before the views exist
        // returns without doing anything. The first real load happens when initHeader calls
        // refreshHeader.
        if (headerImage == null) {
            return;
        }
        refreshHeader();
        adapter.reload();
        showGuideIfFirstTime();
    }

    private void showGuideIfFirstTime() {
        // The flag is read with a default of true, so the visit counts as the first one until the
        // key is stored as false.
        boolean first = ThemeSettings.getBoolean(getContext(), "key_first_enter_avatar_scene", true, "theme_phone");
        DebugLog.log("AvatarEmoji_Scene", "是否第一次进入表情展示页：" + (first ? "是，显示引导弹窗" : ""));
        if (first) {
            // Posted 500 ms later on the main handler. Any failure of show, for example after the
            // fragment's state has been saved, is swallowed by the Throwable catch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        new GuideDialog().show(getChildFragmentManager(), "tag");
                    } catch (Throwable ignore) {
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the delayed guide post so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
