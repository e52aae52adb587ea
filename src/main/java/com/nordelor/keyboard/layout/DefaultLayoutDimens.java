/*
 * Supplies the default layout's sizes: each getter reads a dimension, fraction or fixed number for
 * the given context, and a few return constants or their argument. PadLayoutDimens overrides most
 * of these for the pad layout. LayoutModeManager keeps whichever instance is active and calls
 * onModeChange and bindContext on it; both do nothing here.
 */
package com.nordelor.keyboard.layout;

import android.content.Context;

import com.nordelor.keyboard.base.DensityUtils;
import com.lezhuan.luckykeyboard.R;

public class DefaultLayoutDimens {
  public int getKeyHeight(Context context) {
    // Unlike most getters here, the key height goes through DensityUtils.scaleSize after
    // getDimensionPixelSize rounds the resource to whole pixels.
    return DensityUtils.scaleSize(context.getResources().getDimensionPixelSize(R.dimen.key_height));
  }

  public int getScrollButtonWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candiate_arrow_width);
  }

  public int getCandidateHeight(Context context) {
    // getDimension returns a float that the cast truncates before scaling, so 40.7 px becomes 40
    // rather than 41.
    return DensityUtils.scaleSize((int)context.getResources().getDimension(R.dimen.candidate_strip_height));
  }

  public int getCandidateTextBaseSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_font_size);
  }

  public int getCandidateNormalTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_newtype_normal_textsize);
  }

  public int getCandidateMinTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_newtype_min_textsize);
  }

  public int getCandidatePadding(Context context) {
    // Truncates instead of rounding, so the three padding getters can come out one pixel below
    // what getDimensionPixelSize would return.
    return (int)context.getResources().getDimension(R.dimen.candidate_gap_interval);
  }

  public int getSymbolCandidatePadding(Context context) {
    return (int)context.getResources().getDimension(R.dimen.candidate_non_character_single_interval);
  }

  public int getWordCandidatePadding(Context context) {
    return (int)context.getResources().getDimension(R.dimen.candidate_non_character_double_interval);
  }

  public int getTopMenuTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.topmen_btn_text_size);
  }

  public int getFaceRowHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.face_listview_row_hight);
  }

  public int getFaceRowSize(Context context) {
    // Half the row height, rounded to nearest: a 75 px row gives 37.5 + 0.5 = 38.
    return (int)(0.5F * getFaceRowHeight(context) + 0.5F);
  }

  public float getEmojiScale(Context context) {
    // With base and pbase both 1, getFraction returns the raw fraction whether the resource is
    // written as % or %p.
    return context.getResources().getFraction(R.fraction.facekeyboard_emoji_scale, 1, 1);
  }

  public float getLeftMenuWidthRatio(Context context) {
    // Sum of the base width fraction and its delta, for example 0.20 + 0.05 = 0.25 of the width.
    return context.getResources().getFraction(R.fraction.itu_left_key_width, 1, 1) + context.getResources().getFraction(R.fraction.itu_left_key_width_delta, 1, 1);
  }

  public float getLeftMenuTextSize(Context context) {
    return context.getResources().getDimension(R.dimen.leftmenu_key_min_text_size);
  }

  public float getLeftMenuLongTextSize(Context context) {
    return context.getResources().getDimension(R.dimen.leftmenu_key_max_text_size);
  }

  public String getPrefKey(String key) {
    // Keys are used unchanged here; the pad subclass prefixes them with "pad_".
    return key;
  }

  /**
   * Nothing to reset here; the pad subclass drops its bound context.
   */
  void onModeChange(int mode) {
  }

  public boolean getLayoutType() {
    return true;
  }

  /** True for the pad layout mode's dimensions (PadLayoutDimens). */
  public boolean isTabletLayout() {
    return false;
  }

  public float getSizeBits() {
    // Fixed factor for this layout; the pad subclass returns 0.8.
    return 0.9F;
  }

  public int getStringRes(int value) {
    return value;
  }

  public float getComposingTextSize(Context context) {
    // Fixed size that does not depend on the context; the pad subclass derives it from the screen
    // size.
    return 18.0F;
  }

  public Context bindContext(Context context) {
    // Returns its argument without storing it; the pad subclass stores it and treats a null result
    // as having no context.
    return context;
  }

  /** The key height of the resources, before the density and theme scaling. */
  public int getBaseHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.key_height);
  }

  /** The gap between two keys of a row. */
  public int getGapX(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.key_gap_x);
  }

  /** The gap between two rows of keys. */
  public int getGapY(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.key_gap_y);
  }

  /** The keyboard spans the screen's width. */
  public int getKeyboardWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /** The room the candidate bar keeps for its update icon. */
  public int getUpdateIconWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_update_icon_width);
  }
}
