/*
 * Local theme detail page. Once inflated, it finds its scroll view and the apply, loading, empty,
 * guess-like and ad container children, and precomputes the width of one item in a three-column
 * row. The scroll view's touch listener returns false for every action, so touches still reach the
 * ScrollView's own handling.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

/**
 * 本地皮肤的详情页面<br/>
 */
public class ThemeLocalDetailView extends FrameLayout {

    private View loadingView;
    private LinearLayout applyView;
    private TextView guessLikeText;
    private TextView applyTextView;
    private FrameLayout admobLayout;

    private ScrollView scrollView;
    private View emptyView;
    private int itemWidth;

    public ThemeLocalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (ScrollView) findViewById(R.id.local_detail_scrollview);
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        return false;
                }
            }
        });
        applyTextView = (TextView) scrollView.findViewById(R.id.apply_text_view);
        loadingView = scrollView.findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty_view);
        
        // itemWidth is computed once here, from the screen width known at inflation time.
        itemWidth = computeItemWidth();
        
        guessLikeText = (TextView) scrollView.findViewById(R.id.guess_u_like_text);
        applyView = (LinearLayout) scrollView.findViewById(R.id.apply_view);
        admobLayout = (FrameLayout) findViewById(R.id.local_detail_admob_layout);

    }
    
    /**
     * Subtracts both side paddings and two gaps from ScreenUtil.screenWidth and splits the rest
     * into three. For example, a 1080 px screen with 30 px padding and 15 px spacing gives (1080 -
     * 60 - 30) / 3 = 330 px. Integer division drops any remainder.
     */
    private int computeItemWidth(){
        int leftPadding = getContext().getResources().getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left);
        int pendingSpace = getContext().getResources().getDimensionPixelSize(R.dimen.play_list_view_horizontal_spacing);
        
        // 减去两边的padding和中间的分隔距离
        return (ScreenUtil.screenWidth - leftPadding * 2 - pendingSpace * 2) / 3;
        
    }

}
