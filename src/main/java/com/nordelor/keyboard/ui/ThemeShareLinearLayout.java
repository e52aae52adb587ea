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

    public ThemeShareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setStickerShareType() {
        shareType = 1;
    }
}
