/*
 * Hosts two child pages, a portrait picker and a result page, and shows one of them depending on
 * whether a portrait avatar name is stored in preferences. Its presenter listens for avatar-change
 * broadcasts and calls refresh, so the choice is made again whenever the avatar changes. The
 * presenter is registered in initEvents and unregistered in onDestroy.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar;

import android.os.Bundle;
import android.text.TextUtils;

import com.nordelor.keyboard.avataremoji.event.AvatarEvents;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.new_store.ui.personal.child.avatar.result.AvatarResultFragment;
import com.nordelor.keyboard.new_store.ui.personal.child.avatar.select.PortraitSelectFragment;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

public class AvatarFragment extends BaseFragment<AvatarPresenter> implements AvatarContract.View {

    private AvatarResultFragment resultFragment;
    private PortraitSelectFragment selectFragment;

    @Override
    protected BasePresenter providePresenter() {
        return createPresenter();
    }

    public static AvatarFragment newInstance() {
        Bundle args = new Bundle();
        AvatarFragment fragment = new AvatarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_root;
    }

    protected AvatarPresenter createPresenter() {
        return new AvatarPresenter();
    }

    @Override
    protected void initViews() {
        selectFragment = PortraitSelectFragment.newInstance();
        resultFragment = AvatarResultFragment.newInstance();
        // Both children must exist before refresh runs, because showSelect and showResult use
        // these fields.
        loadChildFragments(R.id.fl_container, 0, selectFragment, resultFragment);
        refresh();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void refresh() {
        // 头像为空的话，默认进入选择图像页面。
        if (!TextUtils.isEmpty(GeneralPreferences.getInstance().getPortraitAvatarName())) {
            showResult();
        } else {
            showSelect();
        }
    }

    @Override
    protected void initEvents() {
        presenter.register();
    }

    @Override
    protected void initData() {
    }

    public void showSelect() {
        showChildFragment(selectFragment);
        AvatarEvents.onSelectShown(2);
    }

    public void showResult() {
        showChildFragment(resultFragment);
        // The result page is refreshed each time it is shown, so its header and emoji list match
        // the avatar that is currently stored.
        resultFragment.refresh();
        AvatarEvents.onResultShown();
    }

    @Override
    public void onDestroy() {
        presenter.unregister();
        super.onDestroy();
    }
}
