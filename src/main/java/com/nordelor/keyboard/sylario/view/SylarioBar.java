/*
 * Shows a horizontal strip of images, each with a keyword drawn on it, built from
 * sylario_bar_layout and a SylarioBarAdapter. setKeyword stores the keyword in the adapter, then
 * fetches a fresh random pick of up to 20 images from SylarioRepository and rebinds the whole
 * list, so every call reshuffles the strip even for the same keyword. Item clicks go to the
 * listener passed to setOnItemClickListener, which receives the position, image and keyword.
 */
package com.nordelor.keyboard.sylario.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.sylario.source.SylarioImage;
import com.nordelor.keyboard.sylario.source.SylarioRepository;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * 表情预览条
 */

public class SylarioBar extends FrameLayout {

    SylarioBarAdapter adapter;
    RecyclerView recyclerView;

    public SylarioBar(@NonNull Context context) {
        this(context, null);
    }

    public SylarioBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SylarioBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#FFF5F6FA"));
        LayoutInflater.from(getContext())
                .inflate(R.layout.sylario_bar_layout, this, true);
        // The inflated layout must hold a RecyclerView with id recycle_view, or this cast fails.
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        adapter = new SylarioBarAdapter(getContext());
        // Horizontal and not reversed, so adapter position 0 sits at the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                // Offsets are set only for linear layout managers; any other manager leaves them
                // untouched.
                if (layoutManager instanceof LinearLayoutManager) {
                    int childAdapterPosition = layoutManager.getPosition(view);
                    int itemCount = parent.getAdapter().getItemCount();
                    outRect.top = ScreenUtil.dpToPx(3.0F);
                    outRect.bottom = ScreenUtil.dpToPx(3.0F);
                    if (childAdapterPosition == 0) {
                        outRect.left = ScreenUtil.dpToPx(8.0F);
                        outRect.right = ScreenUtil.dpToPx(4.0F);
                    } else if (childAdapterPosition == itemCount - 1) {
                        outRect.left = ScreenUtil.dpToPx(4.0F);
                        outRect.right = ScreenUtil.dpToPx(8.0F);
                    } else {
                        outRect.left = ScreenUtil.dpToPx(4.0F);
                        outRect.right = ScreenUtil.dpToPx(4.0F);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    public void setOnItemClickListener(SylarioBarAdapter.ItemClickListener onItemClickListener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }


    /**
     * The keyword is stored before the items so the full rebind from notifyDataSetChanged draws
     * the new keyword on every item.
     */
    public void setKeyword(String keyword) {
        adapter.setKeyword(keyword);
        java.util.List<SylarioImage> images = SylarioRepository.getInstance().getRandomImages20();
        adapter.setItems(images);
        adapter.notifyDataSetChanged();
    }

    /**
     * Falls back to an empty string only when no adapter exists.
     */
    public String getKeyword() {
        if (adapter != null) {
            return adapter.getKeyword();
        }
        return "";
    }
}
