/*
 * Binds the setting screen's layout views to a SettingFragment and routes clicks on its menu rows
 * to the fragment's handler methods. The constructor looks up each view by resource ID in the
 * source view, stores it into the fragment's fields, and attaches a debouncing click listener that
 * calls one handler per row. Each clickable view is also kept in a private field of this binder,
 * so unbind can later detach its listener. The constructor must run once on the UI thread before
 * the fragment uses its view fields, and unbind must run at most once afterwards.
 */
package com.nordelor.keyboard.new_store.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.nordelor.keyboard.new_store.widgets.KeyboardActivateTipsView;
import com.nordelor.keyboard.preferences.view.PreferenceItemMainBaseView;
import com.lezhuan.luckykeyboard.R;

/**
 * Holds the binding state for one fragment instance from construction until unbind; a new instance
 * is needed for each inflated view hierarchy.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are active; unbind reads and clears it, so its null state marks the
   * bindings as already released.
   */
  private SettingFragment target;

  /**
   * Every lookup is required: a missing ID, or a view of the wrong type, makes ButterKnife's Utils
   * throw an IllegalStateException, using the quoted description to name the field or method
   * involved, and the remaining views are left unbound.
   */
  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mTopLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_top_layout, "field 'mTopLayout'", ViewGroup.class);
    View view;
    // Each clickable row follows the same three steps: find the raw view, cast it into the
    // fragment's field, and attach a listener calling the matching handler; the description names
    // both members so a failure message points at either.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_plugin, "field 'mSettingPlugin' and method 'onPluginClicked'");
    target.mSettingPlugin = butterknife.internal.Utils.castView(view, R.id.setting_plugin, "field 'mSettingPlugin'", PreferenceItemMainBaseView.class);
    // This copy is what unbind later uses to remove the listener, independent of the fragment's
    // field, which unbind clears first.
    viewSettingPlugin = view;
    // ButterKnife's debouncing listener drops a second click on any debounced view until the main
    // thread has handled the first, so rapid taps open a handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the constructor's target parameter, not this.target, so it keeps
        // calling the fragment even after this.target is cleared, until unbind removes the
        // listener from the view.
        target.onPluginClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_font, "field 'mSettingFont' and method 'onFontClicked'");
    target.mSettingFont = butterknife.internal.Utils.castView(view, R.id.setting_font, "field 'mSettingFont'", PreferenceItemMainBaseView.class);
    viewSettingFont = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFontClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_keytone, "field 'mSettingKeyTone' and method 'onKeyToneClicked'");
    target.mSettingKeyTone = butterknife.internal.Utils.castView(view, R.id.setting_keytone, "field 'mSettingKeyTone'", PreferenceItemMainBaseView.class);
    viewSettingKeyTone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyToneClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_emoji, "field 'mSettingEmoji' and method 'onEmojiClicked'");
    target.mSettingEmoji = butterknife.internal.Utils.castView(view, R.id.setting_emoji, "field 'mSettingEmoji'", PreferenceItemMainBaseView.class);
    viewSettingEmoji = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmojiClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_language_selected, "field 'mSettingLanguageSel' and method 'onLanguageSelectedClicked'");
    target.mSettingLanguageSel = butterknife.internal.Utils.castView(view, R.id.setting_language_selected, "field 'mSettingLanguageSel'", PreferenceItemMainBaseView.class);
    viewSettingLanguageSelected = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLanguageSelectedClicked();
      }
    });
    // This row's field is mSettingForeign but its click goes to onInputSettingClicked; the two
    // names are linked only through this binding.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_foreignsetting, "field 'mSettingForeign' and method 'onInputSettingClicked'");
    target.mSettingForeign = butterknife.internal.Utils.castView(view, R.id.setting_foreignsetting, "field 'mSettingForeign'", PreferenceItemMainBaseView.class);
    viewSettingForeign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputSettingClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_chinesesetting, "field 'mSettingChinese' and method 'onChineseSettingClicked'");
    target.mSettingChinese = butterknife.internal.Utils.castView(view, R.id.setting_chinesesetting, "field 'mSettingChinese'", PreferenceItemMainBaseView.class);
    viewSettingChinese = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChineseSettingClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_displayssetting, "field 'mSettingDisplay' and method 'onDisplaySettingClicked'");
    target.mSettingDisplay = butterknife.internal.Utils.castView(view, R.id.setting_displayssetting, "field 'mSettingDisplay'", PreferenceItemMainBaseView.class);
    viewSettingDisplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDisplaySettingClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_keyeffect, "field 'mSettingKeyeffect' and method 'onKeyEffectClicked'");
    target.mSettingKeyeffect = butterknife.internal.Utils.castView(view, R.id.setting_keyeffect, "field 'mSettingKeyeffect'", PreferenceItemMainBaseView.class);
    viewSettingKeyEffect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyEffectClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_dictionarymanag, "field 'mSettingDictionary' and method 'onDictionaryManageClicked'");
    target.mSettingDictionary = butterknife.internal.Utils.castView(view, R.id.setting_dictionarymanag, "field 'mSettingDictionary'", PreferenceItemMainBaseView.class);
    viewSettingDictionary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDictionaryManageClicked();
      }
    });
    // The mSettingPadSet field is paired with onPadModeClicked, and its view is kept as
    // viewSettingPadMode.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_padmode, "field 'mSettingPadSet' and method 'onPadModeClicked'");
    target.mSettingPadSet = butterknife.internal.Utils.castView(view, R.id.setting_padmode, "field 'mSettingPadSet'", PreferenceItemMainBaseView.class);
    viewSettingPadMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPadModeClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_feedback, "field 'mSettingFeedback' and method 'onFeedbackClicked'");
    target.mSettingFeedback = butterknife.internal.Utils.castView(view, R.id.setting_feedback, "field 'mSettingFeedback'", PreferenceItemMainBaseView.class);
    viewSettingFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_about, "field 'mSettingAbout' and method 'onAboutClicked'");
    target.mSettingAbout = butterknife.internal.Utils.castView(view, R.id.setting_about, "field 'mSettingAbout'", PreferenceItemMainBaseView.class);
    viewSettingAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClicked();
      }
    });
    // The testUnit row is bound like the others, so the layout must contain it or construction
    // fails here.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.testUnit, "field 'mTestUnit' and method 'onTestUnitClicked'");
    target.mTestUnit = butterknife.internal.Utils.castView(view, R.id.testUnit, "field 'mTestUnit'", PreferenceItemMainBaseView.class);
    viewTestUnit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTestUnitClicked();
      }
    });
    // These three views are bound as fields only and get no click listener, so unbind only nulls
    // them.
    target.mBannerAdContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_banner_ad_container, "field 'mBannerAdContainer'", ViewGroup.class);
    target.mFlowAdContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.setting_flow_ad_container, "field 'mFlowAdContainer'", ViewGroup.class);
    target.mKeyboardActivateTipsView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.to_activate, "field 'mKeyboardActivateTipsView'", KeyboardActivateTipsView.class);
    // This row gets a click handler but no fragment field, so viewSettingPersonal is the only
    // reference to it held here.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.setting_personal, "method 'onPersoanlClicked'");
    viewSettingPersonal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPersoanlClicked();
      }
    });
  }

  /**
   * Releases the fragment's view references and detaches every click listener set by the
   * constructor; a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Guards against double unbinding, since the view fields below would already be null and their
    // setOnClickListener calls would fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call hits the guard above.
    this.target = null;

    // Nulling the fragment's fields stops the fragment from holding references into the view
    // hierarchy it was bound to.
    target.mTopLayout = null;
    target.mSettingPlugin = null;
    target.mSettingFont = null;
    target.mSettingKeyTone = null;
    target.mSettingEmoji = null;
    target.mSettingLanguageSel = null;
    target.mSettingForeign = null;
    target.mSettingChinese = null;
    target.mSettingDisplay = null;
    target.mSettingKeyeffect = null;
    target.mSettingDictionary = null;
    target.mSettingPadSet = null;
    target.mSettingFeedback = null;
    target.mSettingAbout = null;
    target.mTestUnit = null;
    target.mBannerAdContainer = null;
    target.mFlowAdContainer = null;
    target.mKeyboardActivateTipsView = null;

    // Removing each listener drops the views' references to the anonymous listeners, and through
    // them to the fragment, before the binder forgets the views.
    viewSettingPlugin.setOnClickListener(null);
    viewSettingPlugin = null;
    viewSettingFont.setOnClickListener(null);
    viewSettingFont = null;
    viewSettingKeyTone.setOnClickListener(null);
    viewSettingKeyTone = null;
    viewSettingEmoji.setOnClickListener(null);
    viewSettingEmoji = null;
    viewSettingLanguageSelected.setOnClickListener(null);
    viewSettingLanguageSelected = null;
    viewSettingForeign.setOnClickListener(null);
    viewSettingForeign = null;
    viewSettingChinese.setOnClickListener(null);
    viewSettingChinese = null;
    viewSettingDisplay.setOnClickListener(null);
    viewSettingDisplay = null;
    viewSettingKeyEffect.setOnClickListener(null);
    viewSettingKeyEffect = null;
    viewSettingDictionary.setOnClickListener(null);
    viewSettingDictionary = null;
    viewSettingPadMode.setOnClickListener(null);
    viewSettingPadMode = null;
    viewSettingFeedback.setOnClickListener(null);
    viewSettingFeedback = null;
    viewSettingAbout.setOnClickListener(null);
    viewSettingAbout = null;
    viewTestUnit.setOnClickListener(null);
    viewTestUnit = null;
    viewSettingPersonal.setOnClickListener(null);
    viewSettingPersonal = null;
  }

  /**
   * The fifteen fields from here down each hold one view that received a click listener; they are
   * non-null only between the constructor and unbind.
   */
  private View viewSettingPlugin;

  private View viewSettingFont;

  private View viewSettingKeyTone;

  private View viewSettingEmoji;

  private View viewSettingLanguageSelected;

  private View viewSettingForeign;

  private View viewSettingChinese;

  private View viewSettingDisplay;

  private View viewSettingKeyEffect;

  private View viewSettingDictionary;

  private View viewSettingPadMode;

  private View viewSettingFeedback;

  private View viewSettingAbout;

  /**
   * Holds the testUnit row so its listener can be removed like the menu rows.
   */
  private View viewTestUnit;

  /**
   * Holds the personal row, which has no counterpart field in the fragment.
   */
  private View viewSettingPersonal;
}
