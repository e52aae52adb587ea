/*
 * Shows the foreign-language input settings screen and saves each change the user makes. initViews
 * finds every preference row, sets its state from stored values (default SharedPreferences for
 * some keys, the AppPreferences singleton for others), and registers this activity as the row's
 * listener. User edits return through onItemChanged, which picks the storage key by comparing view
 * identity and value type, and enables or disables dependent rows. The composite-key slider maps
 * progress to a long-press delay 300 ms higher, showing it while dragging and storing it on
 * commit. Two rows open other settings screens after a 250 ms delay.
 */
package com.nordelor.keyboard.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;

import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.HandwriteVisibilityListener;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.nordelor.keyboard.preferences.view.PreferenceItemListView;
import com.nordelor.keyboard.preferences.view.PreferenceItemSeekbarView;
import com.lezhuan.luckykeyboard.R;

/**
 * 更多语言设置页面
 */
public class KeyboardSettingForeignLanguageActivity extends PreferenceNewActivity implements
		View.OnClickListener, HandwriteVisibilityListener, PreferenceChangeListener {
	/**
	 * 显示候选词
	 */
	private PreferenceItemCheckBoxNewView showSuggestCheckBox;

	/**
	 * Symbol-association toggle, read and written through settingsStore and editable only while
	 * the show-suggestion toggle is on.
	 */
	private PreferenceItemCheckBoxNewView associateSymbolCheckBox;
	/**
	 * 隐藏T9
	 */
	private PreferenceItemCheckBoxNewView hideT9CheckBox;

	/**
	 * 自动上屏
	 */
	private PreferenceItemCheckBoxNewView autoCommitCheckBox;
	/**
	 * 英文自动大写
	 */
	private PreferenceItemCheckBoxNewView autoCapsCheckBox;

	/**
	 * 滑动输入
	 */
	private PreferenceItemCheckBoxNewView swipeInputCheckBox;
	/**
	 * 滑动轨迹展示
	 */
	private PreferenceItemCheckBoxNewView swipeSlideDisplayCheckBox;

	/**
	 * 拉丁输入
	 */
	private PreferenceItemBaseView latinMartainItem;

	/**
	 * 自动纠错
	 */
	private PreferenceItemCheckBoxNewView doubleEngineCheckBox;

	/**
	 * 右到左显示
	 */
	private PreferenceItemCheckBoxNewView rtlCheckBox;

	/**
	 * 自定义左侧栏 自定义选项
	 */
	private PreferenceItemBaseView defineLeftColumnItem;

	/**
	 * 组合键
	 */
	private PreferenceItemSeekbarView compositeKeySeekbar;

	/**
	 * 常用符号 符号列表键值
	 */
	private PreferenceItemListView laughSymbolList;

	/**
	 * 常用符号 联系词列表键值
	 */
	private PreferenceItemListView laughSuggestionList;

	/**
	 * emoji联想
	 */
	private PreferenceItemCheckBoxNewView emojiPredictionCheckBox;

	/**
	 * 下一词预测
	 */
	private PreferenceItemCheckBoxNewView nextPredictionCheckBox;

	/**
	 * 双击空格
	 */
	private PreferenceItemCheckBoxNewView doubleSpaceCheckBox;

	/**
	 * 安全检测
	 */
	private PreferenceItemCheckBoxNewView safetyCheckBox;

	/**
	 * 剪切板
	 */
	private PreferenceItemCheckBoxNewView clipboardCheckBox;

	/**
	 * Assigned in onCreate before initViews runs, because initViews reads several values from it.
	 */
	private AppPreferences settingsStore;
	/**
	 * Created with no looper argument while the activity is instantiated on the main thread, so
	 * posted launches run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.setupWindow(this);
		setContentView(R.layout.preference_foreign_language_layout);
		// This assignment must come before initViews; reversing the two lines would make initViews
		// read through a null settingsStore.
		settingsStore = AppPreferences.getInstance();
		initViews();
		trackEvent("set_foreign_lang");
	}

	@Override
	public void onClick(View arg) {
		// A click that isFastClick judges too close to the previous one is dropped, so a quick
		// double tap does not queue two launches.
		if (isFastClick()) {
			return;
		}
		switch (arg.getId()) {
			case R.id.setting_morelanguage_defineleftcolumn :
				// The launch is posted 250 ms later instead of started at once; the Runnable keeps
				// a reference to this activity until it runs.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(),
								KeyboardSettingCustomizeLeftColumnActivity.class);
						startActivity(intent);
					}
				}, 250);

				break;
			// The Latin row goes through openFantasyTextSetting after the same 250 ms delay.
			case R.id.setting_froeignlanguage_latinMartain :
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						openFantasyTextSetting();
					}
				}, 250);
				break;
			default :
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The seekbar listener is attached only here, never in initViews, so composite-key
		// progress callbacks reach this activity from the first onResume onward.
		if (compositeKeySeekbar != null) {
			compositeKeySeekbar.setListener(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initViews() {
		// Rows below read this store unless they go through settingsStore, and in every case the
		// stored value wins over the resource boolean, which is only the fallback for an absent
		// key.
		SharedPreferences preferenceSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// 显示候选词
		showSuggestCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_showsuggest);
		showSuggestCheckBox.setOnCheckChangedListener(this);
		boolean showSuggestState = preferenceSharedPreferences
				.getBoolean("ShowSuggest",
						getResources().getBoolean(R.bool.KEY_DEFAULT_ShowSuggest));
		showSuggestCheckBox.setCheckedDirect(showSuggestState);

		nextPredictionCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_nextprediction);
		nextPredictionCheckBox.setOnCheckChangedListener(this);
		boolean nextPredictionCheckBoxState = preferenceSharedPreferences.getBoolean(
				"NextPrediction",
				getResources().getBoolean(R.bool.KEY_DEFAULT_NextPrediction));
		nextPredictionCheckBox.setCheckedDirect(nextPredictionCheckBoxState);
		// Next-word prediction is editable only while suggestions are shown; onItemChanged keeps
		// this in step when ShowSuggest is toggled.
		nextPredictionCheckBox.setEnabled(showSuggestState);

		associateSymbolCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_morelanguage_associatewithsymbol);
		associateSymbolCheckBox.setOnCheckChangedListener(this);
		boolean keySound = getResources().getBoolean(R.bool.KEY_DEFAULT_AssociateWithSymbol);
		boolean experimental = settingsStore.getBooleanOrDefault("AssociateWithSymbol",
				keySound);
		associateSymbolCheckBox.setCheckedDirect(experimental);
		// Writing the resolved value back means that, after the first launch, the key exists in
		// settingsStore holding its resource default.
		settingsStore.setBooleanSafe("AssociateWithSymbol", experimental);
		associateSymbolCheckBox.setEnabled(showSuggestState);
		associateSymbolCheckBox.setVisibility(View.VISIBLE);

		// 隐藏T9
		boolean hideT9State = preferenceSharedPreferences.getBoolean("T9Hide",
				getResources().getBoolean(R.bool.KEY_DEFAULT_HideT9));
		hideT9CheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_hide_t9);
		hideT9CheckBox.setCheckedDirect(hideT9State);
		hideT9CheckBox.setEnabled(showSuggestState);
		// The hint icon is chosen from the same flag as the enabled state, so the row's title and
		// its enabled state match.
		updateHideT9Hint(hideT9CheckBox, showSuggestState);
		hideT9CheckBox.setOnCheckChangedListener(this);

		// 自动上屏
		autoCommitCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_autocommit);
		autoCommitCheckBox.setOnCheckChangedListener(this);
		boolean autoCommitState = preferenceSharedPreferences.getBoolean("AutoCommit",
				getResources().getBoolean(R.bool.KEY_DEFAULT_AutoCommit));
		autoCommitCheckBox.setCheckedDirect(autoCommitState);

		// 英文自动大写
		autoCapsCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_autocaps);
		autoCapsCheckBox.setOnCheckChangedListener(this);
		boolean autoCapsState = preferenceSharedPreferences.getBoolean("AutoCaps",
				getResources().getBoolean(R.bool.KEY_DEFAULT_AutoCaps));
		autoCapsCheckBox.setCheckedDirect(autoCapsState);

		// emoji联想
		emojiPredictionCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_morelanguage_emojiprediction);
		emojiPredictionCheckBox.setOnCheckChangedListener(this);
		boolean emojiPredictionState = preferenceSharedPreferences.getBoolean(
				"EmojiPrediction",
				getResources().getBoolean(R.bool.KEY_DEFAULT_EmojiPrediction));
		emojiPredictionCheckBox.setCheckedDirect(emojiPredictionState);

		// 剪切板
		clipboardCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_morelanguage_clipboard);
		// State comes from PreferenceHelper, not a preference key, and is set before the listener
		// is attached, so any notification from setChecked does not reach this activity.
		boolean hasOpenCilpboard = PreferenceHelper.isClipboardEnabled(this);
		clipboardCheckBox.setChecked(hasOpenCilpboard);
		clipboardCheckBox.setOnCheckChangedListener(this);

		// 双击空格
		doubleSpaceCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_morelanguage_doublespace);
		doubleSpaceCheckBox.setOnCheckChangedListener(this);
		boolean doubleSpaeCheckState = preferenceSharedPreferences.getBoolean(
				"DoubleSpacePeriod",
				getResources().getBoolean(R.bool.KEY_DEFAULT_DoubleSpacePeriod));
		doubleSpaceCheckBox.setCheckedDirect(doubleSpaeCheckState);

		// 滑动输入
		swipeInputCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_swipinput);
		swipeInputCheckBox.setOnCheckChangedListener(this);
		boolean SwipeInputstate = preferenceSharedPreferences.getBoolean("SwipInput",
				getResources().getBoolean(R.bool.KEY_DEFAULT_SWIPINPUT));
		swipeInputCheckBox.setCheckedDirect(SwipeInputstate);
		// 写回当前值
		preferenceSharedPreferences.edit().putBoolean("SwipInput", SwipeInputstate).commit();

		// 显示轨迹
		swipeSlideDisplayCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_swipinput_slidedisplay);
		swipeSlideDisplayCheckBox.setOnCheckChangedListener(this);
		boolean showCompleteState = preferenceSharedPreferences.getBoolean("ShowCompletetrack",
				getResources().getBoolean(R.bool.KEY_DEFAULT_SHOWCOMPELETTRACK));
		swipeSlideDisplayCheckBox.setCheckedDirect(showCompleteState);
		// The trail-display row follows the swipe toggle's current state; onItemChanged updates it
		// when SwipInput changes.
		swipeSlideDisplayCheckBox.setEnabled(swipeInputCheckBox.isChecked());

		// 拉丁输入
		latinMartainItem = (PreferenceItemBaseView) findViewById(R.id.setting_froeignlanguage_latinMartain);
		// Clicks are handled in onClick, which opens the fantasy-text screen after a delay.
		latinMartainItem.setOnClickListener(this);

		// 自动纠错
		doubleEngineCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_morelanguage_doubleengine);
		doubleEngineCheckBox.setOnCheckChangedListener(this);
		boolean isDoubleEngineDefault = getResources().getBoolean(R.bool.KEY_DEFAULT_DoubleEngine);
		boolean isDoubleEngineOn = settingsStore.getBooleanOrDefault("DoubleEngine",
				isDoubleEngineDefault);
		doubleEngineCheckBox.setCheckedDirect(isDoubleEngineOn);
		// Same write-back as for AssociateWithSymbol, so DoubleEngine is present in settingsStore
		// after the first visit.
		settingsStore.setBooleanSafe("DoubleEngine", isDoubleEngineOn);

		// 右向左
		rtlCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_foreignlanguage_rtl);
		rtlCheckBox.setOnCheckChangedListener(this);
		boolean rtlState = preferenceSharedPreferences.getBoolean("RTL",
				getResources().getBoolean(R.bool.KEY_DEFAULT_RTL));
		rtlCheckBox.setCheckedDirect(rtlState);

		// 安全检测
		safetyCheckBox = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_safetycheck);
		// The safety row is hidden and gets neither a listener nor a stored state here.
		safetyCheckBox.setVisibility(View.GONE);

		// 自定义左侧栏 自定义选项
		defineLeftColumnItem = (PreferenceItemBaseView) findViewById(R.id.setting_morelanguage_defineleftcolumn);
		// Clicks are handled in onClick, which opens the left-column screen after a delay.
		defineLeftColumnItem.setOnClickListener(this);

		// 组合键
		compositeKeySeekbar = (PreferenceItemSeekbarView) findViewById(R.id.setting_morelanguage_compositekey);
		// get current long press delay
		int longPressTime = settingsStore.getIntOrDefault("CompositeKeyLong", getResources()
				.getInteger(R.integer.KEY_DEFAULT_CompositeKeyLong));
		// The label shows the stored delay, while the slider position is that delay minus 300; a
		// stored 500 gives the label "500ms" and progress 200, and both progress callbacks add the
		// 300 back.
		compositeKeySeekbar.setValueText(longPressTime + "ms");
		// 滑块进度从300ms起算
		compositeKeySeekbar.setProgressValue(longPressTime - 300);

		// 常用符号 符号列表键值
		laughSymbolList = (PreferenceItemListView) findViewById(R.id.setting_morelanguage_laughsymolset);
		laughSymbolList.setSelectionListener(this);
		String laughtSymbol = getResources().getString(R.string.KEY_DEFAULT_Laught);
		laughtSymbol = settingsStore.getStringOrDefault("Laught", laughtSymbol);
		// The list receives the stored value, falling back to the resource string only when Laught
		// is absent.
		laughSymbolList.setDefaultValue(laughtSymbol);
		// 写回当前值
		settingsStore.setStringSafe("Laught", laughtSymbol);

		// 常用符号 联系词列表键值
		laughSuggestionList = (PreferenceItemListView) findViewById(R.id.setting_morelanguage_laughsuggestion);
		laughSuggestionList.setSelectionListener(this);
		String laughtSuggestion = getResources().getString(R.string.KEY_DEFAULT_LaughtSuggestion);
		laughtSuggestion = settingsStore.getStringOrDefault("LaughtSuggestion", laughtSuggestion);
		// LaughtSuggestion is read the same way as Laught but is not written back here.
		laughSuggestionList.setDefaultValue(laughtSuggestion);
	}

	/**
	 * Builds the hide-T9 title from a comma-separated resource string: the part before the first
	 * comma gets a trailing space that an icon replaces, then the second part follows. A string
	 * "A,B" becomes "A", the icon and "B"; parts after a second comma are dropped. A string with
	 * no comma, or one like "A," where split drops the trailing empty part, becomes the plain
	 * title. The icon variant follows enable.
	 */
	private void updateHideT9Hint(PreferenceItemCheckBoxNewView view, boolean enable) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String hint = getResources().getString(R.string.L3_hide_t9_key);
		String[] hintSplits = hint.split(",");
		if (hintSplits.length > 1) {
			SpannableString str = null;

			str = new SpannableString(hintSplits[0] + " ");
			int id = R.drawable.preference_hide_t9;
			if (!enable) {
				id = R.drawable.preference_hide_t9_disable;
			}
			// The span covers only the appended space, from length-1 to length, so the icon
			// replaces that character and leaves the text intact.
			str.setSpan(new ImageSpan(this, id), str.length() - 1, str.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			SpannableString str1 = new SpannableString(hintSplits[1]);

			builder.append(str);
			builder.append(str1);
			view.setTitle(builder);
		} else {
			view.setTitle(hint);
		}
	}

	private void openFantasyTextSetting() {

		Intent intent = new Intent(KeyboardSettingForeignLanguageActivity.this,
				KeyboardSettingFantasyTextSetting.class);
		try {
			startActivity(intent);
			// overridePendingTransition is called straight after startActivity, which it must
			// follow to take effect; DensityUtils can turn the slide-in off.
			if (!DensityUtils.shouldSkipTransition()) {
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_hold);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onItemChanged(PreferenceItemBaseView view, Object ret) {
		if (view == null || ret == null) {
			return true;
		}
		SharedPreferences preferenceSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Turning suggestions off disables the three rows that depend on it and swaps the hide-T9
		// icon, but leaves their own stored values unchanged.
		if (view == showSuggestCheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit()
					.putBoolean("ShowSuggest", (Boolean) ret).commit();
			hideT9CheckBox.setEnabled((Boolean) ret);
			updateHideT9Hint(hideT9CheckBox, (Boolean) ret);
			associateSymbolCheckBox.setEnabled((Boolean) ret);
			nextPredictionCheckBox.setEnabled((Boolean) ret);
		} else if (view == associateSymbolCheckBox && ret instanceof Boolean) {
			// Goes to settingsStore, where initViews read this key.
			settingsStore.setBooleanSafe("AssociateWithSymbol", (Boolean) ret);
		} else if (view == hideT9CheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit().putBoolean("T9Hide", (Boolean) ret)
					.commit();
		}

		else if (view == autoCommitCheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit().putBoolean("AutoCommit", (Boolean) ret)
					.commit();
		} else if (view == autoCapsCheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit().putBoolean("AutoCaps", (Boolean) ret)
					.commit();
		} else if (view == swipeInputCheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit().putBoolean("SwipInput", (Boolean) ret)
					.commit();
			// Keeps the trail-display row editable only while swipe input is on.
			swipeSlideDisplayCheckBox.setEnabled((Boolean) ret);

		}

		else if (view == swipeSlideDisplayCheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit().putBoolean("ShowCompletetrack", (Boolean) ret)
					.commit();
		} else if (view == doubleEngineCheckBox && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("DoubleEngine", (Boolean) ret);
		} else if (view == rtlCheckBox && ret instanceof Boolean) {
			preferenceSharedPreferences.edit().putBoolean("RTL", (Boolean) ret).commit();
		}

		else if (view == laughSymbolList && ret instanceof String) {
			// The chosen list value string is stored as given, under the key initViews read it
			// from.
			settingsStore.setStringSafe("Laught", (String) ret);
		} else if (view == laughSuggestionList && ret instanceof String) {
			settingsStore.setStringSafe("LaughtSuggestion", (String) ret);
		} else if (view == emojiPredictionCheckBox && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("EmojiPrediction", (Boolean) ret);
		} else if (view == nextPredictionCheckBox && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("NextPrediction", (Boolean) ret);
		} else if (view == doubleSpaceCheckBox && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("DoubleSpacePeriod", (Boolean) ret);
		} else if (view == safetyCheckBox && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("key_safety_check", (Boolean) ret);
		}

		else if (view == clipboardCheckBox && ret instanceof Boolean) {
			// Stored through PreferenceHelper, matching how initViews read the clipboard state.
			PreferenceHelper.setClipboardEnabled((Boolean) ret);
		}

		return true;
	}

	@Override
	public boolean onProgressChanged(PreferenceItemSeekbarView view, int ret) {
		if (view == null) {
			return true;
		}
		if (view == compositeKeySeekbar) {
			compositeKeySeekbar.setValueText((300 + ret) + "ms");
		}
		return true;
	}

	@Override
	public void onProgressCommitted(PreferenceItemSeekbarView view, int ret) {
		if (view == null) {
			return;
		}
		if (view == compositeKeySeekbar) {
			// Saves 300 plus progress, so progress 0 stores 300 and progress 200 stores 500, the
			// same value initViews turns back into progress.
			settingsStore.setIntSafe("CompositeKeyLong", 300 + ret);
			trackEvent("set_response");
		}
	}

	@Override
	public void onStartTracking(PreferenceItemSeekbarView view) {
	}

	@Override
	public boolean onItemClicked(PreferenceItemBaseView view, Object ret) {
		return true;
	}
}
