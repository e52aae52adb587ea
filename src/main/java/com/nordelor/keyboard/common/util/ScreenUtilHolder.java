package com.nordelor.keyboard.common.util;

import android.content.Context;

/** Screen size in pixels of a context, as the ad requests take it. */
public class ScreenUtilHolder {

    public static int width(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int height(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }
}
