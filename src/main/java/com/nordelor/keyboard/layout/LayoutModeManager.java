/*
 * Keeps the active dimensions object and a mode word in static state: the low four bits hold size
 * bits and the next four hold the layout type. loadLayoutMode maps the stored option 0 to type 0
 * and option 1 to type 16. applyMode then swaps in PadLayoutDimens for type 16 and
 * DefaultLayoutDimens otherwise.
 */
package com.nordelor.keyboard.layout;

import android.content.Context;

import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

public class LayoutModeManager {
  public static final String[] KEY_PREFIXES = { "pad0_", "pad1_", "pad2_", "pad3_"};
  static DefaultLayoutDimens current;
  /**
   * -1 means not loaded yet, which reads as layout type 0xF0 and size bits 0xF.
   */
  static int layoutMode = -1;

  static {
    current = new DefaultLayoutDimens();
  }

  private static void applyMode(Context context, int mode) {
    // Keeps the current size bits and ORs in the new type: from the initial -1 with mode 16, this
    // gives 15 | 16 = 0x1F.
    int i = getSizeBits();
    layoutMode = i | mode;
    if (current != null) {
      // The old instance is told about the change first, so a pad instance drops its context
      // before it is replaced.
      current.onModeChange(0);
    }
    if (getLayoutType() != 16) {
      current = new DefaultLayoutDimens();
    } else {
      current = new PadLayoutDimens();
    }
    current.bindContext(context);
  }

  public static int getLayoutType() {
    return layoutMode & 0xF0;
  }

  public static int getSizeBits() {
    return layoutMode & 0xF;
  }

  public static DefaultLayoutDimens getCurrent() {
    return current;
  }

  public static void notifyMode(int mode) {
    current.onModeChange(mode);
  }

  public static void loadLayoutMode(Context context) {
    // Any other option index keeps the current type; before the first load that is 0xF0, which
    // selects the default dimensions.
    int mode = getLayoutType();
    // option 0 selects the default layout, option 1 the pad layout (type 16)
    switch (ResourceUtils.getThemeIndex(context, "KeyboardLayoutMode", R.array.OptionsKeyboardLayout_value, PreferenceHelper.isDisabledFlag() ? R.string.KEY_DEFAULT_PadKeyboardMode : R.string.KEY_DEFAULT_KeyboardMode)) {
    case 0: 
      mode = 0;
      break;
    case 1: 
      mode = 16;
      break;
    default:
      break;
    }
    applyMode(context, mode);
  }
}
