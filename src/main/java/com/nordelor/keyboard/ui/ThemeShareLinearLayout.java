package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.nordelor.keyboard.common.util.ScreenUtil;

/**
 * The row of share icons under an applied theme. Icons are at most iconMaxSize wide (119 px on a
 * 1080 px wide screen), the size ThemeShareCircleView draws its circle for.
 */
public class ThemeShareLinearLayout extends ShareLinearLayout {
    public static final int iconMaxSize = (int) (ScreenUtil.screenWidth * 0.1111f);
    /** The circle behind the preview's share icon: as wide as the largest icon (119 px at 1080 px). */
    public static final int circleSize = iconMaxSize;
    /** The space beside an icon, as in the sticker share row (38 px at 1080 px). */
    public static final int circleSpacing = (int) (ScreenUtil.screenWidth * 0.03611f);

    public ThemeShareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setStickerShareType() {
        shareType = 1;
    }
}
