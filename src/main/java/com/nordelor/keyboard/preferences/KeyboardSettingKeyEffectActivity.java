/*
 * Shows the key-effect settings: key sound and vibration toggles, each with a strength slider that
 * is editable only while its toggle is on. onCreate hands KeySoundApplyTask to ThreadManager to
 * load the selected sound, then initViews fills the rows from AppPreferences. During a drag,
 * onProgressChanged plays a preview sound or vibration, but only after onStartTracking has set
 * mSeekbarCanSpeak. onProgressCommitted stores the value and switches the feature off when the
 * slider ends at 0.
 */
package com.nordelor.keyboard.preferences;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.view.HandwriteVisibilityListener;
import com.nordelor.keyboard.preferences.view.KeySoundManager;
import com.nordelor.keyboard.preferences.view.PreferenceChangeListener;
import com.nordelor.keyboard.preferences.view.PreferenceItemBaseView;
import com.nordelor.keyboard.preferences.view.PreferenceItemCheckBoxNewView;
import com.nordelor.keyboard.preferences.view.PreferenceItemSeekbarView;
import com.nordelor.keyboard.soundplugin.KeySoundPlayerPackage;
import com.lezhuan.luckykeyboard.R;

/**
 * 按键效果设置
 */
public class KeyboardSettingKeyEffectActivity extends PreferenceNewActivity
		implements
			View.OnClickListener,
			HandwriteVisibilityListener,
			PreferenceChangeListener {
	private PreferenceItemCheckBoxNewView volumeSwitch;
	private PreferenceItemSeekbarView volumeSize;
	private PreferenceItemCheckBoxNewView vibrateSwitch;
	private PreferenceItemSeekbarView vibrateSize;
	private AppPreferences settingsStore;
	/**
	 * Volume as a fraction, set to progress times 0.01 while dragging and saved on commit, so
	 * progress 35 is stored as about 0.35.
	 */
	private float keySoundVolume = 0.0F;
	Vibrator vibrator = null;
	/**
	 * Stays false until a drag starts, so progress callbacks that arrive earlier, for example from
	 * setProgressValue in initViews, return without a preview; it is never set back to false.
	 */
	private boolean mSeekbarCanSpeak = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ScreenUtil.setupWindow(this);
        setContentView(R.layout.preference_keyeffect_layout);
		settingsStore = AppPreferences.getInstance();
		// The sound load is handed to ThreadManager before the views are built, so that work is
		// not done inline in onCreate.
		ThreadManager.postToHandlerThread(new KeySoundApplyTask());
		initViews();
	}

	/**
	 * Loads the selected key sound. A value containing localresources is passed whole; any other
	 * value is split on commas and only the first part is loaded, so "a,b" loads "a" and a value
	 * with no comma loads as is.
	 */
	class KeySoundApplyTask implements Runnable {
		public KeySoundApplyTask() {
		}

		@Override
		public void run() {
			String value = settingsStore.getStringOrDefault("KeySoundType", getResources().getString(R.string.KEY_DEFAULT_KeySoundType));
			KeySoundManager sound = KeySoundManager.getInstance(getApplicationContext());
			if (value.contains("localresources")) {
				sound.loadSound(value);
			} else {
				String[] values = value.split(",");
				sound.loadSound(values[0]);
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			default :
				break;
		}
	}

	private void initViews() {
		// 声音开关
		volumeSwitch = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_keyeffect_volumeswitch);
		volumeSwitch.setOnCheckChangedListener(this);

		boolean keySoundIsOn = getResources().getBoolean(R.bool.KEY_DEFAULT_KeySound); // default
		keySoundIsOn = settingsStore.getBooleanOrDefault("KeySound", keySoundIsOn);
		volumeSwitch.setCheckedDirect(keySoundIsOn);

		// 声音大小
		volumeSize = (PreferenceItemSeekbarView) findViewById(R.id.setting_keyeffect_volumesize);
		volumeSize.setEnabled(keySoundIsOn);
		volumeSize.setListener(this);

		keySoundVolume = settingsStore.getFloatOrDefault("KeySound_Volume",
				0.1f);
		// The stored fraction becomes 0–100 progress, so the default 0.1 gives progress and label
		// 10.
		int keyvolume = Math.round(keySoundVolume * 100);
		volumeSize.setValueText(String.valueOf(keyvolume));
		volumeSize.setProgressValue(keyvolume);

		// 振动开关
		vibrateSwitch = (PreferenceItemCheckBoxNewView) findViewById(R.id.setting_keyeffect_vibrateswitch);
		vibrateSwitch.setOnCheckChangedListener(this);
		boolean keyvoiceIsOn = getResources().getBoolean(R.bool.KEY_DEFAULT_KeyVibration);
		keyvoiceIsOn = settingsStore.getBooleanOrDefault("KeyVibration", keyvoiceIsOn);
		vibrateSwitch.setCheckedDirect(keyvoiceIsOn);

		// 振动大小
		vibrateSize = (PreferenceItemSeekbarView) findViewById(R.id.setting_keyeffect_vibratesize);
		vibrateSize.setEnabled(keyvoiceIsOn);
		vibrateSize.setListener(this);

		// Vibration strength is stored as a plain int, defaulting to 20; the same number becomes
		// the label, the progress and, while dragging, the vibration length in milliseconds.
		int keyvoicevolume = settingsStore.getIntOrDefault(
				"KeyVibration_Volume", 20);
		vibrateSize.setValueText(String.valueOf(keyvoicevolume));
		vibrateSize.setProgressValue(keyvoicevolume);


	}

	@Override
	public boolean onItemChanged(PreferenceItemBaseView view, Object ret) {
		if (view == null || ret == null) {
			return true;
		}
		// Each toggle stores its flag and enables or disables its slider, without changing the
		// stored strength.
		if (view == volumeSwitch && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("KeySound", (Boolean) ret);
			volumeSize.setEnabled((Boolean) ret);
		}  else if (view == vibrateSwitch && ret instanceof Boolean) {
			settingsStore.setBooleanSafe("KeyVibration", (Boolean) ret);
			vibrateSize.setEnabled((Boolean) ret);
		}

		return true;
	}

	@Override
	public boolean onProgressChanged(PreferenceItemSeekbarView view, int ret) {
		if (view == null) {
			return true;
		}
		if (!mSeekbarCanSpeak) {
			return true;
		}
		if (view == volumeSize) {
			view.setValueText(String.valueOf(ret));
			KeySoundManager manager;
			// The preview plays through KeySoundPlayerPackage for outside sound packs (second field). The
			// built-in and local types go through KeySoundManager, and local ones pass the full
			// value as when loading. The value must contain a comma here, or values[1] fails.
			keySoundVolume = ret * 0.01f;
			String value = settingsStore.getStringOrDefault("KeySoundType", getResources().getString(R.string.KEY_DEFAULT_KeySoundType));
			String[] values = value.split(",");
			if (!"com.coolkeyboard.emoji".equals(values[1]) && !"localresources".equals(values[1])) {
				KeySoundPlayerPackage sound = KeySoundPlayerPackage.forPackage(getApplicationContext(), values[1]);
				sound.setVolume(keySoundVolume);
				sound.playKeySound(values[0]);
			} else {
				manager = KeySoundManager.getInstance(this);
				manager.setVolume(keySoundVolume);
				if ("localresources".equals(values[1]))
					manager.playKeySound(value);
				else
					manager.playKeySound(values[0]);
			}

		} else if (view == vibrateSize) {
			view.setValueText(String.valueOf(ret));
			if (null == vibrator) {
				vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			}
			try {
				// Vibrator.vibrate takes milliseconds, so progress 20 gives a 20 ms pulse; the
				// service is looked up once and cached in vibrator.
				vibrator.vibrate(ret);
			} catch (Throwable t) {
			}
		}

		return true;
	}

	@Override
	public void onStartTracking(PreferenceItemSeekbarView view) {
		mSeekbarCanSpeak = true;
	}

	@Override
	public void onProgressCommitted(PreferenceItemSeekbarView view, int ret) {
		if (view == null) {
			return;
		}
		if (view == volumeSize) {
			// Saves keySoundVolume as last set by onProgressChanged, not a value recomputed from
			// ret.
			settingsStore.setFloatSafe("KeySound_Volume", keySoundVolume);
			// 音量拖到0时关闭按键声音
			if (ret == 0) {
				settingsStore.setBooleanSafe("KeySound", false);
				volumeSize.setEnabled(false);
				volumeSwitch.setCheckedDirect(false);
			}
			trackEvent("set_key_sound");
		} else if (view == vibrateSize) {
			settingsStore.setIntSafe("KeyVibration_Volume", ret);
			// A committed strength of 0 turns vibration off and updates the toggle and slider to
			// match, as for sound.
			if (ret == 0) {
				settingsStore.setBooleanSafe("KeyVibration", false);
				vibrateSize.setEnabled(false);
				vibrateSwitch.setCheckedDirect(false);
			}
			trackEvent("set_vibration");
		}
	}

	@Override
	public boolean onItemClicked(PreferenceItemBaseView view, Object ret) {
		// Unlike the other screens' handlers, this returns false for any non-null click and true
		// only for null input.
		if (view == null || ret == null) {
			return true;
		}
		return false;
	}
}
