/*
 * Runs the main screen's settings tab as a list of rows that each open another screen. initView
 * only sets visibility and wires the activation tips view. Most rows open an activity class
 * through open, while the plugin, font, key tone, feedback and personal rows go through the
 * target's own start or launch method.
 */
package com.nordelor.keyboard.new_store.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.personal.PersonalActivity;
import com.nordelor.keyboard.new_store.ui.setting.child.font.FontActivity;
import com.nordelor.keyboard.new_store.widgets.KeyboardActivateTipsView;
import com.nordelor.keyboard.preferences.FeedBackActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingAboutActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingChineseActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingDictionaryActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingDisplayActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingEmojiStyleActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingForeignLanguageActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingKeyEffectActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingLanguageActivity;
import com.nordelor.keyboard.preferences.KeyboardSettingPadSetActivity;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceItemMainBaseView;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.test.view.KeyboardSettingTestActivity;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.base.BaseFragment;

/**
 * The settings tab of the main screen: one row a settings page (input languages, foreign and
 * Chinese input, display, key effect, dictionary, pad mode, emoji style), the store's plugin,
 * font and key tone pages, the personal centre, feedback and about. Each row opens its page.
 */
public class SettingFragment extends BaseFragment {

    /**
     * The fields are package-private and are not assigned in this class. initView dereferences
     * mTestUnit, mSettingPadSet and mKeyboardActivateTipsView, so those must be set before it
     * runs.
     */
    ViewGroup mTopLayout;
    PreferenceItemMainBaseView mSettingPlugin;
    PreferenceItemMainBaseView mSettingFont;
    PreferenceItemMainBaseView mSettingKeyTone;
    PreferenceItemMainBaseView mSettingEmoji;
    PreferenceItemMainBaseView mSettingLanguageSel;
    PreferenceItemMainBaseView mSettingForeign;
    PreferenceItemMainBaseView mSettingChinese;
    PreferenceItemMainBaseView mSettingDisplay;
    PreferenceItemMainBaseView mSettingKeyeffect;
    PreferenceItemMainBaseView mSettingDictionary;
    PreferenceItemMainBaseView mSettingPadSet;
    PreferenceItemMainBaseView mSettingFeedback;
    PreferenceItemMainBaseView mSettingAbout;
    PreferenceItemMainBaseView mTestUnit;
    ViewGroup mBannerAdContainer;
    ViewGroup mFlowAdContainer;
    KeyboardActivateTipsView mKeyboardActivateTipsView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView() {
        // The developer test page is offered only in debug builds.
        mTestUnit.setVisibility(DebugLog.isDebug() ? View.VISIBLE : View.GONE);
        // Pad mode only where the settings home offers it (KeyboardSettingMainActivity).
        mSettingPadSet.setVisibility(PreferenceHelper.isDisabledFlag() ? View.VISIBLE : View.GONE);
        // The tips view is given a source value and then added as a lifecycle observer, so it
        // receives this fragment's lifecycle events.
        mKeyboardActivateTipsView.setSource(3);
        getLifecycle().addObserver(mKeyboardActivateTipsView);
    }

    /**
     * Starts the page only while the fragment is attached. Detached, getActivity gives null and
     * the tap does nothing.
     */
    private void open(Class<?> page) {
        Context context = getActivity();
        if (context != null) {
            startActivity(new Intent(context, page));
        }
    }

    /**
     * The plugin and key tone rows both open LocalAppDetailActivity and differ only in the number
     * passed.
     */
    void onPluginClicked() {
        LocalAppDetailActivity.launch(getActivity(), 9);
    }

    /**
     * This row and the launch, feedback and personal rows pass getActivity straight to the target,
     * without open's null check.
     */
    void onFontClicked() {
        FontActivity.start(getActivity());
    }

    void onKeyToneClicked() {
        LocalAppDetailActivity.launch(getActivity(), 8);
    }

    void onEmojiClicked() {
        open(KeyboardSettingEmojiStyleActivity.class);
    }

    void onLanguageSelectedClicked() {
        open(KeyboardSettingLanguageActivity.class);
    }

    void onInputSettingClicked() {
        open(KeyboardSettingForeignLanguageActivity.class);
    }

    void onChineseSettingClicked() {
        open(KeyboardSettingChineseActivity.class);
    }

    void onDisplaySettingClicked() {
        open(KeyboardSettingDisplayActivity.class);
    }

    void onKeyEffectClicked() {
        open(KeyboardSettingKeyEffectActivity.class);
    }

    void onDictionaryManageClicked() {
        open(KeyboardSettingDictionaryActivity.class);
    }

    void onPadModeClicked() {
        open(KeyboardSettingPadSetActivity.class);
    }

    /**
     * Feedback is opened through its own start method, with 0 as its second argument.
     */
    void onFeedbackClicked() {
        FeedBackActivity.start(getActivity(), 0);
    }

    void onAboutClicked() {
        open(KeyboardSettingAboutActivity.class);
    }

    void onTestUnitClicked() {
        open(KeyboardSettingTestActivity.class);
    }

    void onPersoanlClicked() {
        // PersonalActivity exposes start on its Kotlin companion object, reached from Java as
        // Companion.
        PersonalActivity.Companion.start(getActivity(), 0);
    }
}
