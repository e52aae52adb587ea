// Stands in for the maker's com.common.app UI library: its styleable holder, here pointing at the app's R.
package com.common.app.base.ui.res.values;

import com.lezhuan.luckykeyboard.R;

public final class Styleable {

    public static final int[] ScratchView = R.styleable.ScratchView;
    public static final int ScratchView_maskColor = R.styleable.ScratchView_maskColor;
    public static final int ScratchView_overlayImage = R.styleable.ScratchView_overlayImage;
    public static final int ScratchView_eraseSize = R.styleable.ScratchView_eraseSize;
    public static final int ScratchView_maxPercent = R.styleable.ScratchView_maxPercent;
    public static final int ScratchView_tileModeX = R.styleable.ScratchView_tileModeX;
    public static final int ScratchView_tileModeY = R.styleable.ScratchView_tileModeY;

    public static final int[] ScaleLayout = R.styleable.ScaleLayout;
    public static final int ScaleLayout_widthRatio = R.styleable.ScaleLayout_widthRatio;
    public static final int ScaleLayout_heightRatio = R.styleable.ScaleLayout_heightRatio;
    public static final int ScaleLayout_ratioMode = R.styleable.ScaleLayout_ratioMode;
    public static final int ScaleLayout_autoScale = R.styleable.ScaleLayout_autoScale;
    public static final int ScaleLayout_scaleWidthPercent = R.styleable.ScaleLayout_scaleWidthPercent;
    public static final int ScaleLayout_scaleHeightPercent = R.styleable.ScaleLayout_scaleHeightPercent;
    public static final int ScaleLayout_sizeOffset = R.styleable.ScaleLayout_sizeOffset;

    public static final int[] RoundedScaleLayout = R.styleable.RoundedScaleLayout;
    public static final int RoundedScaleLayout_isCircle = R.styleable.RoundedScaleLayout_isCircle;
    public static final int RoundedScaleLayout_strokeColor = R.styleable.RoundedScaleLayout_strokeColor;
    public static final int RoundedScaleLayout_strokeWidth = R.styleable.RoundedScaleLayout_strokeWidth;
    public static final int RoundedScaleLayout_cornerRadius = R.styleable.RoundedScaleLayout_cornerRadius;
    public static final int RoundedScaleLayout_topLeftRadius = R.styleable.RoundedScaleLayout_topLeftRadius;
    public static final int RoundedScaleLayout_topRightRadius = R.styleable.RoundedScaleLayout_topRightRadius;
    public static final int RoundedScaleLayout_bottomLeftRadius = R.styleable.RoundedScaleLayout_bottomLeftRadius;
    public static final int RoundedScaleLayout_bottomRightRadius = R.styleable.RoundedScaleLayout_bottomRightRadius;

    private Styleable() {
    }
}
