/*
 * Sets its own measured size from whichever panel is showing: the left menu alone, the symbol list
 * beside the left menu, or the handwriting panel with one of two blank fillers. super.onMeasure
 * runs first, so the children's measured sizes are available. When none of the branches matches,
 * or a required child measured zero width, the size chosen by LinearLayout stands. In landscape
 * some widths come from ThemeScale.leftMenuWidth rather than from a child's measurement.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class SymbolAndHandWriteView extends LinearLayout {
    View handWriteView;
    View symbolsList;
    View blankView;
    View handWriteTmpBlank;
    View leftMenu;
    View specialLayout;

    public SymbolAndHandWriteView(Context context) {
        super(context);
    }

    public SymbolAndHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolAndHandWriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up by id; any id missing from the layout leaves its field null.
        handWriteView = findViewById(R.id.handwrite);
        symbolsList = findViewById(R.id.itu_symbols_list);
        blankView = findViewById(R.id.itu_blank);
        handWriteTmpBlank = findViewById(R.id.itu_handwrite_tmp_blank);
        leftMenu = findViewById(R.id.itu_leftmenu);
        specialLayout = findViewById(R.id.itu_special_layout);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This branch needs both views present and neither visible; if either is null, measuring
        // falls through to the else branch.
        if(symbolsList != null && symbolsList.getVisibility() != VISIBLE && handWriteView != null && handWriteView.getVisibility() != VISIBLE) {
            if(leftMenu != null && leftMenu.getVisibility() == View.VISIBLE && leftMenu.getMeasuredWidth() != 0) {
                // In landscape the width is ThemeScale.leftMenuWidth, recomputed by initSizes, and
                // the height is the full height spec; in portrait the left menu's own measured
                // size is used.
                if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ThemeScale.initSizes(getContext());
                    setMeasuredDimension(ThemeScale.leftMenuWidth,
                            MeasureSpec.getSize(heightMeasureSpec));
                }else {
                    setMeasuredDimension(leftMenu.getMeasuredWidth(),
                            leftMenu.getMeasuredHeight());

                }
            }
        }else {
            //如果展示的符号列表
            if(symbolsList != null && symbolsList.getVisibility() == VISIBLE && symbolsList.getMeasuredWidth() != 0) {
                // Example: a symbol list 800 px wide beside a 200 px left menu gives a width of
                // 1000, with the list's height.
                setMeasuredDimension(symbolsList.getMeasuredWidth() + leftMenu.getMeasuredWidth(),
                        symbolsList.getMeasuredHeight());

            }
            //展示手写
            else if(handWriteView != null && handWriteView.getVisibility() == VISIBLE && handWriteView.getMeasuredWidth() != 0){
                //其他布局的时候,显示手写和临时补白
                if(handWriteTmpBlank != null && handWriteTmpBlank.getVisibility() != View.GONE) {
                    // When the temporary blank is not GONE, only the handwriting view's own size
                    // is used, without the left menu.
                    setMeasuredDimension(handWriteView.getMeasuredWidth(),
                            handWriteView.getMeasuredHeight());

                }
                //显示手写和补白
                else if(blankView != null && blankView.getVisibility() != View.GONE){
                    if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ThemeScale.initSizes(getContext());
                        int keyboardWidth = ThemeScale.leftMenuWidth;
                        // The space to the right of the left menu is split into fifths and one
                        // fifth is dropped. Example: a width spec of 1900 and a leftMenuWidth of
                        // 400 give otherWidth (1900-400)/5 = 300 and a measured width of 1600.
                        int otherWidth = (MeasureSpec.getSize(widthMeasureSpec) - keyboardWidth) / 5;
                        setMeasuredDimension(
                                MeasureSpec.getSize(widthMeasureSpec)-otherWidth,
                                MeasureSpec.getSize(heightMeasureSpec));
                    }else {
                        // In portrait the handwriting view and the left menu are measured side by
                        // side, so their widths add.
                        setMeasuredDimension(handWriteView.getMeasuredWidth()+leftMenu.getMeasuredWidth(),
                                handWriteView.getMeasuredHeight());
                    }
                }
            }
        }
    }
}
