/*
 * Keyboard controller that adds a two-child ViewSwitcher and an optional bottom edit row to
 * BaseKeyboardController. setupViews inflates the input frame and finds both views before running
 * the base setup. bindKeyboardView picks the main or ITU view for the layout type, prepares the
 * panels for ITU, and flips with a slide whose listeners turn the state manager's auto switch off
 * while sliding and back on when done. The bottom row's visibility follows
 * KeyboardSettings2.isBottomEditShown and is recomputed on setup, swipe changes and configuration
 * changes. While it is shown, its keyboard is rebuilt from the bottom_edit XML.
 */
package com.nordelor.keyboard.layout;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

import com.nordelor.keyboard.BaseKeyboardController;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.setting.KeyboardSettings2;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.CommonKeyboardView;
import com.nordelor.keyboard.ui.KeyboardKeyFactory;
import com.nordelor.keyboard.ui.KeyboardLayout;
import com.nordelor.keyboard.ui.frame.AnimationCache;
import com.nordelor.keyboard.ui.frame.InputViewBackgroundFrameLayout;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;
import com.lezhuan.luckykeyboard.R;

public class FlipKeyboard extends BaseKeyboardController {
  private CommonKeyboardView bottomEdit;
  private ViewSwitcher flipper;

  public FlipKeyboard(KeyboardManager manager) throws PackageManager.NameNotFoundException {
    super(manager);
    setSmileyResIds(popupSmileyResIds);
    // The settings object is captured before refresh is called, and its mode sets the candidate
    // style.
    this.layoutSettings = manager.getSoftKeyboardSettings().getCurrentSettings();
    this.keyboardManager.getSoftKeyboardSettings().refresh();
    setCandidateStyle(this.layoutSettings.getMode());
  }

  @Override
  public void setupViews(KeyboardManager keyboardManager, KeyboardFrame keyboardFrame, boolean reload) {
    // Registers this controller with the settings before any views exist.
    this.keyboardManager.getSoftKeyboardSettings().setController(this);
    this.inputViewFrame = ((InputViewBackgroundFrameLayout)LayoutInflater.from(keyboardManager.getContext()).inflate(R.layout.input, null));
    this.flipper = ((ViewSwitcher)this.inputViewFrame.findViewById(R.id.keyboard_flipper));
    this.bottomEdit = ((CommonKeyboardView)this.inputViewFrame.findViewById(R.id.bottom_edit));
    // Until showKeyboardView runs, the bottom row's key actions go to the frame; after that they
    // go to the keyboard manager.
    this.bottomEdit.setKeyboardActionListener(keyboardFrame);
    this.bottomEdit.setPopupEnabled(false);
    // Must follow the lookup above, because the visibility update does nothing while bottomEdit is
    // null.
    updateBottomEditVisibility();
    super.setupViews(keyboardManager, keyboardFrame, reload);
  }

  private void updateBottomEditVisibility() {
    // Before setupViews or after releaseViews there is no row to update.
    if ((this.bottomEdit == null)) {
      return;
    }
    // The body returns on its first pass, so this works as a single check: missing settings, or
    // settings that are not KeyboardSettings2, hide the row.
    while ((this.layoutSettings == null) || (!(this.layoutSettings instanceof KeyboardSettings2))) {
      this.bottomEdit.setVisibility(View.GONE);
      return;
    }
    if (((KeyboardSettings2)this.layoutSettings).isBottomEditShown()) {
      this.bottomEdit.setVisibility(View.VISIBLE);
      return;
    }
    this.bottomEdit.setVisibility(View.GONE);
  }

  protected KeyboardSettings2 getSettings() {
    // Callers depend on the settings being KeyboardSettings2; any other type makes this cast throw
    // ClassCastException.
    return (KeyboardSettings2)this.layoutSettings;
  }

  @Override
  protected int getEnterKeyAction() {
    return getSettings().getKeyboardStyle();
  }

  @Override
  public void applyBackgroundColor(int color, boolean animate) {
    super.applyBackgroundColor(color, animate);
    // Requires setupViews to have run, since bottomEdit is used here without a null check.
    this.bottomEdit.applyTheme(color, this.shadowRadius, this.shadowColor);
  }

  @Override
  public void bindKeyboardView(KeyboardLayout keyboardLayout, int direction) {
    int id;
    // 8192 marks the ITU layout; every other layout uses the main keyboard view
    if (keyboardLayout.getKeyboardType() != 8192) {
      this.primaryKeyboardView = this.mainKeyboardView;
      // The id of the flipper child to show; -1 when no layout exists, so a child without an id
      // would count as already shown.
      if (this.mainKeyboardLayout != null) {
        id = this.mainKeyboardLayout.getId();
      } else {
        id = -1;
      }
    } else {
      // For the ITU layout the suggestion panel is hidden, the more-keys panel shows its menu, and
      // the candidate bar follows the layout's icon flag.
      this.primaryKeyboardView = this.ituKeyboardView;
      if (getSuggestionPanel() != null) {
        getSuggestionPanel().hide();
      }
      if (getMoreKeysPanel() != null) {
        getMoreKeysPanel().showMenuMode();
      }
      if (getCandidateBar() != null) {
        getCandidateBar().setVisible(keyboardLayout.isShowIcons());
      }
      // Without input support, the digit keyboard fills the candidates with the digit symbol list
      // and the ITU symbol keyboard refreshes the suggestion panel. With input support, the
      // secondary or pinned keyboard shows handwriting, flagged true only for the pinned one.
      if (!isInputSupported()) {
        if (this.currentKeyboard.matches(this.digitKeyboard)) {
          appendCandidates(KeyboardKeyFactory.createKeys(getAppContext().getResources().getStringArray(R.array.leftmenu_symbols_of_digit)));
        } else if (this.currentKeyboard.matches(this.ituSymbolsKeyboard)) {
          updateSuggestionPanel();
        }
      } else if ((this.secondaryKeyboard == this.currentKeyboard) || (this.pinnedKeyboard == this.currentKeyboard)) {
        getMoreKeysPanel().showHandWrite(this.pinnedKeyboard == this.currentKeyboard);
      }
      if (this.ituKeyboardLayout != null) {
        id = this.ituKeyboardLayout.getId();
      } else {
        id = -1;
      }
    }
    // Flips only when the shown child differs from the target; a ViewSwitcher holds at most two
    // children, so showNext always lands on the other one.
    if ((this.flipper != null) && (this.flipper.getCurrentView().getId() != id)) {
      // Stops any unfinished slide before the animations are replaced.
      this.flipper.clearAnimation();
      switch (direction) {
        // Any direction other than 1 or 2 switches instantly, with no animation and no change to
        // the auto switch.
        default:
          this.flipper.setInAnimation(null);
          this.flipper.setOutAnimation(null);
          break;
        case 1:
          this.flipper.setInAnimation(AnimationCache.getAnimation(R.anim.push_left_in));
          this.flipper.setOutAnimation(AnimationCache.getAnimation(R.anim.push_left_out));
          // The cached Animation objects carry a single listener each, so these calls replace the
          // listeners set by any earlier flip. For a left push, auto switch turns off when the
          // incoming view starts and back on when the outgoing view finishes.
          AnimationCache.getAnimation(R.anim.push_left_in).setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
              KeyboardStateManager.getInstance(FlipKeyboard.this.getAppContext()).setAutoSwitch(false);
            }
          });
          AnimationCache.getAnimation(R.anim.push_left_out).setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
              KeyboardStateManager.getInstance(FlipKeyboard.this.getAppContext()).setAutoSwitch(true);
            }

          });
          break;
        case 2:
          this.flipper.setInAnimation(AnimationCache.getAnimation(R.anim.push_right_in));
          this.flipper.setOutAnimation(AnimationCache.getAnimation(R.anim.push_right_out));
          // Mirror of the left case: auto switch turns on when the incoming view ends and off when
          // the outgoing view starts.
          AnimationCache.getAnimation(R.anim.push_right_in).setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
              KeyboardStateManager.getInstance(FlipKeyboard.this.getAppContext()).setAutoSwitch(true);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
          });
          AnimationCache.getAnimation(R.anim.push_right_out).setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
              KeyboardStateManager.getInstance(FlipKeyboard.this.getAppContext()).setAutoSwitch(false);
            }
          });
      }
      this.flipper.showNext();
    }
  }

  @Override
  public boolean onSkinUnloaded(ThemeResourceLoader themeResourceLoader) {
    // Takes no action when the skin is unloaded and reports false.
    return false;
  }

  @Override
  public boolean onSkinLoaded(ThemeResourceLoader themeResourceLoader) {
    super.onSkinLoaded(themeResourceLoader);
    // The row is re-themed and rebuilt only while it is visible; false is returned whatever the
    // base call returned.
    if (this.bottomEdit.getVisibility() == View.VISIBLE) {
      this.bottomEdit.setTheme(themeResourceLoader);
      this.bottomEdit.setKeyboard(new KeyboardLayout(themeResourceLoader, R.xml.bottom_edit, 0, -1, getAppContext(), false));
    }
    return false;
  }

  @Override
  protected void showKeyboardView(KeyboardLayout keyboardLayout, int direction) {
    super.showKeyboardView(keyboardLayout, direction);
    if ((this.bottomEdit != null) && (this.bottomEdit.getVisibility() == View.VISIBLE)) {
      // From now on the bottom row sends its key actions to the keyboard manager instead of the
      // frame.
      this.bottomEdit.setKeyboardActionListener(this.keyboardManager);
    }
  }

  @Override
  protected void releaseViews() {
    // Base views are released first; then the flipper's animation is cleared, the row is
    // destroyed, and both references are cleared so later visibility updates do nothing.
    super.releaseViews();
    if (this.flipper != null) {
      this.flipper.clearAnimation();
      this.flipper = null;
    }
    if (this.bottomEdit != null) {
      this.bottomEdit.destroy();
      this.bottomEdit = null;
    }
  }

  @Override
  public void onSwipeChanged(boolean enabled) {
    resetViews();
    updateBottomEditVisibility();
    // The row is rebuilt only when swipe is enabled and a theme exists, even if the update above
    // hid it.
    if ((this.theme != null) && (enabled)) {
      this.bottomEdit.setTheme(this.theme);
      this.bottomEdit.setKeyboard(new KeyboardLayout(this.theme, R.xml.bottom_edit, 0, -1, getAppContext(), false));
    }
    KeyboardViewController controller = this.keyboardManager.getViewManager();
    if (controller != null) {
      // Every managed keyboard view is then marked to reload.
      controller.markAllReloadPending();
    }
  }

  @Override
  public void onLayoutReset() {
    resetInputSession();
  }

  @Override
  public void onConfigChanged(Configuration configuration) {
    super.onConfigChanged(configuration);
    // Visibility is recomputed before the check, so a row hidden by the new settings is not
    // rebuilt.
    updateBottomEditVisibility();
    if (this.bottomEdit.getVisibility() == View.VISIBLE) {
      this.bottomEdit.setKeyboard(new KeyboardLayout(this.theme, R.xml.bottom_edit, 0, -1, getAppContext(), false));
    }
  }
}
