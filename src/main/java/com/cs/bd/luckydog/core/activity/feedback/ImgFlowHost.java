/*
 * Lets other pieces reach the image strip through the activity's lookup of pieces.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import com.cs.bd.luckydog.core.activity.base.Fun;

public interface ImgFlowHost extends Fun {
    ImgFlowLayout getImgFlowLayout();
}
