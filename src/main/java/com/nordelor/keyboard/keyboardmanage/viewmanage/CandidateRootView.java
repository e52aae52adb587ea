/*
 * Runs the bar above the keyboard, which shows either a top menu or a candidate strip. The top
 * menu holds a logo, two quick-entry buttons, a center button, a hide-keyboard button, a clipboard
 * bar and a message center. onFinishInflate picks up the views that exist at inflation.
 * setController must follow: it stores the controller and calls initViews, which looks up the
 * child views once and creates the quick-entry popup. applyTheme paints those views and needs
 * initViews to have run. Clicks pass through handleTopmenuClick, which clears red-point badges,
 * then reach the controller. refreshRedPoints places badges by quick-entry type, and recycle
 * clears state so the next setController looks the views up again.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.input.helper.UnFoldUtils;
import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.listener.SettingChangeListener;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.store.icon.StoreIconProvider;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.theme.ThemeScale;
import com.nordelor.keyboard.topmenu.TopmenuPopupwindow;
import com.nordelor.keyboard.ui.BadgeView;
import com.nordelor.keyboard.ui.CandidateTableContainer;
import com.nordelor.keyboard.ui.CandidateView;
import com.nordelor.keyboard.ui.CandidateViewContent;
import com.nordelor.keyboard.ui.CandidateZoomCtrl;
import com.nordelor.keyboard.ui.FontFitTextView;
import com.nordelor.keyboard.ui.QuickEntryPopupwindow;
import com.nordelor.keyboard.ui.RedPointController;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.nordelor.keyboard.ui.effect.SectorEffectView;
import com.nordelor.keyboard.ui.facekeyboard.FacekeyboardFootTab;
import com.lezhuan.luckykeyboard.R;

/**
 * Root layout of the bar, acting as its own click and touch listener for the top-menu buttons and
 * as the receiver of setting changes and quick-entry callbacks.
 */
public class CandidateRootView extends FrameLayout
  implements View.OnClickListener, View.OnTouchListener, SettingChangeListener, QuickEntryPopupwindow.QuickEntryListener
{
  private CandidateViewContent candidateContent;
  private View topmenuContent;
  private LinearLayout topmenuItems;
  private ImageButton leftButton;
  private Button centerButton;
  private ImageButton rightButton;
  private ImageButton logoButton;
  private ImageButton hideKeyboardButton;
  private View leftLine;
  private View rightLine;
  private View clipboardBar;
  /**
   * Looked up in initViews, bound to the theme in applyTheme, and measured on every onMeasure
   * pass.
   */
  private CandidateZoomCtrl zoomCtrl = null;
  private QuickEntryPopupwindow quickEntryPopup;
  private LinearLayout messageCenter;
  private FontFitTextView messageTip;
  private SectorEffectView sectorEffect;
  private TopmenuPopupwindow topmenuPopup = null;
  private LayoutInflater inflater = null;
  private CandidateTableContainer tableContainer;
  private ThemeResourceLoader theme;
  private FacekeyboardFootTab footTab;
  private LinearLayout greetingsTabLayout;
  private ImageView greetingsBackButton;
  /**
   * Set by handleConfigurationChanged; the next onDraw calls the refresh callback once and clears
   * it.
   */
  private boolean needsRedraw = false;
  private OnRefreshListener callback = null;
  private Animation messageOutAnim = null;
  private Animation messageInAnim = null;
  private Animation itemsInAnim = null;
  private Animation itemsOutAnim = null;
  /**
   * True until initViews has done its one-time view lookup; recycle sets it back to true so the
   * lookup runs again.
   */
  private boolean needsInit = true;
  /**
   * Cached keyboard size from ThemeScale, used as this view's measured size; setting both to zero
   * makes the next onMeasure load the theme size again.
   */
  private int measuredWidth = 0;
  private int measuredHeight = 0;
  private CandidateController controller;
  private int centerTextColor;
  private Resources resources;
  private RedPointController redPointController;
  private BadgeView logoBadge;
  private BadgeView leftBadge;
  private BadgeView rightBadge;
  /**
   * Point mode seen by the previous updateSectorRedPoint call; -1 means none yet, so the first
   * logo point counts as new.
   */
  private int lastRedPointMode = -1;
  /**
   * True while a logo red point has been shown for a new mode and its click has not yet been
   * reported.
   */
  private boolean redPointPending = false;
  /**
   * Quick-entry types recorded by initViews and setHighlight; setHighlight compares against them
   * to hide badges whose button changed type.
   */
  private int lastLeftType = -1;
  private int lastRightType = -1;
  private Context appContext;

  /**
   * Keeps the passed context for resources and badge creation; the inflater builds the popups and
   * the table container off-tree.
   */
  public CandidateRootView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // The string is the system service name of LayoutInflater (Context.LAYOUT_INFLATER_SERVICE).
    this.inflater = ((LayoutInflater)getContext().getSystemService("layout_inflater"));
    this.appContext = context;
  }

  /**
   * Only finds views that need no controller; the rest waits for setController, because initViews
   * hands the controller to the candidate content.
   */
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.footTab = ((FacekeyboardFootTab)findViewById(R.id.facekeyboard_foot));

    this.greetingsTabLayout = ((LinearLayout)findViewById(R.id.greetings_tab_layout));
    // onTouch returns true for this layout, so every touch on the greetings bar is consumed here.
    this.greetingsTabLayout.setOnTouchListener(this);
    // Inflated with no parent; other code reaches it through getTopmenuPopupwindow.
    this.topmenuPopup = ((TopmenuPopupwindow)this.inflater.inflate(R.layout.topmenu_popupwindow, null));
    this.resources = this.appContext.getResources();
  }

  /**
   * Call after inflation and before applyTheme. The red-point controller is taken from the
   * controller here, and the right image of the candidate content is refreshed only when a theme
   * was already applied. Then initViews runs.
   */
  public void setController(CandidateController controller) {
    this.controller = controller;
    this.redPointController = controller.getRedPointController();
    PreferenceManager.getDefaultSharedPreferences(getContext());
    if (this.theme != null)
    {
      this.candidateContent.updateRightImage();
    }
    // Does nothing while sectorEffect is null.
    onSectorMenuChanged();
    initViews();
  }

  @Override
  public void onSectorMenuChanged()
  {
    if (this.sectorEffect != null) {
      this.controller.initMenuOptions(getContext().getApplicationContext(), this.sectorEffect);
    }
  }

  /**
   * Only the first call after construction or recycle does the view lookup. Every call makes sure
   * the quick-entry popup exists before recording the button types, because getLeftType and
   * getRightType return fixed defaults (2 and 1) while the popup is null.
   */
  private void initViews()
  {
    if (this.needsInit) {
      this.needsInit = false;
      this.candidateContent = ((CandidateViewContent)findViewById(R.id.candidate_content));
      this.candidateContent.setController(this.controller);
      this.topmenuContent = findViewById(R.id.topmenu_content);
      this.topmenuItems = ((LinearLayout)this.topmenuContent.findViewById(R.id.topmenu_content_menu_items));
      this.leftButton = ((ImageButton)this.topmenuContent.findViewById(R.id.topmenu_left_btn));
      this.leftButton.setOnTouchListener(this);
      this.centerButton = ((Button)this.topmenuContent.findViewById(R.id.topmenu_center_btn));
      // Removing the transformation method shows the center text exactly as set, with no all-caps
      // transformation.
      this.centerButton.setTransformationMethod(null);
      this.rightButton = ((ImageButton)this.topmenuContent.findViewById(R.id.topmenu_right_btn));
      // The left and right buttons take both touch and click: the touch feeds the quick-entry
      // popup in onTouch, the click goes to onClick.
      this.leftButton.setOnClickListener(this);
      this.centerButton.setOnClickListener(this);
      this.centerButton.setOnTouchListener(this);
      this.rightButton.setOnClickListener(this);
      this.rightButton.setOnTouchListener(this);
      this.logoButton = ((ImageButton)this.topmenuContent.findViewById(R.id.topmenu_logo_btn));
      this.logoButton.setOnClickListener(this);
      this.hideKeyboardButton = ((ImageButton)this.topmenuContent.findViewById(R.id.topmenu_hidekeyboard_btn));
      this.hideKeyboardButton.setOnClickListener(this);
      this.leftLine = this.topmenuContent.findViewById(R.id.topmenu_left_line);
      this.rightLine = this.topmenuContent.findViewById(R.id.right_left_line);

      this.clipboardBar = this.topmenuContent.findViewById(R.id.topmenu_clipboard_tip);
      setupClipboardBar(this.clipboardBar);
      this.messageCenter = ((LinearLayout)this.topmenuContent.findViewById(R.id.topmenu_content_message_center));
      this.messageTip = ((FontFitTextView)this.messageCenter.findViewById(R.id.topmenu_message_center_tip));
      // Only the logo badge is made up front; left and right badges are created on demand in
      // showBadge and showLocalBadge.
      this.logoBadge = createBadge(this.logoButton, BadgeView.ShowPosition.TOPMENU_GO);
      // Needs the three button backgrounds, so it runs after the lookups.
      updateTopmenuAlpha();

      this.zoomCtrl = ((CandidateZoomCtrl)findViewById(R.id.candidate_zoom_ctrl));
      // Starts with the top menu shown and the candidate strip hidden.
      setTopmenuVisible(true);

      this.greetingsBackButton = ((ImageView)this.greetingsTabLayout.findViewById(R.id.greetings_back_btn));
      this.greetingsBackButton.setOnClickListener(this);
    }
    ensureQuickEntry();
    this.lastLeftType = getLeftType();
    this.lastRightType = getRightType();
  }

  /**
   * Wires the clipboard bar's two actions. Close only hides the bar here. Tapping the text asks
   * the controller to hide the bar and then inserts the full clipboard text kept in the tag, not
   * the trimmed text on screen. Both actions record a statistics event.
   */
  private void setupClipboardBar(View toolBar) {
    final View closeView = toolBar.findViewById(R.id.close_btn);
    final TextView clipboardText = (TextView)toolBar.findViewById(R.id.clip_text);
    closeView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        CandidateRootView.this.hideClipboardBar();
        StatisticsManager2.getInstance().record("clipboard_bar_close");
      }
    });
    clipboardText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        CandidateRootView.this.controller.hideClipboardBar();
        // The tag holds the raw text set by showClipboardBar; if no text was ever set, the tag is
        // null and nothing is inserted, but the click is still recorded.
        Object tag = clipboardText.getTag();
        if (tag != null) {
          String text = tag.toString();
          // In the moments field the text goes through sendText; everywhere else it goes through
          // commitText.
          if (UnFoldUtils.isInMomentsField()) {
            CandidateRootView.this.controller.sendText(text);
          }
          else {
            CandidateRootView.this.controller.commitText((CharSequence)text);
          }
        }
        StatisticsManager2.getInstance().record("clipboard_bar_click");
      }
    });
  }

  /**
   * Prefers the store icon and falls back to the theme logo only when a theme has been applied;
   * does nothing before initViews has found the logo button.
   */
  public void refreshLogoIcon()
  {
    if (this.logoButton == null) {
      return;
    }
    Drawable logo = StoreIconProvider.getIcon(1, false);
    if ((logo == null) && (this.theme != null)) {
      logo = this.theme.getDrawable("topmenu_logo", "topmenu_logo", true);
    }
    this.logoButton.setImageDrawable(logo);
  }

  /**
   * Inflates the table once and themes it only at creation; later themes reach it through
   * applyTheme. refresh runs on every call, new or reused.
   */
  private void ensureTableContainer() {
    if (this.tableContainer == null) {
      this.tableContainer = ((CandidateTableContainer)this.inflater.inflate(R.layout.candidate_table_listview, null));
      this.tableContainer.setController(this.controller);

      if (this.theme != null) {
        this.tableContainer.applyTheme(this.theme);
      }
    }
    this.tableContainer.refresh();
  }

  /**
   * Creates the popup once and registers this view as its listener, so onEntrySelected receives
   * its selections.
   */
  private void ensureQuickEntry() {
    if (this.quickEntryPopup == null) {
      this.quickEntryPopup = ((QuickEntryPopupwindow)this.inflater.inflate(R.layout.quickentry_popupwindow, null));
      this.quickEntryPopup.setListener(this);
      this.quickEntryPopup.setController(this.controller);
    }
  }

  /**
   * The top menu and the candidate strip are exclusive: 0 is VISIBLE and 8 is GONE.
   */
  public void setTopmenuVisible(boolean topmenuVisible)
  {
    this.topmenuContent.setVisibility(topmenuVisible ? 0 : 8);
    this.candidateContent.setVisibility(!topmenuVisible ? 0 : 8);
  }

  public boolean isCandidateVisible() {
    return (this.candidateContent != null) && (this.candidateContent.getVisibility() == View.VISIBLE);
  }

  /**
   * Returning true takes the gesture away from the children. The bar intercepts when auto-switch
   * is off, or when the controller reports the keyboard ready; with auto-switch on and the
   * keyboard not ready, touches reach the children.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return (!KeyboardStateManager.getInstance(getContext()).getAutoSwitch()) || (this.controller.isKeyboardReady());
  }

  /**
   * Touches on the greetings bar are consumed. The center button falls back to this layout's own
   * touch handling. Left and right first close the top-menu popup, then drive the quick-entry
   * popup with index 0 for left and 1 for right. Any other view gets false so its normal handling
   * continues.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (this.greetingsTabLayout == v) {
      return true;
    }

    if (v == this.centerButton) {
      return super.onTouchEvent(event);
    }
    if ((this.quickEntryPopup != null) && ((v == this.leftButton) || (v == this.rightButton))) {
      if (this.topmenuPopup != null) {
        this.topmenuPopup.dismiss(true);
      }
      int index = v == this.leftButton ? 0 : 1;
      // Keeps one gesture tied to the button that opened the popup: if the left button (index 0)
      // opened it, touches on the right button (index 1) are not forwarded while it shows.
      if ((!this.quickEntryPopup.isPopupShowing()) || (index == this.quickEntryPopup.getTouchedIndex())) {
        this.quickEntryPopup.onTouch(event, v, index);
      }
      return super.onTouchEvent(event);
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // Every click is ignored while the quick-entry popup or the sector effect is showing, so a tap
    // that closes a popup does not also fire a button.
    if (((this.quickEntryPopup != null) && (this.quickEntryPopup.isPopupShowing())) || ((this.sectorEffect != null) && (this.sectorEffect.isShowing())))
    {
      return;
    }

    switch (id)
    {
    case R.id.greetings_back_btn:
    case R.id.topmenu_logo_btn:
    case R.id.topmenu_left_btn:
    case R.id.topmenu_center_btn:
    case R.id.topmenu_right_btn:
    case R.id.topmenu_hidekeyboard_btn:
      // Top-menu buttons clear their badges and reset the controller mode to -1, then fall through
      // so the controller also gets the view id as a keyboard option; the message-center tip gets
      // only the option call.
      handleTopmenuClick(id);
      this.controller.setMode(-1);
      // falls through
    case R.id.topmenu_message_center_tip:
      this.controller.setKeyboardOption(id);
      break;
    default:
      break;
    }
  }

  /**
   * The theme red point belongs to a button of type 2 and the face red point to a button of type
   * 1; one button has a single type, so at most one of the two blocks runs. For a theme point the
   * badge is hidden, the LOCAL flag or the SERVER point is cleared, and the last-time flag is
   * reset. For a face point only LOCAL clears a preference, but the badge is hidden either way.
   */
  private void handleTopmenuClick(int id)
  {
    RedPointController.RedPointType themePointType = RedPointController.getThemeRedPointType();
    RedPointController.RedPointType facePointType = RedPointController.getFaceRedPointType();
    if (id != R.id.topmenu_logo_btn) {
      if (id != R.id.topmenu_left_btn) {
        if (id == R.id.topmenu_right_btn) {
          if ((getRightType() == 2) && (themePointType != null)) {
            hideRightBadge();
            if (themePointType == RedPointController.RedPointType.LOCAL) {
              AppPreferences.getInstance().setBooleanSafe("key_topmenu_theme_new_flag_local", false);
              RedPointController.reportLocal("19", "click", "6");
            }
            else if (themePointType == RedPointController.RedPointType.SERVER) {
              RedPointController.clearThemeRedPoint(getContext());
              RedPointController.reportLocal("20", "click", "5");
            }
            AppPreferences.getInstance().setRedpointLastTime(false);
          }
          if ((getRightType() == 1) && (facePointType != null)) {
            if (facePointType == RedPointController.RedPointType.LOCAL) {
              AppPreferences.getInstance().setBooleanSafe("KEY_FACEKEYOBARD_ADD_MORE", false);
              RedPointController.reportLocal("20", "click", "6");
            }
            hideRightBadge();
          }
        }
      }
      else {
        if ((getLeftType() == 2) && (themePointType != null)) {
          hideLeftBadge();
          if (themePointType == RedPointController.RedPointType.LOCAL) {
            AppPreferences.getInstance().setBooleanSafe("key_topmenu_theme_new_flag_local", false);
            RedPointController.reportLocal("19", "click", "6");
          }
          else if (themePointType == RedPointController.RedPointType.SERVER) {
            RedPointController.clearThemeRedPoint(this.appContext);
            RedPointController.reportServer("19", "click", "5");
          }
          AppPreferences.getInstance().setRedpointLastTime(false);
        }
        if ((getLeftType() == 1) && (facePointType != null)) {
          if (facePointType == RedPointController.RedPointType.LOCAL) {
            AppPreferences.getInstance().setBooleanSafe("KEY_FACEKEYOBARD_ADD_MORE", false);
            RedPointController.reportLocal("19", "click", "6");
          }
          hideLeftBadge();
        }
      }
    }
    else if ((isLogoBadgeShown()) && (this.redPointController.shouldShowLogoPoint()) && (this.redPointPending))
    {
      RedPointController.reportLocal("18", "click", "7");
      this.redPointPending = false;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // After this check the cached fields equal the current theme size, so a zeroed cache
    // (resetSize) is refilled here.
    if ((this.measuredWidth != ThemeScale.keyboardWidth) || (this.measuredHeight != ThemeScale.keyboardHeight)) {
      this.measuredWidth = ThemeScale.keyboardWidth;
      this.measuredHeight = ThemeScale.keyboardHeight;
    }
    // When the candidates are visible they are measured with the parent specs. Otherwise the top
    // menu is forced to exactly the theme size.
    if ((this.candidateContent != null) && (this.candidateContent.getVisibility() == View.VISIBLE)) {
      this.candidateContent.measure(widthMeasureSpec, heightMeasureSpec);
    }
    else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (this.topmenuContent != null) {
        this.topmenuContent.measure(View.MeasureSpec.makeMeasureSpec(this.measuredWidth, View.MeasureSpec.EXACTLY), 
          View.MeasureSpec.makeMeasureSpec(this.measuredHeight, View.MeasureSpec.EXACTLY));
      }
    }

    // The zoom control gets the parent specs whichever content is showing.
    if (this.zoomCtrl != null)
      this.zoomCtrl.measure(widthMeasureSpec, heightMeasureSpec);
    // The reported size is the theme keyboard size whatever the parent offers; for example, a
    // 1080×150 theme makes this view 1080×150 even under a larger spec.
    setMeasuredDimension(this.measuredWidth, this.measuredHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Runs the refresh callback once per configuration change, after the first draw that follows
    // it.
    if (this.needsRedraw) {
      this.callback.onRefresh();
      this.needsRedraw = false;
    }
  }

  @Override
  public void onEntrySelected(int index, int preState)
  {
  }

  /**
   * Zeroing forces onMeasure to copy the theme size again on the next pass.
   */
  public void resetSize() {
    this.measuredWidth = (this.measuredHeight = 0);
  }

  public boolean isCandidateReady() {
    return this.candidateContent.isControllerEnabled();
  }

  /**
   * Before the quick-entry popup exists the left button counts as type 2 and the right as type 1;
   * applyTheme uses these types as indexes into the popup's icon-name arrays.
   */
  public int getLeftType() {
    return this.quickEntryPopup == null ? 2 : this.quickEntryPopup.getLeftEntry();
  }

  public int getRightType() {
    return this.quickEntryPopup == null ? 1 : this.quickEntryPopup.getRightEntry();
  }

  public CandidateTableContainer getTableContainer() {
    return this.tableContainer;
  }

  public CandidateView getCandidateView() {
    return this.candidateContent.getCandidateView();
  }

  /**
   * True only if the controller allows the soft keyboard and the table has been created and is
   * showing.
   */
  public boolean canShowTable() {
    return (this.controller.isSoftKeyboardAllowed()) && (isTableVisible());
  }

  public boolean isTableVisible()
  {
    return this.tableContainer != null ? this.tableContainer.isShowing() : false;
  }

  /**
   * Dismisses a showing table and drops the reference, so the next ensureTableContainer inflates a
   * fresh one.
   */
  public void releaseTableContainer() {
    if (this.tableContainer != null) {
      if (this.tableContainer.isShowing()) {
        this.tableContainer.dismiss();
      }
      this.tableContainer = null;
    }
  }

  public void release() {
    if (this.sectorEffect != null) {
      this.sectorEffect.dismiss();
      this.sectorEffect.setBackgroundDrawable(null);
      this.sectorEffect = null;
    }
    releaseTableContainer();
  }

  /**
   * Dismisses every popup but keeps the objects, so they can be shown again without re-creation.
   */
  public void pauseAll() {
    if (this.tableContainer != null) {
      this.tableContainer.dismiss();
    }
    if (this.zoomCtrl != null) {
      this.zoomCtrl.dismissPopup();
    }
    if (this.quickEntryPopup != null) {
      this.quickEntryPopup.dismiss();
    }
    if ((this.sectorEffect != null) && (this.sectorEffect.isShowing()))
      this.sectorEffect.dismiss();
  }

  @Override
  public void onSectorSideChanged()
  {
    // Mirrors the sector menu when the stored side index is anything other than 0.
    if (this.sectorEffect != null)
      this.sectorEffect.setMirrored(ResourceUtils.getThemeIndex(getContext(), "SectorLeftOrRight", R.array.SectorLeftOrRight_value, R.string.KEY_DEFAULT_SectorLeftOrRight) != 0);
  }

  @Override
  public void onCandidateSizeChanged()
  {
    // The forced measure uses the old cached size, because the cache is zeroed only afterwards;
    // the next real measure then reloads the theme size.
    this.candidateContent.getCandidateView().updateTextSizes();
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    this.measuredWidth = (this.measuredHeight = 0);
  }

  public void updateTopmenuAlpha() {
    // Transparency is clamped to at most 10 before conversion, so a stored 25 is used as 10; only
    // the left, center and right backgrounds change.
    int um = PreferenceHelper.getTransparency(getContext());
    if (um > 10) {
      um = 10;
    }
    um = ThemeScale.alphaFromPercent(um);
    this.leftButton.getBackground().setAlpha(um);
    this.centerButton.getBackground().setAlpha(um);
    this.rightButton.getBackground().setAlpha(um);
  }

  public void setCenterText(String text) {
    if (this.centerButton != null) {
      int style = LayoutModeManager.getCurrent().getTopMenuTextSize(getContext());
      // The fitted size is limited to a quarter of the screen width, for example 270 px on a 1080
      // px wide screen.
      int textSize = ResourceUtils.fitTextSize(this.centerButton.getPaint(), style, ResourceUtils.getScreenWidth(getContext()) / 4, text);

      // The unit is pixels, because getFitTextSize returns a pixel size.
      this.centerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      this.centerButton.setGravity(Gravity.CENTER);
      this.centerButton.setPadding(0, 1, 0, 1);
      this.centerButton.setText(text);
    }
  }

  /**
   * Needs initViews to have run, since it sets backgrounds and images on the buttons directly. It
   * stores the theme for later refreshes, sets the bar background and button drawables, binds and
   * locks the zoom control, and passes the theme to the table, popup, candidate content and sector
   * effect when they exist.
   */
  public boolean applyTheme(ThemeResourceLoader theme)
  {
    boolean isThemeChanged = false;
    this.theme = theme;
    requestLayout();

    if (this.sectorEffect != null) {
      this.sectorEffect.applyTheme(theme, this.controller);
    }

    Drawable background = this.controller.getKeyboardDrawable();
    // Without a keyboard drawable from the controller, the bar gets a solid color instead.
    if (background == null)
      setBackgroundColor(-16777216);
    else {
      setBackgroundDrawable(background);
    }
    resetButtonPadding();
    this.centerButton.setBackgroundDrawable(theme.getDrawable("topmenu_center_bg", "topmenu_center_bg", false));
    // Kept in a field so updateThemeText can reapply the color without reading the theme again.
    this.centerTextColor = theme.getInt("topmenu_centerbtn_text", "topmenu_centerbtn_text", false);
    this.centerButton.setTextColor(this.centerTextColor);
    this.centerButton.setTypeface(this.theme.getTypeface());
    this.centerButton.setShadowLayer(1.0F, 0.0F, 0.0F, theme
      .getInt("topmenu_centerbtn_shadowtext", "default_shadow_color", true));

    this.logoButton.setBackgroundDrawable(theme.getDrawable("topmenu_little_btn_bg", "topmenu_little_btn_bg", false));
    this.leftButton.setBackgroundDrawable(theme.getDrawable("topmenu_left_bg", "topmenu_left_bg", false));
    this.rightButton.setBackgroundDrawable(theme.getDrawable("topmenu_right_bg", "topmenu_right_bg", false));
    this.hideKeyboardButton
      .setBackgroundDrawable(theme.getDrawable("topmenu_little_btn_bg", "topmenu_little_btn_bg", false));

    // Same lookup as refreshLogoIcon; here the theme is known to be non-null.
    Drawable logo = StoreIconProvider.getIcon(1, false);
    if (logo == null) {
      logo = theme.getDrawable("topmenu_logo", "topmenu_logo", true);
    }
    this.logoButton.setImageDrawable(logo);

    // The button type picks the entry in the popup's selector and normal icon-name arrays, so a
    // type outside those arrays cannot be used here.
    Drawable d = theme.getDrawable(QuickEntryPopupwindow.selectorNames[getLeftType()], QuickEntryPopupwindow.normalIconNames[getLeftType()], true);

    this.leftButton.setImageDrawable(d);
    d = theme.getDrawable(QuickEntryPopupwindow.selectorNames[getRightType()], QuickEntryPopupwindow.normalIconNames[getRightType()], true);

    this.rightButton.setImageDrawable(d);
    d = theme.getDrawable("topmenu_keyboard_hide", "topmenu_keyboard_hide", false);
    this.hideKeyboardButton.setImageDrawable(d);
    this.zoomCtrl.bindViews(this, theme, this.controller, this.candidateContent);
    this.zoomCtrl.setCandidateLocked(true);

    if (this.tableContainer != null) {
      this.tableContainer.applyTheme(theme);
    }

    if (this.quickEntryPopup != null) {
      this.quickEntryPopup.setTheme(this.theme);
      // With a popup present, both buttons are drawn again through updateButtonImage, which asks
      // the theme with false as the last argument.
      updateButtonImage(0, getLeftType());
      updateButtonImage(1, getRightType());
    }

    if (this.candidateContent != null)
    {
      this.candidateContent.applyTheme(this.theme);
    }

    if (this.sectorEffect != null)
    {
      this.sectorEffect.applyTheme(this.theme, this.controller);
    }

    updateDividers();

    return isThemeChanged;
  }

  /**
   * Takes the typeface and shadow from the new theme but reuses the text color saved by the last
   * applyTheme.
   */
  public void updateThemeText(ThemeResourceLoader theme) {
    this.theme = theme;
    this.centerButton.setTextColor(this.centerTextColor);
    this.centerButton.setTypeface(this.theme.getTypeface());
    this.centerButton.setShadowLayer(1.0F, 0.0F, 0.0F, theme
      .getInt("topmenu_centerbtn_shadowtext", "default_shadow_color", true));
    if (this.candidateContent != null)
    {
      this.candidateContent.refreshTheme(this.theme);
    }
  }

  /**
   * Same background choice as applyTheme, without touching the buttons.
   */
  public void refreshBackground()
  {
    Drawable background = this.controller.getKeyboardDrawable();
    if (background == null)
      setBackgroundColor(-16777216);
    else
      setBackgroundDrawable(background);
  }

  /**
   * The divider lines show only when the applied theme is the default theme package; with no theme
   * they are hidden.
   */
  private void updateDividers()
  {
    if ((this.theme == null) || (!TextUtils.equals(ThemeConstants.DEFAULT_THEME, this.theme.getThemePackageName()))) {
      if (this.leftLine != null) {
        this.leftLine.setVisibility(View.GONE);
      }
      if (this.rightLine != null) {
        this.rightLine.setVisibility(View.GONE);
      }
    }
    else {
      if (this.leftLine != null) {
        this.leftLine.setVisibility(View.VISIBLE);
      }
      if (this.rightLine != null) {
        this.rightLine.setVisibility(View.VISIBLE);
      }
    }
  }

  private void resetButtonPadding() {
    this.logoButton.setPadding(0, 0, 0, 0);
    this.leftButton.setPadding(0, 0, 0, 0);
    this.rightButton.setPadding(0, 0, 0, 0);
    this.hideKeyboardButton.setPadding(0, 0, 0, 0);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((this.tableContainer != null) && (this.tableContainer.isShowing()))
      return super.onKeyDown(keyCode, event);
    if (this.candidateContent != null) {
      return this.candidateContent.onKeyDown(keyCode, event);
    }
    return false;
  }

  /**
   * Tears the bar down for reuse. Setting needsInit makes the next setController look the views up
   * again, button drawables and listeners are dropped, the popups and zoom control are released,
   * and the animations are discarded so they load fresh.
   */
  public void recycle()
  {
    this.needsInit = true;
    removeAllViews();
    setBackgroundDrawable(null);
    if (this.leftButton != null) {
      this.leftButton.setImageDrawable(null);
      this.leftButton.setBackgroundDrawable(null);
      this.leftButton.setOnClickListener(null);
    }
    this.leftButton = null;
    if (this.centerButton != null) {
      this.centerButton.setBackgroundDrawable(null);
      this.centerButton.setOnClickListener(null);
      this.centerButton.setOnTouchListener(null);
    }
    this.centerButton = null;
    if (this.rightButton != null) {
      this.rightButton.setBackgroundDrawable(null);
      this.rightButton.setImageDrawable(null);
      this.rightButton.setOnClickListener(null);
    }
    this.rightButton = null;
    if (this.logoButton != null) {
      this.logoButton.setBackgroundDrawable(null);
      this.logoButton.setImageDrawable(null);
      this.logoButton.setOnClickListener(null);
    }
    this.logoButton = null;
    if (this.hideKeyboardButton != null) {
      this.hideKeyboardButton.setBackgroundDrawable(null);
      this.hideKeyboardButton.setImageDrawable(null);
      this.hideKeyboardButton.setOnClickListener(null);
    }
    this.hideKeyboardButton = null;
    if (this.candidateContent != null) this.candidateContent.release();
    if (this.sectorEffect != null) this.sectorEffect.setBackgroundDrawable(null); this.sectorEffect = null;
    if (this.zoomCtrl != null) this.zoomCtrl.releaseViews(); this.zoomCtrl = null;
    if (this.quickEntryPopup != null) { this.quickEntryPopup.release(); this.quickEntryPopup = null; }

    if (this.tableContainer != null) {
      this.tableContainer.release();
    }
    this.theme = null;

    clearAnimationListeners(true);
  }

  /**
   * Button 0 means the left button, any other value the right; types 0 to 2 map to the
   * same-numbered icon names.
   */
  public void updateButtonImage(int button, int type) {
    ImageButton target = button == 0 ? this.leftButton : this.rightButton;

    String iconName = null;
    String iconName2 = null;
    switch (type)
    {
    case 0:
      iconName = QuickEntryPopupwindow.selectorNames[0];
      iconName2 = QuickEntryPopupwindow.normalIconNames[0];
      break;
    case 1:
      iconName = QuickEntryPopupwindow.selectorNames[1];
      iconName2 = QuickEntryPopupwindow.normalIconNames[1];
      break;
    case 2:
      iconName = QuickEntryPopupwindow.selectorNames[2];
      iconName2 = QuickEntryPopupwindow.normalIconNames[2];
      break;
    }

    if (!TextUtils.isDigitsOnly(iconName))
      target.setImageDrawable(this.theme.getDrawable(iconName, iconName2, false));
  }

  public void resetZoom()
  {
    this.zoomCtrl.clearPosition();
  }

  public boolean isZoomActive() {
    return this.zoomCtrl.isPopupShowing();
  }

  public int getCandidateCount() {
    return this.candidateContent.getLeftWidth();
  }

  /**
   * Returns 0 when the candidate content has no candidate view.
   */
  public int getCandidateStart() {
    if (this.candidateContent.getCandidateView() != null) {
      return this.candidateContent.getCandidateView().getCandidateCount();
    }

    return 0;
  }

  public FacekeyboardFootTab getFacekeyboardFootTab()
  {
    return this.footTab;
  }

  public TopmenuPopupwindow getTopmenuPopupwindow() {
    return this.topmenuPopup;
  }

  /**
   * A highlight puts a color overlay on the whole bar, and a non-highlight sets a fully
   * transparent one. The badge checks then hide a badge whose button no longer has the type that
   * earned it; for example, a left button that was type 2 (theme point) and is now 0 loses its
   * badge.
   */
  public void setHighlight(boolean hl, int color) {
    if (hl) {
      setForeground(new ColorDrawable(color));
    }
    else {
      setForeground(new ColorDrawable(0));
    }

    if (((this.lastLeftType == 1) || (this.lastLeftType == 2)) && 
      (getLeftType() != this.lastLeftType)) {
      hideLeftBadge();
    }

    if (((this.lastRightType == 1) || (this.lastRightType == 2)) && 
      (getRightType() != this.lastRightType)) {
      hideRightBadge();
    }

    this.lastLeftType = getLeftType();
    this.lastRightType = getRightType();
  }

  /**
   * Passes the mode and initial-state flag to the candidate content's button handling.
   */
  public void setCandidateMode(int mode, boolean initStat) {
    this.candidateContent.handleButtonClick(mode, initStat);
  }

  public void resetCandidates() {
    this.candidateContent.updateRightImage();
  }

  /**
   * Creates the table if needed, fills it with the current candidates, links it back to this view
   * and resets the controller's input state.
   */
  public void showMoreForecast() {
    ensureTableContainer();
    this.tableContainer.setCandidates(this.candidateContent.getCandidateView().getCandidates(), null);
    this.tableContainer.setRootView(this);
    this.controller.resetInputState();
  }

  /**
   * Any running animation is cleared first so its end listener does not swap visibility later. The
   * items stay hidden while the clipboard bar is visible, because the bar takes their place.
   */
  private void showTopmenuItems(boolean animation) {
    if (this.topmenuItems == null) return;

    clearClipboardAnimation(this.topmenuItems);
    if ((this.topmenuItems.getVisibility() == View.VISIBLE) || (this.clipboardBar.getVisibility() == View.VISIBLE)) return;

    this.topmenuItems.setVisibility(View.VISIBLE);

    if (animation) {
      startMenuAnimation(3);
      this.topmenuItems.startAnimation(this.itemsInAnim);
    }
  }

  /**
   * A visible message center is animated out when animation is on, and its end listener then shows
   * the items; without animation it is hidden at once.
   */
  private void updateMenuVisibility(boolean animation)
  {
    showTopmenuItems(animation);

    if ((this.messageCenter != null) && (this.messageCenter.getVisibility() == View.VISIBLE)) {
      clearClipboardAnimation(this.messageCenter);
      if (animation) {
        startMenuAnimation(2);
        this.messageCenter.startAnimation(this.messageOutAnim);
      } else {
        this.messageCenter.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Loads each animation once and gives it a new listener with the type on every call. Types: 1
   * message in, 2 message out, 3 items in, 4 items out.
   */
  private void startMenuAnimation(int type) {
    switch (type) {
    case 2:
      if (this.messageOutAnim == null) {
        this.messageOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topmenu_message_out);
      }

      this.messageOutAnim.setAnimationListener(new MenuAnimationListener(type));

      break;
    case 1:
      if (this.messageInAnim == null) {
        this.messageInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topmenu_message_in);
      }

      this.messageInAnim.setAnimationListener(new MenuAnimationListener(type));

      break;
    case 3:
      if (this.itemsInAnim == null) {
        this.itemsInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topmenu_items_in);
      }

      this.itemsInAnim.setAnimationListener(new MenuAnimationListener(type));

      break;
    case 4:
      if (this.itemsOutAnim == null) {
        this.itemsOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topmenu_items_out);
      }

      this.itemsOutAnim.setAnimationListener(new MenuAnimationListener(type));

      break;
    }
  }

  /**
   * The message center and the menu items are exclusive: one visible means the other is gone.
   */
  private void setMenuItemsVisible(boolean messageCenterVisible)
  {
    if (this.messageCenter != null) {
      this.messageCenter.setVisibility(messageCenterVisible ? 0 : 8);
    }
    if (this.topmenuItems != null)
      this.topmenuItems.setVisibility(messageCenterVisible ? 8 : 0);
  }

  /**
   * Detaches the listeners so animations ending later do not call back into a recycled view; with
   * true the animations are also dropped so they reload next time.
   */
  private void clearAnimationListeners(boolean releaseAnimations)
  {
    if (this.messageOutAnim != null) {
      this.messageOutAnim.setAnimationListener(null);
    }
    if (this.messageInAnim != null) {
      this.messageInAnim.setAnimationListener(null);
    }
    if (this.itemsInAnim != null) {
      this.itemsInAnim.setAnimationListener(null);
    }
    if (this.itemsOutAnim != null) {
      this.itemsOutAnim.setAnimationListener(null);
    }

    if (releaseAnimations) {
      this.itemsInAnim = null;
      this.messageInAnim = null;
      this.messageOutAnim = null;
      this.itemsOutAnim = null;
    }
  }

  /**
   * Reloads the center background, refits the center text to the new screen width, lays out the
   * table, passes the new configuration to the candidate view, moves the badges, and asks for one
   * refresh callback on the next draw.
   */
  public void handleConfigurationChanged(Configuration newConfig)
  {
    if (this.centerButton != null) {
      if (this.theme != null) {
        this.centerButton.setBackgroundDrawable(this.theme.getDrawable("topmenu_center_bg", "topmenu_center_bg", false));
      }
      CharSequence text = this.centerButton.getText();
      if (text != null)
        setCenterText(text.toString());
    }
    if (this.tableContainer != null)
    {
      this.tableContainer.updateLayout();
    }

    if (getCandidateView() != null)
    {
      getCandidateView().onConfigChanged(newConfig);
    }

    updateRedPointPositions();
    this.needsRedraw = true;
  }

  /**
   * Gives the same offsets as createBadge. With margin 20, width 8, padding 2 and top margin 6,
   * left and right badges get top 4 and space 10, and the logo badge gets top 6 and space 12,
   * since the padding is added back for it.
   */
  private void updateRedPointPositions()
  {
    int width = this.resources.getDimensionPixelOffset(R.dimen.red_point_width);
    int padding = this.resources.getDimensionPixelOffset(R.dimen.red_point_top_paddign);
    int space = 0;

    // A screen ratio above 1 selects the landscape margin resource.
    if (ResourceUtils.getScreenRatio(this.appContext) > 1.0F)
      space = this.resources.getDimensionPixelOffset(R.dimen.red_point_lanp_right_margin);
    else {
      space = this.resources.getDimensionPixelOffset(R.dimen.red_point_right_margin);
    }
    space -= width + padding;
    int top = this.resources.getDimensionPixelOffset(R.dimen.red_point_top_margin);
    top -= padding;

    if (isLogoBadgeShown()) {
      this.logoBadge.updatePosition(top + padding, space + padding);
    }
    if (isLeftBadgeShown()) {
      this.leftBadge.updatePosition(top, space);
    }
    if (isRightBadgeShown())
      this.rightBadge.updatePosition(top, space);
  }

  /**
   * The shown flag is passed to updateMenuVisibility as its animation flag.
   */
  public void setMenuShown(boolean isShown)
  {
    updateMenuVisibility(isShown);
  }

  public ImageButton getLogoButton() {
    return this.logoButton;
  }

  public void setCallback(OnRefreshListener callback) {
    this.callback = callback;
  }

  /**
   * Creates a new badge on every call, stores it as the left badge for index 11 or the right badge
   * otherwise, and shows it. The show is reported as LOCAL or SERVER even if the badge could not
   * be created.
   */
  private void showBadge(int badgeIndex, ImageButton button, RedPointController.RedPointType pointType)
  {
    BadgeView badge = createBadge(button, BadgeView.ShowPosition.TOPMENU_THEME);
    if (badge != null) {
      setBadgeView(badge, badgeIndex);
    }

    if (pointType == RedPointController.RedPointType.LOCAL) {
      RedPointController.reportLocal(badgeIndex == 11 ? "19" : "20", "show", "6");
    }
    else if (pointType == RedPointController.RedPointType.SERVER)
      RedPointController.reportServer(badgeIndex == 11 ? "19" : "20", "show", "5");
  }

  private void setBadgeView(BadgeView badge, int badgeIndex)
  {
    if (badgeIndex == 11)
      this.leftBadge = badge;
    else {
      this.rightBadge = badge;
    }
    badge.show();
  }

  /**
   * Order matters: the theme point is placed first, then the face point, then the logo point. For
   * example, left type 2 and right type 1 put the theme badge on the left and the face badge on
   * the right.
   */
  public void refreshRedPoints() {
    updateLeftRedPoint();
    updateRightRedPoint();
    updateSectorRedPoint();
  }

  /**
   * With no theme point, the flags are cleared and nothing is shown. Otherwise the point goes on
   * the button of type 2, the left one first; if neither button has type 2, the point is marked as
   * shown in the menu instead.
   */
  private void updateLeftRedPoint() {
    RedPointController.RedPointType leftPointType = this.redPointController.loadThemePointType();
    RedPointController.setThemePointType(leftPointType);
    if (leftPointType == null) {
      AppPreferences.getInstance().setRedpointLastTime(false);
      this.redPointController.setThemePointInMenu(false);
      return;
    }
    int leftType = getLeftType();
    int rightType = getRightType();
    AppPreferences.getInstance().hasRedpointLastTime();
    if (leftType == 2)
    {
      // A hidden left button gets no badge, and no flag is changed.
      if (this.leftButton.getVisibility() == View.GONE) return;

      this.redPointController.setThemePointInMenu(false);
      // When both buttons are type 2, only the left one keeps a theme badge.
      if (rightType == 2) {
        hideRightBadge();
      }
      if (this.leftBadge != null) {
        // An earlier badge is pointed back at the left button before showBadge replaces the
        // reference with a new badge.
        this.leftBadge.resetTarget(this.leftButton);
      }

      showBadge(11, this.leftButton, leftPointType);
      AppPreferences.getInstance().setRedpointLastTime(true);
    }
    else if (rightType == 2) {
      this.redPointController.setThemePointInMenu(false);
      if (leftType == 2) {
        hideLeftBadge();
      }
      if (this.rightBadge != null) {
        this.rightBadge.resetTarget(this.rightButton);
      }

      showBadge(12, this.rightButton, leftPointType);
      AppPreferences.getInstance().setRedpointLastTime(true);
    } else {
      this.redPointController.setThemePointInMenu(true);
    }
  }

  /**
   * Same placement as the theme point, but for the face point and type 1. The shown flag with key
   * 2 is set to false when a button takes the point and to true when neither button can.
   */
  private void updateRightRedPoint() {
    RedPointController.RedPointType rightPointType = this.redPointController.loadFacePointType();
    RedPointController.setFacePointType(rightPointType);
    if (rightPointType == null) {
      RedPointController.setRedPointShown(2L, false);
      return;
    }

    int leftType = getLeftType();
    int rightType = getRightType();

    if (leftType == 1)
    {
      // A hidden left button gets no badge, and no flag is changed.
      if (this.leftButton.getVisibility() == View.GONE) return;

      RedPointController.setRedPointShown(2L, false);
      if (rightType == 1) {
        hideRightBadge();
      }
      if (this.leftBadge != null) {
        this.leftBadge.resetTarget(this.leftButton);
      }

      showLocalBadge(11, this.leftButton, rightPointType);
    }
    else if (rightType == 1) {
      RedPointController.setRedPointShown(2L, false);
      if (leftType == 1) {
        hideLeftBadge();
      }
      if (this.rightBadge != null) {
        this.rightBadge.resetTarget(this.rightButton);
      }

      showLocalBadge(12, this.rightButton, rightPointType);
    } else {
      RedPointController.setRedPointShown(2L, true);
    }
  }

  /**
   * The logo badge follows shouldShowLogoPoint. The show is reported only when the mode differs
   * from the previous call; for example, two calls with mode 3 report once. The last mode is
   * stored even when the badge is hidden.
   */
  private void updateSectorRedPoint() {
    int mode = this.redPointController.getPointMode();
    this.redPointController.setPointMode(mode);
    if (this.redPointController.shouldShowLogoPoint()) {
      showLogoBadge();
      this.redPointPending = (this.lastRedPointMode != mode);

      if (this.redPointPending)
        RedPointController.reportLocal("18", "show", "7");
    }
    else
    {
      hideLogoBadge();
    }
    this.lastRedPointMode = mode;
  }

  /**
   * Unlike showBadge, it reports only when the badge was created and only for a LOCAL point.
   */
  private void showLocalBadge(int badgeIndex, ImageButton button, RedPointController.RedPointType pointType)
  {
    BadgeView badge = createBadge(button, BadgeView.ShowPosition.TOPMENU_THEME);
    if (badge != null) {
      setBadgeView(badge, badgeIndex);

      if (pointType == RedPointController.RedPointType.LOCAL)
        RedPointController.reportLocal(badgeIndex == 11 ? "19" : "20", "show", "6");
    }
  }

  public void showLogoBadge()
  {
    // Showing is skipped when the badge is already shown, so repeated refreshes do not show it
    // again.
    if ((this.logoBadge != null) && (!this.logoBadge.isShown()))
      this.logoBadge.show();
  }

  public void hideLogoBadge()
  {
    if (isLogoBadgeShown())
      this.logoBadge.hide();
  }

  private boolean isLogoBadgeShown()
  {
    return (this.logoBadge != null) && (this.logoBadge.isShown());
  }

  private void hideLeftBadge()
  {
    if (isLeftBadgeShown()) {
      this.leftBadge.hide();
    }
  }

  private void hideRightBadge() {
    if (isRightBadgeShown())
      this.rightBadge.hide();
  }

  private boolean isRightBadgeShown()
  {
    return (this.rightBadge != null) && (this.rightBadge.isShown());
  }

  private boolean isLeftBadgeShown()
  {
    return (this.leftBadge != null) && (this.leftBadge.isShown());
  }

  /**
   * Any exception from the badge constructor is swallowed and null is returned, and the callers
   * check for it. A created badge gets style 2, red-point margins and a background, and its size
   * comes from the drawable's intrinsic size.
   */
  private BadgeView createBadge(ImageButton target, BadgeView.ShowPosition showPostion)
  {
    BadgeView badge = null;
    try {
      badge = new BadgeView(this.appContext, target, showPostion);
    }
    catch (Exception e)
    {
    }
    if (badge != null) {
      badge.setBadgeStyle(2);
      int offset = 0;
      if (ResourceUtils.getScreenRatio(this.appContext) > 1.0F)
        offset = this.appContext.getResources().getDimensionPixelOffset(R.dimen.red_point_lanp_right_margin);
      else {
        offset = this.appContext.getResources().getDimensionPixelOffset(R.dimen.red_point_right_margin);
      }
      int pointWidth = this.appContext.getResources().getDimensionPixelOffset(R.dimen.red_point_width);

      int padding = this.appContext.getResources().getDimensionPixelOffset(R.dimen.red_point_top_paddign);

      int topMargin = this.appContext.getResources().getDimensionPixelOffset(R.dimen.red_point_top_margin);

      int space = 0;
      int topSpace = 0;

      // The logo badge keeps the full top margin and subtracts only the point width; other buttons
      // also subtract the padding, which updateRedPointPositions mirrors.
      if (target.getId() == R.id.topmenu_logo_btn) {
        space = offset - pointWidth;
        topSpace = topMargin;
      }
      else {
        space = offset - pointWidth - padding;
        topSpace = topMargin - padding;
      }
      badge.setMargins(space, topSpace);
      badge.setBackgroundResource(R.drawable.small_red_point);

      Drawable canvasRedPoint = this.appContext.getResources().getDrawable(R.drawable.small_red_point);
      badge.setHeight(canvasRedPoint.getIntrinsicHeight());
      badge.setWidth(canvasRedPoint.getIntrinsicWidth());
    }

    return badge;
  }

  private void clearClipboardAnimation(View target) {
    // The listener is detached before clearing so the ending animation does not run its visibility
    // swap.
    if ((target == null) || (target.getAnimation() == null)) return;
    target.getAnimation().setAnimationListener(null);
    target.clearAnimation();
  }

  /**
   * When shown, the greetings bar gets the given background and the keyboard's height; hiding it
   * leaves both as they were.
   */
  public void setGreetingsBar(boolean visible, Drawable bg)
  {
    if (this.greetingsTabLayout != null) {
      this.greetingsTabLayout.setVisibility(visible ? 0 : 8);
      if (visible) {
        this.greetingsTabLayout.setBackgroundDrawable(bg);
        this.greetingsTabLayout.getLayoutParams().height = ThemeScale.getKeyboardSize(this.appContext).y;
      }
    }
  }

  public void showHideKeyboardButton()
  {
    if (this.hideKeyboardButton != null)
      this.hideKeyboardButton.setVisibility(View.VISIBLE);
  }

  /**
   * Empty text keeps the previous text but still shows the bar. Newlines are removed and the text
   * is trimmed only for display, while the tag keeps the full text for insertion. The bar replaces
   * the menu items, and the unfold icon shows only in the moments field.
   */
  public void showClipboardBar(String text)
  {
    if (this.clipboardBar != null) {
      TextView clipboardText = (TextView)this.clipboardBar.findViewById(R.id.clip_text);
      if (!TextUtils.isEmpty(text)) {
        String temp = text.replaceAll("\n", "").trim();
        // On API level 17 and below the displayed text is ellipsized at the end.
        if (Build.VERSION.SDK_INT <= 17) {
          clipboardText.setEllipsize(TextUtils.TruncateAt.END);
        }
        clipboardText.setTag(text);
        clipboardText.setText(temp);
      }
      this.topmenuItems.setVisibility(View.GONE);
      this.clipboardBar.setVisibility(View.VISIBLE);

      this.clipboardBar.findViewById(R.id.clip_iv_un_fold).setVisibility(UnFoldUtils.isInMomentsField() ? 0 : 8);
    }
  }

  /**
   * Shows the menu items again in place of the bar.
   */
  public void hideClipboardBar() {
    if (this.clipboardBar != null) {
      this.clipboardBar.setVisibility(View.GONE);
      this.topmenuItems.setVisibility(View.VISIBLE);
    }
  }

  public boolean isClipboardBarShowing() {
    return this.clipboardBar.getVisibility() == View.VISIBLE;
  }

  public boolean isTopmenuShown() {
    return this.topmenuContent.getVisibility() == View.VISIBLE;
  }

  public boolean isCandidateShown() {
    return this.candidateContent.getVisibility() == View.VISIBLE;
  }

  /**
   * Carries the animation type given to startMenuAnimation; at the end, types 2 and 3 show the
   * menu items, and types 1 and 4 show the message center.
   */
  public class MenuAnimationListener
    implements Animation.AnimationListener
  {
    private int phase = -1;

    public MenuAnimationListener(int type) {
      this.phase = type;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
      switch (this.phase) {
      case 2:
      case 3:
        CandidateRootView.this.setMenuItemsVisible(false);
        break;
      case 1:
      case 4:
        CandidateRootView.this.setMenuItemsVisible(true);
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
  }

  /**
   * Set through setCallback and run from onDraw after a configuration change.
   */
  public static abstract interface OnRefreshListener
  {
    public abstract void onRefresh();
  }

  // ---- what the candidate controller asks of the bar ----

  /** True while the clipboard bar is part of the bar's views. */
  public boolean isClipboardBarAttached() {
    return this.clipboardBar != null && this.clipboardBar.getParent() != null;
  }

  /** The clipboard bar stays while the top menu is open over it. */
  public boolean isClipboardBarLocked() {
    return this.topmenuPopup != null && this.topmenuPopup.isShowing();
  }

  public boolean isShowingCandidates() {
    // Requires the strip to be visible and its candidate view to hold candidates.
    return isCandidateShown() && getCandidateView() != null && getCandidateView().hasCandidates();
  }

  /** The candidates are gone: the top menu takes their place again. */
  public void onCandidateDismissed() {
    setEmptyState(true);
  }

  /**
   * Same swap as setTopmenuVisible(true), but each view is checked for null first.
   */
  public void hideCandidateView() {
    if (this.candidateContent != null) {
      this.candidateContent.setVisibility(View.GONE);
    }
    if (this.topmenuContent != null) {
      this.topmenuContent.setVisibility(View.VISIBLE);
    }
  }

  /** An empty bar shows the top menu, a bar with candidates the candidate strip. */
  public void setEmptyState(boolean empty) {
    // Before initViews has run, the call does nothing.
    if (this.candidateContent == null || this.topmenuContent == null) {
      return;
    }
    this.candidateContent.setVisibility(empty ? 8 : 0);
    this.topmenuContent.setVisibility(empty ? 0 : 8);
  }

  public void setCandidateEnabled(boolean enabled) {
    // Hides or shows the whole bar, not just the strip.
    setVisibility(enabled ? 0 : 8);
  }

  /** Shows the candidates the strip had before it was hidden. */
  public void restoreCandidates() {
    CandidateView view = getCandidateView();
    // With no candidate view, or one without candidates, the bar returns to the top menu.
    setEmptyState(view == null || !view.hasCandidates());
  }

  /** The strip's layout changed (slide or fixed): its items are measured again from start. */
  public void updateCandidateView(boolean slide, int start) {
    CandidateView view = getCandidateView();
    // Slide mode turns on gestures in the candidate view, and a layout request makes it measure
    // its items again.
    if (view != null) {
      view.setGestureEnabled(slide);
      view.requestLayout();
    }
  }

  public void refreshLayout() {
    // Zeroes the cache first so the layout pass picks up the current theme size.
    resetSize();
    requestLayout();
  }
}
