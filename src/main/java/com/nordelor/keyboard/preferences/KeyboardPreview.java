/*
 * Builds a display-only keyboard preview, themed by the current skin, that answers taps only with
 * key sound and vibration. createPreview, or createPreviewWithSize for a fixed-size bitmap
 * preview, inflates the view tree and wires it in initViews. It then registers this object as a
 * SkinListener with a new ThemeManager and requests a skin reload. onSkinLoaded does the real
 * work: it sets the background, styles the top menu, picks and builds the KeyboardLayout, shows or
 * hides the center, bottom-edit and left-symbol views, and applies transparency. needsRefresh,
 * currentTheme and keyboardCategory are shared between onSkinLoaded and resolveLayoutName. release
 * tears everything down and sets released so that later transparency updates do nothing.
 */
package com.nordelor.keyboard.preferences;

import android.view.animation.Animation;
import com.nordelor.keyboard.shop.ThemeListManager;
import com.nordelor.keyboard.ui.ShareLinearLayout;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.input.BaseInputHandler;
import com.nordelor.keyboard.input.inputmethod.latin.GestureData;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.TextMode;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.LeftMenuAdapter;
import com.nordelor.keyboard.shop.custombackground.BackgroundUtil;
import com.nordelor.keyboard.sound.KeySoundPlayer;
import com.nordelor.keyboard.theme.DynamicBackgroundManager;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeLayout;
import com.nordelor.keyboard.theme.ThemeManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.nordelor.keyboard.ui.CommonKeyboardView;
import com.nordelor.keyboard.ui.CustomizeLeftSymbolListView;
import com.nordelor.keyboard.ui.KeyboardLayout;
import com.nordelor.keyboard.ui.KeyboardVideoInstaller;
import com.nordelor.keyboard.ui.MainKeyboardView;
import com.nordelor.keyboard.ui.QuickEntryPopupwindow;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.lezhuan.luckykeyboard.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 键盘预览,用于显示最新设置
 */
public class KeyboardPreview implements View.OnClickListener,
    ThemeManager.SkinListener, KeyboardFrame {

  /**
   * Null in default layout mode. Otherwise it is an entry of LayoutModeManager.KEY_PREFIXES chosen
   * by orientation in resolveLayoutFor, and resolveLayoutName prepends it to layout file names.
   */
  private String layoutPrefix;

  /**
   * Passed on to layouts and views. It also picks the portrait or landscape setting in
   * resolveLayoutFor (1 versus anything else), suffixes the "Transparent" setting key and selects
   * the custom background path.
   */
  private int orientation;
  /**
   * Starts true but is replaced by the stored setting in the constructor. When true, no prefix is
   * used, modeId stays the compiled id and the center input keyboard is never set up.
   */
  private boolean defaultLayoutMode;
  //为true时将键盘绘制为位图显示
  private boolean previewMode;
  /**
   * Application context, so the preview does not keep an Activity reachable through its inflated
   * views.
   */
  private Context appContext;
  private RelativeLayout previewRoot;

  private MainKeyboardView mainKeyboardView;
  private CommonKeyboardView bottomEditView;
  private CommonKeyboardView centerInputView;


  private View topMenuContent;
  private ImageButton topMenuLeftButton;
  private Button topMenuCenterButton;
  private ImageButton topMenuRightButton;

  private ImageButton topMenuLogoButton;
  private ImageButton topMenuHideButton;//隐藏键盘按钮

  private View leftLine;//顶部状态栏左侧分割竖线
  private View rightLine;//顶部状态栏右侧分割竖线

  /**
   * Read once from AppPreferences in the constructor. resolveLayoutName and its callers turn it
   * into an xml layout resource, and substring checks on it ("ja", "_zh") steer the symbol column.
   */
  private String keyboardFileName;
  /**
   * Derived from the stored keyboard type, but onSkinLoaded and resolveLayoutName overwrite it
   * with 12288 on their fallback paths. The value therefore depends on how many loads have run.
   */
  private int keyboardCategory;
  private int keyboardSubtype;

  private GifImageView gifBackgroundView;
  private GifDrawable gifDrawable;
  private KeyboardVideoInstaller videoBackground;
  /**
   * These two image views are only looked up by createPreviewWithSize. In the plain createPreview
   * path they stay null, and preview-mode code is the only code that touches them.
   */
  private ImageView keyboardAlphaView;
  private ImageView bottomAlphaView;

  private ListView leftSymbolList;
  private LeftMenuAdapter symbolAdapter;

  private ThemeManager themeLoader;
  /**
   * Loader from the most recent onSkinLoaded. Comparing against it decides whether the main
   * keyboard must be rebuilt, and release clears its cache.
   */
  private ThemeResourceLoader currentTheme;

  private String centerButtonText; //顶部状态栏标题显示

  /**
   * Plays key sounds and vibration and reports volume and sound state. The getters below fall back
   * to defaults once release has nulled it.
   */
  private KeySoundPlayer preferenceManager;

  /**
   * Forces the next onSkinLoaded to rebuild the main and bottom keyboards even when the loader is
   * unchanged. It is set by setCurrentLanguage and markNeedsRefresh and cleared only at the end of
   * a full onSkinLoaded pass.
   */
  private boolean needsRefresh = false;
  /**
   * Set first thing in release. updateTransparency checks it to avoid touching views that release
   * has already nulled.
   */
  private boolean released;
  /**
   * Final because it is read only once, so changing the setting takes effect only in a new
   * preview.
   */
  private final boolean hardwareAcceleration;
  private DynamicBackgroundManager previewCallback;
  private String currentLanguage;
  private String themePackage;
  private Object owner;
  private ShareLinearLayout.ShareListener shareListener;
  private ThemeListManager.ThemeChangeListener themeChangeListener;
  private Animation.AnimationListener animationListener;

  /**
   * Reads the keyboard file name and type of the current language and splits the type into
   * category and subtype through KeyboardTypeManager. It loads sound settings, then overrides the
   * sound type with the theme setting "KeySoundType", falling back to the resource default.
   */
  public KeyboardPreview(Context context) {
    layoutPrefix = null;
    orientation = 1;
    defaultLayoutMode = true;
    appContext = context.getApplicationContext();
    keyboardFileName = AppPreferences.getInstance().getCurrentLanguageKeyboardFileName();
    int keyboardType = AppPreferences.getInstance().getCurrentLanguageKeyboardType();
    keyboardCategory = KeyboardTypeManager.getKeyboardCategory(keyboardType);
    keyboardSubtype = KeyboardTypeManager.getKeyboardSubtype(keyboardType);
    preferenceManager = new KeySoundPlayer(appContext);
    preferenceManager.loadSettings();
    preferenceManager.setSoundSetting(ThemeSettings.getString2(appContext,
        "KeySoundType", "theme_phone",
        appContext.getResources().getString(R.string.KEY_DEFAULT_KeySoundType)));

    defaultLayoutMode = ThemeSettings.isDefaultLayoutMode(appContext);
    hardwareAcceleration = ThemeSettings.getBoolean(appContext, "key_is_open_hardware_acceleration", false, "theme_phone");
  }

  /**
   * When set, onSkinLoaded hands it the theme context, and applyBackground asks it for a dynamic
   * background before falling back to theme assets.
   */
  public void setThemeCallback(DynamicBackgroundManager callback) {
    this.previewCallback = callback;
  }

  /**
   * Marks the preview as bitmap-drawn, then temporarily swaps the orientation in the shared
   * application Resources. Inflation, initViews and the skin reload in between therefore resolve
   * resources for the requested orientation. The old configuration is restored only after
   * reloadSkin. For example, on a portrait device with orientation 2, everything in between sees
   * landscape resources.
   */
  public View createPreviewWithSize(int orientation, int width, int height) {
    this.previewMode = true;
    this.orientation = orientation;
    layoutPrefix = resolveLayoutFor(appContext, defaultLayoutMode, orientation);

    Resources resources = appContext.getResources();
    Configuration oldConfig = new Configuration(resources.getConfiguration());
    Configuration newConfig = new Configuration(resources.getConfiguration());
    newConfig.orientation = orientation;
    // updateConfiguration
    resources.updateConfiguration(newConfig, resources.getDisplayMetrics());

    LayoutInflater inflater = LayoutInflater.from(appContext);
    // Inflated with no parent, so the root has no layout params of its own. That is why params of
    // the requested width and height are attached explicitly below.
    previewRoot = (RelativeLayout) inflater.inflate(R.layout.keyboard_preview_alpha, null);

    // initViews must run after previewMode and orientation are set, because it passes both to the
    // left symbol list.
    initViews();

    keyboardAlphaView = (ImageView) previewRoot.findViewById(R.id.keyboard_alpha);
    bottomAlphaView = (ImageView) previewRoot.findViewById(R.id.bottom_alpha);

    themeLoader = new ThemeManager(appContext);
    themeLoader.addListener(this);
    themeLoader.reloadSkin(appContext);

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        width, height);

    previewRoot.setLayoutParams(params);

    // restore Configuration
    resources.updateConfiguration(oldConfig, resources.getDisplayMetrics());

    return previewRoot;
  }

  /**
   * Live-view variant: no configuration swap and no explicit size. previewMode keeps whatever
   * value it already has, and only createPreviewWithSize sets it.
   */
  public View createPreview(int orientation) {
    this.orientation = orientation;
    layoutPrefix = resolveLayoutFor(appContext, defaultLayoutMode, this.orientation);

    LayoutInflater inflater = LayoutInflater.from(appContext);
    previewRoot = (RelativeLayout) inflater.inflate(R.layout.keyboard_preview, null);

    initViews();

    themeLoader = new ThemeManager(appContext);
    themeLoader.addListener(this);

    themeLoader.reloadSkin(appContext);
    return previewRoot;
  }

  /**
   * Looks up every child view and points all five top-menu buttons and the three keyboard views
   * back at this object. Buttons therefore only play feedback until a setXxxListener call replaces
   * their listener. On a pad, proximity correction is turned off here, but onSkinLoaded sets it
   * again on the main view according to whether the symbol column is shown.
   */
  private void initViews() {

    topMenuContent = previewRoot.findViewById(R.id.topmenu_content);
    topMenuLeftButton = (ImageButton) topMenuContent.findViewById(R.id.topmenu_left_btn);
    topMenuLeftButton.setOnClickListener(this);
    topMenuCenterButton = (Button) topMenuContent.findViewById(R.id.topmenu_center_btn);
    topMenuCenterButton.setOnClickListener(this);
    topMenuRightButton = (ImageButton) topMenuContent.findViewById(R.id.topmenu_right_btn);
    topMenuRightButton.setOnClickListener(this);
    topMenuLogoButton = (ImageButton) topMenuContent.findViewById(R.id.topmenu_logo_btn);
    topMenuLogoButton.setOnClickListener(this);
    topMenuHideButton = (ImageButton) topMenuContent.findViewById(R.id.topmenu_hidekeyboard_btn);
    topMenuHideButton.setOnClickListener(this);
    topMenuHideButton.setVisibility(View.VISIBLE);

    leftLine = topMenuContent.findViewById(R.id.topmenu_left_line);
    rightLine = topMenuContent.findViewById(R.id.right_left_line);

    mainKeyboardView = (MainKeyboardView) previewRoot.findViewById(R.id.keyboard);
    mainKeyboardView.setKeyboardActionListener(this);
    mainKeyboardView.setOffsetForPreview(true);
    mainKeyboardView.setHardwareLayer(hardwareAcceleration);
    boolean isPad = AppUtils.isPad(appContext);
    if (isPad) {
      mainKeyboardView.setProximityCorrection(false);
    }

    centerInputView = (CommonKeyboardView) previewRoot.findViewById(R.id.center_input_view);
    centerInputView.setKeyboardActionListener(this);
    if (isPad) {
      centerInputView.setProximityCorrection(false);
    }

    bottomEditView = (CommonKeyboardView) previewRoot.findViewById(R.id.bottom_edit);
    bottomEditView.setKeyboardActionListener(this);
    bottomEditView.setPopupEnabled(false);

    leftSymbolList = (ListView) previewRoot.findViewById(R.id.preview_left);
    ((CustomizeLeftSymbolListView) leftSymbolList).setup(1, orientation, previewMode);

    // Runs after mainKeyboardView is assigned, because updateKeyHeight returns early while that
    // field is null.
    updateKeyHeight();

    gifBackgroundView = (GifImageView) previewRoot.findViewById(R.id.gif_bg_view);
    videoBackground = (KeyboardVideoInstaller) previewRoot.findViewById(R.id.video_bg_view);
    // Later uses of the video view also check it for null first.
    if (videoBackground != null) {
      videoBackground.init();
    }
  }

  /**
   * Reads the "PreviewKeyHeight" integer setting, defaulting to the resource integer, and applies
   * it as the main keyboard view's Y offset. It does nothing before createPreview or after
   * release.
   */
  public void updateKeyHeight() {
    if (mainKeyboardView == null) {
      return;
    }

    int def = appContext.getResources().getInteger(R.integer.KEY_DEFAULT_PreviewKeyheight);

    int keyHeight = ThemeSettings.getInt(appContext, "PreviewKeyHeight", def);
    mainKeyboardView.setYOffset(keyHeight);
  }


  /**
   * Changes only the sound type used by later key presses; it does not reload the other settings.
   */
  public void setPreferenceValue(String value) {
    if (preferenceManager != null) {
      preferenceManager.setSoundSetting(value);
    }
  }

  /**
   * Drops the drawing buffers of the main and center views so the next skin load redraws them. It
   * recreates the ThemeManager if none is held, then asks it to reload the skin.
   */
  public void refreshKeyboardViews() {

    mainKeyboardView.releaseBuffers();
    centerInputView.releaseBuffers();

    if (themeLoader == null) {
      themeLoader = new ThemeManager(appContext);
      themeLoader.addListener(this);
    }

    themeLoader.reloadSkin(appContext);
  }

  /**
   * Wraps the caller's listener so the video background is paused before it runs. This replaces
   * the initViews listener, so this button no longer plays key feedback. A null listener still
   * pauses the video.
   */
  public void setHideButtonListener(final View.OnClickListener listener) {
    if (topMenuHideButton != null) {
      topMenuHideButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (videoBackground != null) {
            videoBackground.pause();
          }

          if (listener != null) {
            listener.onClick(v);
          }
        }
      });
    }
  }

  /**
   * Each of these setters replaces the listener installed by initViews, so that button stops
   * playing key feedback. Before the views exist the call is silently ignored.
   */
  public void setLeftButtonListener(View.OnClickListener listener) {
    if (topMenuLeftButton != null) {
      topMenuLeftButton.setOnClickListener(listener);
    }
  }

  public void setRightButtonListener(View.OnClickListener listener) {
    if (topMenuRightButton != null) {
      topMenuRightButton.setOnClickListener(listener);
    }
  }

  public void setCenterButtonListener(View.OnClickListener listener) {
    if (topMenuCenterButton != null) {
      topMenuCenterButton.setOnClickListener(listener);
    }
  }

  public void setLogoButtonListener(View.OnClickListener listener) {
    if (topMenuLogoButton != null) {
      topMenuLogoButton.setOnClickListener(listener);
    }
  }

  /**
   * Guarded only by mainKeyboardView, and the same listener is attached to the center input view
   * too.
   */
  @SuppressLint("ClickableViewAccessibility")
  public void setKeyboardTouchListener(View.OnTouchListener listener) {
    if (mainKeyboardView != null) {

      mainKeyboardView.setOnTouchListener(listener);
      centerInputView.setOnTouchListener(listener);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  public void setBottomEditTouchListener(View.OnTouchListener listener) {
    if (bottomEditView != null) {
      bottomEditView.setOnTouchListener(listener);
    }
  }

  /**
   * Does nothing until onSkinLoaded has created the symbol adapter, which happens only for
   * category 8192 with a resolved layout. An adapter created later starts with this object as its
   * click listener instead.
   */
  public void setSymbolClickListener(View.OnClickListener listener) {
    if (symbolAdapter != null) {
      symbolAdapter.setClickListener(listener);
    }
  }

  public void refreshPreferences() {
    if (preferenceManager != null) {
      preferenceManager.loadSettings();
    }
  }

  /**
   * Reports the sound player's volume, or 0 once release has dropped the player.
   */
  public float getAlpha() {
    return null == preferenceManager ? 0 : preferenceManager.getVolume();
  }

  /**
   * Reports whether key sound is on, and defaults to true when no player is held.
   */
  public boolean isAlphaEnabled() {
    return null == preferenceManager ? true : preferenceManager.isSoundEnabled();
  }

  /**
   * Enables sound on the player if one exists and simply returns its argument unchanged.
   */
  public boolean setVisibleOnly(boolean visiable) {
    if (preferenceManager != null) {
      preferenceManager.enableSound();
    }
    return visiable;
  }

  /**
   * Key presses on any of the three keyboard views end here and only trigger vibration and sound.
   */
  @Override
  public void onPressKey(int code) {
    savePreviewMode(code);
  }

  @Override
  public boolean onSkinLoaded(ThemeResourceLoader loader) {
    if (loader == null) {
      return false;
    }

    boolean reloaded = true;
    // reloaded becomes false only for a loader equal to the previous one. If a keyboard is already
    // set and needsRefresh is false, the main keyboard is then restyled but not rebuilt.
    if (currentTheme != null && currentTheme.equals(loader)) {
      reloaded = false;
    }

    // Stored before applyBackground and updateSeparatorLines run, because both read currentTheme
    // rather than the parameter.
    currentTheme = loader;

    if (previewCallback != null) {
      previewCallback.setContext(currentTheme.getThemeContext());
    }

    //计算键盘高度、背景、中央文字、分割线和TopMenu的背景等
    ThemeLayout.getPortraitOrLandPoint(appContext, orientation);

    // The top menu height comes from ThemeLayout.keyboardHeight, a static value filled by the call
    // above for this orientation. The call must stay before this line.
    ViewGroup.LayoutParams params = topMenuContent.getLayoutParams();
    params.height = ThemeLayout.keyboardHeight;
    topMenuContent.setLayoutParams(params);

    applyBackground(currentTheme);
    resetTopMenuPadding();
    topMenuCenterButton.setBackgroundDrawable(loader.getDrawable("topmenu_center_bg", "topmenu_center_bg", false));
    topMenuCenterButton.setTextColor(loader.getInt("topmenu_centerbtn_text", "topmenu_centerbtn_text", false));
    topMenuCenterButton.setTypeface(loader.getTypeface());

    // Shadow of radius 1 with no offset, using the theme's shadow color, or the default shadow
    // color as a fallback.
    topMenuCenterButton.setShadowLayer(1.0f, 0.0f, 0.0f, loader.getInt("topmenu_centerbtn_shadowtext",
        "default_shadow_color", true));
    topMenuLogoButton.setBackgroundDrawable(loader.getDrawable(
        "topmenu_little_btn_bg", "topmenu_little_btn_bg", false));
    topMenuLeftButton.setBackgroundDrawable(loader.getDrawable(
        "topmenu_left_bg", "topmenu_left_bg", false));
    topMenuRightButton.setBackgroundDrawable(loader.getDrawable(
        "topmenu_right_bg", "topmenu_right_bg", false));
    topMenuHideButton.setBackgroundDrawable(loader.getDrawable(
        "topmenu_little_btn_bg", "topmenu_little_btn_bg", false));

    // Each icon and background comes from the loader by a pair of names. The left and right icons
    // use entries 2 and 1 of QuickEntryPopupwindow's name arrays.
    Drawable iLogo = loader.getDrawable("topmenu_logo", "topmenu_logo", false);
    topMenuLogoButton.setImageDrawable(iLogo);

    Drawable iLeft = loader.getDrawable(QuickEntryPopupwindow.selectorNames[2],
        QuickEntryPopupwindow.normalIconNames[2], true);
    topMenuLeftButton.setImageDrawable(iLeft);

    Drawable iRight = loader.getDrawable(QuickEntryPopupwindow.selectorNames[1],
        QuickEntryPopupwindow.normalIconNames[1], true);
    topMenuRightButton.setImageDrawable(iRight);

    Drawable iHide = loader.getDrawable(
        "topmenu_keyboard_hide", "topmenu_keyboard_hide", false);
    topMenuHideButton.setImageDrawable(iHide);

    mainKeyboardView.setTheme(loader);
    //pad 屏幕键盘 如果安装键盘是itu 则键盘key选择itu的背景
    if (keyboardCategory == 8192) {
      mainKeyboardView.setKeyBackgroundName("itu_btn_keyboard_key");
    }
    // Marking all keys dirty makes both views repaint with the newly set theme even when their
    // keyboards are not rebuilt below.
    mainKeyboardView.markAllDirty();

    centerInputView.setTheme(loader);
    centerInputView.markAllDirty();

    Context context = appContext;
    int kbLayoutId = 0;
    String kbLayoutName = null;
    int modeId = R.id.mode_normal;

    // Outside default layout mode the "mode_normal" id is looked up by name in the running package
    // at runtime, instead of using the compiled constant.
    if (!defaultLayoutMode) {
      modeId = context.getResources().getIdentifier("mode_normal", "id", context.getPackageName());
    }

    // resolveLayoutName can set keyboardCategory to 12288 as a side effect, so it must run before
    // the category checks below. An id of 0 or -1 from the lookup means no matching layout
    // resource.
    kbLayoutName = resolveLayoutName(keyboardFileName);
    kbLayoutId = ResourceUtils.getResourceIdByType(context, kbLayoutName, 0);

    //分类数据，textview显示文字数据
    if (centerButtonText == null) {
      String keyboardDispName = KeyboardStateManager.getKeyboardDisplayName(keyboardFileName);
      if (!TextUtils.isEmpty(keyboardDispName)) {
        centerButtonText = keyboardDispName;
        topMenuCenterButton.setText(keyboardDispName);
      }
    } else {
      topMenuCenterButton.setText(centerButtonText);
    }

    // Fits the title to the keyboard width. The other bound passed is a quarter of the smallest
    // screen dimension, so 1080 pixels gives 270.
    int width = ThemeLayout.getKeyboardWidth(appContext);
    int size = ResourceUtils.getMinScreenSize(appContext);
    int textSize = ResourceUtils.fitTextSize(topMenuCenterButton.getPaint(), width, size / 4,
        centerButtonText);
    topMenuCenterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    updateSeparatorLines();

    // The main keyboard is rebuilt when none is set yet, when the skin changed, or when a refresh
    // was requested.
    if (mainKeyboardView.getKeyboard() == null || reloaded || needsRefresh) {

      // Falls back to the built-in English qwerty when no layout resource was found, or when the
      // subtype is 1024. The category becomes 12288 and the title becomes the name of English in
      // the default locale.
      if (kbLayoutId == 0
          || kbLayoutId == -1 || keyboardSubtype == 1024) {
        keyboardCategory = 12288;
        centerButtonText = Locale.ENGLISH.getDisplayLanguage();
        topMenuCenterButton.setText(centerButtonText);
        KeyboardLayout keyboard = new KeyboardLayout(loader, R.xml.kblc_qwerty_en, R.id.mode_normal,
            keyboardCategory, appContext.getApplicationContext(), false,
            orientation, previewMode);
        keyboard.setPreview(true);
        keyboard.setDisplayOnly(true);
        keyboard.updateEnterKey(TextMode.MODE_TEXT,
            -1, 1, 2, 0, -1, -1, -1, -1);
        mainKeyboardView.setKeyboard(keyboard);
        keyboardCategory = 12288;
      } else {

        // Normal path: the resolved layout in the chosen mode. The enter key is configured the
        // same way as in the fallback except for one argument (1 instead of -1).
        KeyboardLayout keyboard = new KeyboardLayout(loader, kbLayoutId, modeId, keyboardCategory, context,
            false, orientation, previewMode);
        keyboard.setPreview(true);
        keyboard.setDisplayOnly(true);
        keyboard.updateEnterKey(TextMode.MODE_TEXT,
            -1, 1, 2, 0, 1, -1, -1, -1);
        mainKeyboardView.setKeyboard(keyboard);
        if (keyboard.getKeyboardType() == 8192) {
          mainKeyboardView.setKeyBackgroundName("itu_btn_keyboard_key");
        }
      }

      // In bitmap preview mode the keyboard is drawn into a transparent buffer and a mask buffer
      // at the static ThemeLayout size. The ARGB_4444 buffer becomes the alpha view's background
      // and the mask its image. applyTransparency later fades that background, so this must happen
      // first.
      if (previewMode) {
        mainKeyboardView.markDirty(ThemeLayout.layout.width, ThemeLayout.layout.height);
        mainKeyboardView.drawTransparentBuffer(ThemeLayout.layout.width, ThemeLayout.layout.height);
        mainKeyboardView.drawMaskBuffer(ThemeLayout.layout.width, ThemeLayout.layout.height);
        mainKeyboardView.clearDirty();

        //需要蒙板的键盘信息
        if (keyboardAlphaView != null) {
          keyboardAlphaView.setVisibility(View.VISIBLE);
          Drawable normal = new BitmapDrawable(mainKeyboardView.getBufferArgb4444());
          keyboardAlphaView.setBackgroundDrawable(normal);
          keyboardAlphaView.setImageBitmap(mainKeyboardView.getMaskBuffer());
        }
      }
    }

    //中间键盘布局
    if (!defaultLayoutMode) {
      setupCenterInput(loader, keyboardCategory, modeId, -1, context,
          false, orientation);
    }

    //箭头键盘
    final boolean arrowKeyMode = ThemeSettings.getBoolean(appContext, "ArrowKey",
        appContext.getResources().getBoolean(R.bool.KEY_DEFAULT_ArrowKey), "theme_phone");
    if (arrowKeyMode) {

      // The bottom edit keyboard is built once and rebuilt only on needsRefresh. A new skin alone
      // does not reach its setTheme call.
      if (bottomEditView.getKeyboard() == null || needsRefresh) {
        bottomEditView.setTheme(loader);
        bottomEditView.setKeyboard(new KeyboardLayout(loader, R.xml.bottom_edit, 0, -1, appContext
            .getApplicationContext(), false, orientation, previewMode));

      }
      if (previewMode) {

        // INVISIBLE keeps the live view's space while its rendered bitmap is shown through
        // bottomAlphaView. Its buffers are drawn at bottomHeight although markDirty uses the full
        // layout height.
        bottomEditView.setVisibility(View.INVISIBLE);
        bottomEditView.markDirty(ThemeLayout.layout.width, ThemeLayout.layout.height);
        bottomEditView.drawTransparentBuffer(ThemeLayout.layout.width, ThemeLayout.layout.bottomHeight);
        bottomEditView.drawMaskBuffer(ThemeLayout.layout.width, ThemeLayout.layout.bottomHeight);

        bottomEditView.clearDirty();

        //需要蒙板的键盘信息
        if (bottomAlphaView != null) {
          bottomAlphaView.setVisibility(View.VISIBLE);
          Drawable normal = new BitmapDrawable(bottomEditView.getBufferArgb4444());
          bottomAlphaView.setBackgroundDrawable(normal);
          bottomAlphaView.setImageBitmap(bottomEditView.getMaskBuffer());
        }
      } else {
        bottomEditView.setVisibility(View.VISIBLE);
      }
    } else {
      // With arrow keys off, the bottom strip takes no space at all.
      bottomEditView.setVisibility(View.GONE);
    }

    boolean isShowSymbol = (keyboardCategory == 8192);

    //中间分割的左边符号栏
    if (isShowSymbol && kbLayoutId != 0) { //1. 安装了键盘
      // Any file name containing "ja" hides the column, but the adapter below is still built and
      // styled.
      if (keyboardFileName.contains("ja")) { //2. 日语不显示
        leftSymbolList.setVisibility(View.GONE);
      } else {
        leftSymbolList.setVisibility(View.VISIBLE);
      }
      // The adapter and its item list are built once. Later loads only restyle it and refresh its
      // data.
      if (symbolAdapter == null) {

        boolean isZh = keyboardFileName.contains("_zh");

        symbolAdapter = new LeftMenuAdapter(appContext, orientation, previewMode);
        symbolAdapter.setClickListener(this);

        // The symbol definition string is split at the character with code 31, and only
        // even-indexed parts are kept. For example, four parts a, x, b, y give len 2 and items a
        // and b. A fifth, unpaired part would be dropped.
        String[] newKey = (isZh ? appContext.getResources().getString(R.string.KEY_DEFAULT_DefineSymCh)
            : appContext.getResources().getString(R.string.KEY_DEFAULT_DefineSym))
            .split(String.valueOf((char) 31));
        int len = newKey.length / 2;
        ArrayList<String> tmpStr = new ArrayList<String>();

        for (int j = 0; j < len; j++) {
          tmpStr.add(newKey[j * 2 + 0]);//存的是功能key
        }
        symbolAdapter.setItems(tmpStr);
      }

      if (leftSymbolList.getAdapter() == null) {
        leftSymbolList.setAdapter(symbolAdapter);
      }

      Drawable keyBgDraw = loader.getDrawable("itu_btn_keyboard_key_normal",
          "itu_btn_keyboard_key_normal", false);
      Drawable keyBgPress = loader.getDrawable("itu_btn_keyboard_key_pressed",
          "itu_btn_keyboard_key_pressed", false);
      symbolAdapter.setNormalBackground(keyBgDraw);
      symbolAdapter.setPressedBackground(keyBgPress);
      symbolAdapter.setTextColor(loader.getInt("keyTextColor", "keyTextColor", false));
      symbolAdapter.setFrameBackground(loader.getDrawable("key_zone", "key_zone", false));
      symbolAdapter.setTypeface(loader.getTypeface());

      // The "min" theme size is used for long labels and the "max" size for short ones.
      final float longTextSize = loader.getFloat("leftmenu_key_min_text_size");
      final float shortTextSize = loader.getFloat("leftmenu_key_max_text_size");
      symbolAdapter.setLongTextSize(longTextSize);
      symbolAdapter.setShortTextSize(shortTextSize);
      symbolAdapter.notifyDataSetChanged();
      // Proximity correction is off while the symbol column is shown and on otherwise, whatever
      // initViews set for pads.
      mainKeyboardView.setProximityCorrection(false);
    } else {
      leftSymbolList.setVisibility(View.GONE);
      mainKeyboardView.setProximityCorrection(true);
    }

    // The setting key carries the orientation, so orientation 1 reads "Transparent1". A non-empty
    // custom background path counts as having a background.
    final int currentTransparent = ThemeSettings.getInt(appContext, "Transparent"
        + orientation, 0);
    boolean hasBackground = !TextUtils.isEmpty(BackgroundUtil.getBackgroundPath(appContext,
        orientation));
    updateTransparency(currentTransparent, hasBackground);

    // Cleared only after a complete pass, so a null loader or an exception earlier keeps the
    // pending refresh.
    needsRefresh = false;

    return true;
  }

  /**
   * 分割线仅在默认主题下显示
   */
  private void updateSeparatorLines() {

    // A null theme or any package other than the default theme hides both lines.
    if (currentTheme != null && TextUtils.equals(ThemeConstants.DEFAULT_THEME_PACKAGE,
        currentTheme.getThemePackageName())) {
      if (leftLine != null) {
        leftLine.setVisibility(View.VISIBLE);
      }

      if (rightLine != null) {
        rightLine.setVisibility(View.VISIBLE);
      }
    } else {
      if (leftLine != null) {
        leftLine.setVisibility(View.GONE);
      }

      if (rightLine != null) {
        rightLine.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Zeroes padding on the four small image buttons; the center text button keeps its own.
   */
  private void resetTopMenuPadding() {
    topMenuLogoButton.setPadding(0, 0, 0, 0);
    topMenuLeftButton.setPadding(0, 0, 0, 0);
    topMenuRightButton.setPadding(0, 0, 0, 0);
    topMenuHideButton.setPadding(0, 0, 0, 0);
  }

  /**
   * Sets released first, then destroys each keyboard view and detaches its touch and action
   * listeners. It clears button and adapter listeners, the theme cache and the ThemeManager
   * registration, so later skin loads no longer reach this object. Finally it strips drawables
   * from the whole view tree. Fields are nulled as they go, so a second call finds nothing left to
   * do.
   */
  public void release() {
    this.released = true;

    if (null != preferenceManager) {
      preferenceManager.release();
      preferenceManager = null;
    }

    if (null != mainKeyboardView) {
      mainKeyboardView.destroy();
      mainKeyboardView.setOnTouchListener(null);
      mainKeyboardView.setKeyboardActionListener((KeyboardFrame)null);
      mainKeyboardView = null;
    }

    if (null != centerInputView) {
      centerInputView.destroy();
      centerInputView.setOnTouchListener(null);
      centerInputView.setKeyboardActionListener((KeyboardFrame)null);
      centerInputView = null;
    }

    if (null != bottomEditView) {
      bottomEditView.destroy();
      bottomEditView.setOnTouchListener(null);
      bottomEditView.setKeyboardActionListener((KeyboardFrame)null);
      bottomEditView = null;
    }

    if (null != topMenuLeftButton) {
      topMenuLeftButton.setOnClickListener(null);
      topMenuLeftButton = null;
    }

    if (null != topMenuCenterButton) {
      topMenuCenterButton.setOnClickListener(null);
      topMenuCenterButton = null;
    }

    if (null != topMenuRightButton) {
      topMenuRightButton.setOnClickListener(null);
      topMenuRightButton = null;
    }

    if (null != topMenuLogoButton) {
      topMenuLogoButton.setOnClickListener(null);
      topMenuLogoButton = null;
    }

    if (null != topMenuHideButton) {
      topMenuHideButton.setOnClickListener(null);
      topMenuHideButton = null;
    }

    if (null != symbolAdapter) {
      symbolAdapter.setClickListener((View.OnClickListener)null);
      symbolAdapter = null;
    }

    if (null != currentTheme) {
      currentTheme.clearCache();
      currentTheme = null;
    }

    if (null != themeLoader) {
      themeLoader.removeListener(this);
      themeLoader = null;
    }

    if (previewRoot != null) {
      releaseViewTree(previewRoot);
      previewRoot = null;
    }

    gifDrawable = null;
  }

  /**
   * 释放视图树中的背景图
   */
  public void releaseBackground() {

    if (previewRoot != null) {
      releaseViewTree(previewRoot);
      previewRoot = null;
    }
  }

  /**
   * Depth-first: each child is stripped before the container removes all its views. The child
   * count is read before any removal. AdapterView subtrees are skipped entirely, since AdapterView
   * does not support removeAllViews.
   */
  private void releaseViewTree(View view) {
    if (view == null) {
      return;
    }

    if (view instanceof AdapterView) {
      return;
    }

    view.setBackgroundDrawable(null);

    if (view instanceof ViewGroup) {
      ViewGroup container = (ViewGroup) view;
      int count = container.getChildCount();
      for (int i = 0; i < count; i++) {
        releaseViewTree(container.getChildAt(i));
      }

      container.removeAllViews();
    } else {
      if (view instanceof ImageView) {
        ((ImageView) view).setImageDrawable(null);
      }
    }

  }

  /**
   * Same drawable stripping as releaseBackground, but the hierarchy and previewRoot are kept, so
   * the views stay attached without their images.
   */
  public void recycleViews() {

    if (previewRoot != null) {
      recycleViewTree(previewRoot);
    }
  }

  private void recycleViewTree(View view) {

    if (view == null) {
      return;
    }

    if (view instanceof AdapterView) {
      return;
    }

    view.setBackgroundDrawable(null);

    if (view instanceof ViewGroup) {
      ViewGroup container = (ViewGroup) view;
      int count = container.getChildCount();
      for (int i = 0; i < count; i++) {
        View child = container.getChildAt(i);
        if (null != child) {
          recycleViewTree(child);
        }
      }
    } else {
      if (view instanceof ImageView) {
        ((ImageView) view).setImageDrawable(null);
      }
    }
  }

  /**
   * Does nothing after release. Otherwise it applies the level to the keys and the top menu, then
   * invalidates the root so the change is drawn.
   */
  public void updateTransparency(final int transparent, boolean hasCustomBackground) {
    if (released) {
      return;
    }

    applyTransparency(transparent, hasCustomBackground);
    applyTopMenuAlpha(transparent);
    previewRoot.invalidate();
  }

  /**
   * Chooses the text shadow. For a non-zero level with a custom background, or with no theme, the
   * radius is transparent / 20 in integer division (50 gives 2, 15 gives 0) and the color stays
   * -1. In every other case both come from the theme.
   */
  public void applyTransparency(final int transparent, boolean hasCustomBackground) {
    float radius = 0;
    int color = -1;
    if ((transparent != 0) && (hasCustomBackground || currentTheme == null)) {
      radius = transparent / 20;
    } else {
      radius = currentTheme.getDimension("text_Shadow_Radius");
      color = currentTheme.getInt("text_shadow_color",
          "default_shadow_color", true);
    }

    if (null != symbolAdapter) {
      symbolAdapter.setShadow(transparent, radius, color);
      symbolAdapter.notifyDataSetChanged();
    }

    if (previewMode) {
      // Bitmap mode fades the rendered backgrounds instead of the views. The bottom background is
      // checked because it only exists when arrow keys were drawn in preview mode.
      int value = ThemeScale.alphaFromPercent(transparent);
      keyboardAlphaView.getBackground().setAlpha(value);
      if (bottomAlphaView.getBackground() != null) {
        bottomAlphaView.getBackground().setAlpha(value);
      }
    } else {
      // Live mode passes level, radius and color to the keyboard views to restyle their keys.
      mainKeyboardView.setKeyStyle(transparent, radius, color);
      bottomEditView.applyTheme(transparent, radius, color);
    }

    // The hidden center view is skipped; it is restyled on a later call once it is visible.
    if ((centerInputView != null) && (centerInputView.getVisibility() == View.VISIBLE)) {

      centerInputView.applyTheme(transparent, radius, color);
    }
  }

  /**
   * The level is capped at 10 before conversion, so 40 gives the same alpha as 10. Only the left,
   * center and right backgrounds are faded; the logo and hide buttons keep theirs.
   */
  private void applyTopMenuAlpha(int transparent) {
    transparent = transparent > 10 ? 10 : transparent;

    int value = ThemeScale.alphaFromPercent(transparent);

    topMenuLeftButton.getBackground().setAlpha(value);
    topMenuCenterButton.getBackground().setAlpha(value);
    topMenuRightButton.getBackground().setAlpha(value);
  }

  /**
   * Vibrates, then plays the sound for the code. Any exception is printed and swallowed, so a
   * feedback failure never propagates into the click or key handler.
   */
  private void savePreviewMode(int code) {
    if (preferenceManager == null) {
      return;
    }

    try {
      preferenceManager.vibrateIfEnabled(code);
      preferenceManager.playKeySound(code);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Any top button or symbol item still using this listener plays feedback with code -1.
   */
  @Override
  public void onClick(View v) {
    savePreviewMode(-1);
  }

  /**
   * 设置背景图
   */

  private void applyBackground(ThemeResourceLoader loader) {
    if (previewCallback != null) {
      previewCallback.setDisabled(false);
    }

    Drawable backgroundDrawable = null;

    // Any Throwable during decoding is swallowed, including out-of-memory errors, so a bad file
    // simply falls through to the theme background.
    try {
      String path = BackgroundUtil.getBackgroundPath(appContext, orientation);
      Point point = ThemeLayout.getLayoutPoint(appContext);
      backgroundDrawable = BitmapUtils.decodeDrawable(path, point.x, point.y);
    } catch (Throwable e) {
      // 自定义背景加载失败时使用主题背景
    }

    // Reset on every call so a previous GIF is not kept when this load has none.
    gifDrawable = null;
    if (backgroundDrawable == null) {
      final Point point = ThemeLayout.getLayoutPoint(appContext);
      if (previewCallback != null) {
        backgroundDrawable = previewCallback.getBackgroundDrawable(point, true);
        // The dynamic setting is cycled whenever a callback is present, even if it returned no
        // drawable.
        previewCallback.cycleDynamicSetting();
      }

      if (backgroundDrawable == null) {
        // A GIF asset in the theme shows the GIF view and keeps the video off. Without one, the
        // GIF view is hidden and the video path below runs.
        InputStream assetFile = currentTheme.getInputStream("gif_keyboard_background");

        if (gifBackgroundView != null) {
          if (assetFile != null) {
            try {
              gifDrawable = new GifDrawable(assetFile);
              gifBackgroundView.setVisibility(View.VISIBLE);
              gifBackgroundView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
              e.printStackTrace();
            }

          } else {
            gifBackgroundView.setVisibility(View.GONE);
          }

        }

        // The theme drawable becomes the root background under the GIF as well.
        backgroundDrawable = loader.getDrawable("background", "background", false);

        //视频背景图
        if (videoBackground != null) {
          if (assetFile == null) {
            AssetFileDescriptor fd =
                currentTheme.getAssetFileDescriptor("video_keyboard_background");

            // The theme background is center-cropped to the layout point. A cover is rendered from
            // it using the keyboard size from ThemeScale, and that cover is shown over the video
            // view.
            Point scale = ThemeScale.getKeyboardSize(CoolKeyboardApplication.getAppContext());
            backgroundDrawable = ResourceUtils.centerCropDrawableToBitmap(backgroundDrawable,
                backgroundDrawable.getIntrinsicWidth(),
                backgroundDrawable.getIntrinsicHeight(), point.x, point.y,
                loader.isHostPackage());

            Drawable videoCover = ResourceUtils.renderDrawableToBitmap(backgroundDrawable,
                point.x, point.y, 0, scale.y, point.x, point.y - scale.y,
                loader.isHostPackage());
            videoBackground.setCoverDrawable(videoCover);
            // Without a video file the cover is still set and video is disabled.
            if (fd != null) {
              videoBackground.setVideoEnabled(true);
              videoBackground.play(fd);
            } else {
              videoBackground.setVideoEnabled(false);
            }
          } else {
            videoBackground.setVideoEnabled(false);
          }
        }

      }
    } else {
      // A custom background switches off the video and the GIF and disables the dynamic background
      // manager, so the file image alone is shown.
      if (videoBackground != null) {
        videoBackground.setVideoEnabled(false);
      }

      if (gifBackgroundView != null) {
        gifBackgroundView.setVisibility(View.GONE);
        gifBackgroundView.setImageDrawable(null);
      }

      if (previewCallback != null) {
        previewCallback.setDisabled(true);
      }
    }

    // The root background is set last and is null if neither the file nor the theme supplied a
    // drawable.
    previewRoot.setBackgroundDrawable(backgroundDrawable);
  }

  /**
   * 隐藏顶部按钮
   */
  public void hideTopMenuButtons() {

    // INVISIBLE rather than GONE keeps the top bar's height and layout unchanged.
    topMenuLeftButton.setVisibility(View.INVISIBLE);
    topMenuCenterButton.setVisibility(View.INVISIBLE);
    topMenuRightButton.setVisibility(View.INVISIBLE);
    topMenuLogoButton.setVisibility(View.INVISIBLE);
    topMenuHideButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Any change, including the first non-null value after null, marks the preview for a rebuild on
   * the next skin load. The same value again does not.
   */
  public void setCurrentLanguage(String currentCountryCode) {
    if (!TextUtils.equals(currentLanguage, currentCountryCode)) {
      this.needsRefresh = true;
    }
    this.currentLanguage = currentCountryCode;
  }

  public String getCurrentLanguage() {
    return currentLanguage;
  }

  /** The page showing this preview and what it hears: share picks, theme changes, its animation. */
  public void setOwner(Object owner) {
    this.owner = owner;
  }

  public void setShareListener(ShareLinearLayout.ShareListener listener) {
    this.shareListener = listener;
  }

  public void setThemeChangeListener(ThemeListManager.ThemeChangeListener listener) {
    this.themeChangeListener = listener;
  }

  public void setAnimationListener(Animation.AnimationListener listener) {
    this.animationListener = listener;
  }

  /** The theme the preview is shown for (the store compares it with the packages that change). */
  public void setTheme(String packageName) {
    themePackage = packageName;
  }

  public String getThemePackage() {
    return themePackage;
  }

  /**
   * The next onSkinLoaded rebuilds the main and bottom keyboards even if the skin did not change.
   */
  public void markNeedsRefresh() {
    this.needsRefresh = true;
  }

  /**
   * True while the main view shows a key popup or a more-keys keyboard; false once release has
   * dropped the view.
   */
  public boolean isKeyboardShown() {
    if (this.mainKeyboardView != null) {
      return this.mainKeyboardView.isPopupShowing() || this.mainKeyboardView.hasMoreKeysKeyboard();
    }
    return false;
  }

  /**
   * Maps a file name to an xml layout name. Outside the special cases, the prefix is prepended
   * without an existence check. For some Spanish, Turkish, German, Portuguese and Thai variants, a
   * missing prefixed file falls back to the prefixed base layout, so "kblc_qwertys_de" becomes
   * prefix + "kblc_qwerty_de". Note that "itu_center_kb" from setupCenterInput contains "itu" as
   * well.
   */
  private String resolveLayoutName(String name) {
    String layoutName = name;
    String originalName = name;
    // Symbol layouts, a missing prefix, and itu layouts keep their name. An itu layout with a
    // prefix uses its pad layout when the app has one, else falls back to the prefixed English
    // qwerty, and the category becomes 12288.
    if ("symbols".equals(originalName) || "symbols_shift".equals(originalName) || (layoutPrefix == null) || originalName.contains("itu")) {
      if ((layoutPrefix != null && originalName.contains("itu"))) {
        if (isPadLayoutAvailable("pad_" + originalName)) {
          layoutName = "pad_" + originalName;
        } else {
          layoutName = layoutPrefix + "kblc_qwerty_en";
          keyboardCategory = 12288;
        }
      }
    } else {
      layoutName = layoutPrefix + originalName;
      if ((("kblc_qwertyn_es".equals(originalName))
          || ("kblc_qwertyn_es_la".equals(originalName))
          || ("kblc_qwerty_es_la".equals(originalName))
          || ("kblc_qwertyn_es_us".equals(originalName))
          || ("kblc_qwerty_es_us".equals(originalName)))
          && !isKeyboardFileExist(appContext, layoutName)) {
        layoutName = layoutPrefix + "kblc_qwerty_es";
      } else if ((("kblc_qwertytr_tr".equals(originalName))
          || ("kblc_fkeytrf_tr".equals(originalName))
          || ("kblc_qwertys_tr".equals(originalName)))
          && !isKeyboardFileExist(appContext, layoutName)) {
        layoutName = layoutPrefix + "kblc_qwerty_tr";
      } else if (("kblc_qwertys_de".equals(originalName))
          && !isKeyboardFileExist(appContext, layoutName)) {
        layoutName = layoutPrefix + "kblc_qwerty_de";
      } else if (("kblc_qwerty_pt_br".equals(originalName))
          && !isKeyboardFileExist(appContext, layoutName)) {
        layoutName = layoutPrefix + "kblc_qwerty_pt";
      } else if (("kblc_qwertyh_th".equals(originalName))
          && !isKeyboardFileExist(appContext, layoutName)) {
        layoutName = layoutPrefix + "kblc_qwerty_th";
      } else if (("kblc_qwertyhshift_th".equals(originalName))
          && !isKeyboardFileExist(appContext, layoutName)) {
        layoutName = layoutPrefix + "kblc_qwertyshift_th";
      }
    }
    return layoutName;
  }

  /**
   * A pad layout counts as available only if an xml resource of that exact name exists in the
   * package.
   */
  private boolean isPadLayoutAvailable(String nextLayout) {
    return isKeyboardFileExist(appContext, nextLayout);
  }

  /**
   * Returns null in default layout mode. Orientation 1 uses the pad portrait setting and any other
   * value the pad landscape setting, and the stored index selects an entry of KEY_PREFIXES.
   */
  private String resolveLayoutFor(Context context, boolean defaultLayoutMode, int orientation) {

    String ret = null;
    if (defaultLayoutMode) {
      return ret;
    }

    if (1 == orientation) {
      int indexKey = ResourceUtils.getThemeIndex(context.getApplicationContext(), "PadPortraitScreen",
          R.array.Pad_PortraitScreen_layout_value, R.string.KEY_DEFAULT_PADPORTRAITLAYOUT);
      ret = LayoutModeManager.KEY_PREFIXES[indexKey];
    } else {
      int indexKey = ResourceUtils.getThemeIndex(context.getApplicationContext(),
          "PadLandScreen", R.array.Pad_LandScreen_layout_value,
          R.string.KEY_DEFAULT2_PADLANDLAYOUT);
      ret = LayoutModeManager.KEY_PREFIXES[indexKey];
    }
    return ret;
  }

  /**
   * getIdentifier gives 0 for an unknown name, which counts as missing. An exception is logged and
   * also counts as missing.
   */
  private boolean isKeyboardFileExist(Context context, String layoutName) {
    boolean isKeyboardExist = false;
    try {
      isKeyboardExist = context.getResources().getIdentifier(
          layoutName, "xml", context.getPackageName()) > 0 ? true : false;
    } catch (Exception e) {
      DebugLog.logWarning("error", "isPadKeyboardFileExist() NameNotFoundException");
    }
    return isKeyboardExist;
  }

  /**
   * For category 8192, only orientation 2 loads "itu_center_kb" and aligns the view to the
   * parent's left, so other orientations hide it. Every other category loads "center_kb". A cast
   * failure on the layout params is swallowed and skips the alignment.
   */
  private void setupCenterInput(ThemeResourceLoader loader, int category, int modeId,
                                int bShowKeyIcon, Context context, boolean bSwipeKey, int orientation) {
    int habitKbId = 0;
    if (8192 == category) {
      if (2 == orientation) {
        habitKbId = ResourceUtils.getResourceIdByType(context, resolveLayoutName("itu_center_kb"), 0);

        try {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerInputView.getLayoutParams();
          params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          centerInputView.setLayoutParams(params);
        } catch (Exception e) {

        }
      }
    } else {
      //中间用户键盘学习键盘布局
      habitKbId = ResourceUtils.getResourceIdByType(context, resolveLayoutName("center_kb"), 0);
    }

    // A resource id of 0 hides the center view. Otherwise a new layout is built on every call,
    // using the given loader, mode and orientation.
    if (habitKbId != 0) {
      KeyboardLayout habitKb = new KeyboardLayout(loader, habitKbId, modeId, bShowKeyIcon, context,
          bSwipeKey, orientation, previewMode);
      centerInputView.setKeyboard(habitKb);
      centerInputView.setVisibility(View.VISIBLE);
    } else {
      centerInputView.setVisibility(View.GONE);
    }

  }

  /***KeyboardFrame接口,空方法***/

  @Override
  public boolean resetInputState(boolean reset) {
    return false;
  }

  @Override
  public boolean resetComposing(boolean reset) {
    return false;
  }

  @Override
  public boolean isCandidateViewShown() {
    return false;
  }

  @Override
  public boolean isHandwritingMode() {
    return false;
  }

  @Override
  public void onCancelBatchInput() {

  }

  @Override
  public boolean isShiftLocked() {
    return false;
  }

  @Override
  public BaseInputHandler getInputHandler() {
    return null;
  }

  @Override
  public boolean isSymbolMode() {
    return false;
  }

  @Override
  public boolean isNumberMode() {
    return false;
  }

  @Override
  public void onShiftChanged(boolean b) {

  }

  @Override
  public boolean isFullscreenMode() {
    return false;
  }

  @Override
  public void onCancelInput() {

  }

  @Override
  public void onStartBatchInput() {

  }

  @Override
  public void onFinishSlidingInput() {

  }

  @Override
  public int getInputMode() {
    return 0;
  }

  @Override
  public void onCodeInput(int primaryCode, int[] dimensions, int x, int y, int repeatCount,
                int eventTime, Key2 lastKey) {

  }

  @Override
  public void onUpdateBatchInput(GestureData gestureData) {

  }

  @Override
  public void onReleaseKey(Key2 key2) {

  }

  @Override
  public void onTextInput(CharSequence text) {

  }

  @Override
  public void onEndBatchInput(GestureData gestureData) {

  }

  /**
   * Unloading a skin changes nothing here; only release clears the held theme and views.
   */
  @Override
  public boolean onSkinUnloaded(ThemeResourceLoader loader) {
    return false;
  }

}
