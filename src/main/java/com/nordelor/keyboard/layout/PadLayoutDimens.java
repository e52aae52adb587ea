/*
 * Pad-layout dimensions. Key height, candidate sizes, arrow width and candidate gap are computed
 * as fractions of the screen size and cached until the larger screen side changes; other sizes
 * come from pad_ resources. Each cached getter calls updatePadMetrics first, which binds the given
 * context and recomputes if needed, and returns the cached value when that succeeds. onModeChange
 * drops the bound context.
 */
package com.nordelor.keyboard.layout;

import android.content.Context;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

public class PadLayoutDimens extends DefaultLayoutDimens {
  /**
   * -1 marks each cached metric as not yet computed.
   */
  private int arrowWidth = -1;
  private int candidateFontSize = -1;
  private int candidateHeight = -1;
  private float candidateTextSizeScaled = -1.0F;
  private int candidateXGap = -1;
  Context context;
  /**
   * The larger screen side used for the cached metrics; -1 forces the first computation.
   */
  int cachedScale = -1;
  int keyHeight = -1;
  private int minCandidateFontSize = -1;

  @Override
  public String getPrefKey(String key) {
    // Keeps pad preferences apart from the default ones, for example "theme" becomes "pad_theme".
    return "pad_" + key;
  }

  @Override
  public float getSizeBits() {
    return 0.8F;
  }

  @Override
  public boolean getLayoutType() {
    return true;
  }

  @Override
  public boolean isTabletLayout() {
    return true;
  }

  @Override
  public int getKeyHeight(Context context) {
    // Every getter below that calls updatePadMetrics reaches its super version only when the
    // context passed is null.
    if (updatePadMetrics(context)) {
      return this.keyHeight;
    }
    return super.getKeyHeight(context);
  }

  @Override
  public int getScrollButtonWidth(Context context) {
    if (updatePadMetrics(context)) {
      return this.arrowWidth;
    }
    return super.getScrollButtonWidth(context);
  }

  @Override
  public int getCandidateHeight(Context context) {
    if (updatePadMetrics(context)) {
      return this.candidateHeight;
    }
    return super.getCandidateHeight(context);
  }

  @Override
  public int getCandidateTextBaseSize(Context context) {
    if (updatePadMetrics(context)) {
      return this.candidateFontSize;
    }
    return super.getCandidateTextBaseSize(context);
  }

  @Override
  public int getCandidateNormalTextSize(Context context) {
    if (updatePadMetrics(context)) {
      // The normal text size reuses the base candidate font size.
      return this.candidateFontSize;
    }
    return super.getCandidateNormalTextSize(context);
  }

  @Override
  public int getCandidateMinTextSize(Context context) {
    if (updatePadMetrics(context)) {
      return this.minCandidateFontSize;
    }
    return super.getCandidateMinTextSize(context);
  }

  @Override
  public int getCandidatePadding(Context context) {
    if (updatePadMetrics(context)) {
      return this.candidateXGap;
    }
    return super.getCandidatePadding(context);
  }

  @Override
  public float getComposingTextSize(Context context) {
    if (updatePadMetrics(context)) {
      return this.candidateTextSizeScaled;
    }
    return super.getComposingTextSize(context);
  }

  @Override
  public int getTopMenuTextSize(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.pad_topmen_btn_text_size);
  }

  // Recomputes the pad metrics from the screen size whenever it changes.
  boolean updatePadMetrics(Context context) {
    // Rebinds the given context on every call; only a null context returns false.
    if (bindContext(context) == null) {
      return false;
    }
    // Heights and font sizes scale with the larger screen side, widths and gaps with the smaller
    // one: 1280 × 0.06 = 76.8, truncated to a 76 px key height.
    int i = ResourceUtils.getMaxScreenSize(context);
    // Recomputes only when the larger side changes, so a change in the smaller side alone keeps
    // the old arrow width and gap.
    if (i != this.cachedScale) {
      int j = ResourceUtils.getMinScreenSize(context);
      this.cachedScale = i;
      this.keyHeight = ((int)(ResourceUtils.resolveFraction(this.context, this.context, "pad_key_height_p") * i));
      this.candidateHeight = ((int)(ResourceUtils.resolveFraction(this.context, this.context, "pad_candidate_height_p") * i));
      this.candidateFontSize = ((int)(i * ResourceUtils.resolveFraction(this.context, this.context, "pad_candidate_font_size_p")));
      // This fraction alone is resolved against the application context instead of the bound one.
      this.minCandidateFontSize = ((int)(i * ResourceUtils.resolveFraction(this.context, CoolKeyboardApplication.getAppContext(), "pad_min_candidate_newstyle_font_size_p")));
      this.arrowWidth = ((int)(j * ResourceUtils.resolveFraction(this.context, this.context, "pad_candiate_arrow_width_p")));
      this.candidateXGap = ((int)(j * ResourceUtils.resolveFraction(this.context, this.context, "pad_candidate_x_gap_p")));
      // The same font fraction times 0.9 is divided by scaledDensity to turn pixels into scaled
      // units without truncation: 1280 × 0.03 × 0.9 / 2.0 = 17.28.
      this.candidateTextSizeScaled = (i * ResourceUtils.resolveFraction(this.context, this.context, "pad_candidate_font_size_p") * 0.9F / context.getResources().getDisplayMetrics().scaledDensity);
    }
    return true;
  }

  @Override
  public Context bindContext(Context context) {
    this.context = context;
    return this.context;
  }

  @Override
  void onModeChange(int mode) {
    // Clears only the context; the cached metrics stay until the larger screen side changes.
    this.context = null;
  }

  @Override
  public int getFaceRowHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.pad_face_listview_row_hight_p);
  }

  @Override
  public int getFaceRowSize(Context context) {
    // A smaller factor than the default layout's 0.5: a 100 px row gives 40.5, truncated to 40.
    return (int)(0.4F * getFaceRowHeight(context) + 0.5F);
  }

  @Override
  public float getEmojiScale(Context context) {
    return context.getResources().getFraction(R.fraction.pad_facekeyboard_emoji_scale_p, 1, 1);
  }

  @Override
  public float getLeftMenuWidthRatio(Context context) {
    return context.getResources().getFraction(R.fraction.pad_itu_left_key_width, 1, 1) + context.getResources().getFraction(R.fraction.pad_itu_left_key_width_delta, 1, 1);
  }

  @Override
  public float getLeftMenuTextSize(Context context) {
    return context.getResources().getDimension(R.dimen.pad_leftmenu_key_min_text_size);
  }

  @Override
  public float getLeftMenuLongTextSize(Context context) {
    return context.getResources().getDimension(R.dimen.pad_leftmenu_key_max_text_size);
  }
}
