package com.nordelor.keyboard.layout;

import android.content.Context;

import com.nordelor.keyboard.base.DensityUtils;
import com.lezhuan.luckykeyboard.R;

/**
 * Base dimensions read from resources. PadLayoutDimens overrides most of them.
 */
public class DefaultLayoutDimens {
  public int getKeyHeight(Context context) {
    // The pixel size is further adjusted by DensityUtils.scaleSize, as is the strip height.
    return DensityUtils.scaleSize(context.getResources().getDimensionPixelSize(R.dimen.key_height));
  }

  public int getArrowWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candiate_arrow_width);
  }

  public int getCandidateStripHeight(Context context) {
    return DensityUtils.scaleSize((int)context.getResources().getDimension(R.dimen.candidate_strip_height));
  }

  public int getCandidateFontSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_font_size);
  }

  public int getCandidateNormalTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_newtype_normal_textsize);
  }

  public int getCandidateMinTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.candidate_newtype_min_textsize);
  }

  public int getCandidateGap(Context context) {
    return (int)context.getResources().getDimension(R.dimen.candidate_gap_interval);
  }

  public int getSingleCharInterval(Context context) {
    return (int)context.getResources().getDimension(R.dimen.candidate_non_character_single_interval);
  }

  public int getDoubleCharInterval(Context context) {
    return (int)context.getResources().getDimension(R.dimen.candidate_non_character_double_interval);
  }

  public int getTopMenuTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.topmen_btn_text_size);
  }

  public int getFaceRowHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.face_listview_row_hight);
  }

  public int getFaceRowSize(Context context) {
    // Rounds half the row height. For example, 0.5 * 90 + 0.5 = 45.5, which truncates to 45.
    return (int)(0.5F * getFaceRowHeight(context) + 0.5F);
  }

  public float getEmojiScale(Context context) {
    return context.getResources().getFraction(R.fraction.facekeyboard_emoji_scale, 1, 1);
  }

  public float getItuLeftKeyWidth(Context context) {
    // Sum of two fractions with base 1, so the result is a ratio, not pixels.
    return context.getResources().getFraction(R.fraction.itu_left_key_width, 1, 1) + context.getResources().getFraction(R.fraction.itu_left_key_width_delta, 1, 1);
  }

  public float getLeftMenuMinTextSize(Context context) {
    return context.getResources().getDimension(R.dimen.leftmenu_key_min_text_size);
  }

  public float getLeftMenuMaxTextSize(Context context) {
    return context.getResources().getDimension(R.dimen.leftmenu_key_max_text_size);
  }

  public String resolveKeyName(String key) {
    return key;
  }

  void onModeChange(int mode) {
  }

  public boolean isPadLayout() {
    return true;
  }

  public float getScaleFactor() {
    return 0.9F;
  }

  public int scaleValue(int value) {
    return value;
  }

  public float getDefaultTextSize(Context context) {
    // Fixed at 18 whatever the context.
    return 18.0F;
  }

  /**
   * Stores nothing and returns the argument unchanged.
   */
  public Context bindContext(Context context) {
    return context;
  }
}
