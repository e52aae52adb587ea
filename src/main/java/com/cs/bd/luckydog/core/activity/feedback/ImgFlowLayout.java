/*
 * A row of picked image tiles followed by an add button that shows the count out of 4. Each tile
 * is sized to a quarter of the measured inner width, and tiles are inserted just before the add
 * button. The button hides once there are five children (four tiles plus itself) and shows again
 * after a removal. Drawing each image is left to the loader callback set from outside, and the
 * files list stays in step with the tiles.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.luckydog.core.res.Ids;
import com.cs.bd.luckydog.core.res.Layouts;

import flow.frame.util.callback.BiCallback;
import flow.frame.util.callback.Callbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgFlowLayout extends LinearLayout {

    private final List<File> files = new ArrayList<>();
    /**
     * Set on every measure pass and zero before the first one.
     */
    private int itemSize;
    private TextView countText;
    private LayoutInflater inflater;
    private View addButton;

    public ImgFlowLayout(Context context) {
        this(context, null);
    }

    public ImgFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButton = inflater.inflate(Layouts.item_feedback_add, this, false);
        countText = (TextView) addButton.findViewById(Ids.tv_img_count);
        // Posted, so the button is added after inflation finishes; its size comes from itemSize at
        // the moment the post runs.
        post(new Runnable() {
            @Override
            public void run() {
                countText.setText(files.size() + "/4");
                addView(addButton, getItemLayoutParams());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft()
                - getPaddingRight();
        // For example, a 400 px width with 20 px padding on each side gives 360 / 4 = 90 px tiles.
        itemSize = width / 4;
    }

    private ViewGroup.LayoutParams getItemLayoutParams() {
        return new ViewGroup.LayoutParams(itemSize, itemSize);
    }

    public void addFile(final File file) {
        if (file == null) {
            return;
        }
        final View itemView = inflater.inflate(Layouts.item_feedback_img, this, false);
        bindItem(itemView, file);
        // With the add button as the last child, count - 1 puts the tile just before it; two tiles
        // plus the button give index 2.
        int index = (getChildCount() == 0 ? 1 : getChildCount() - 1);
        files.add(file);
        addView(itemView, index, getItemLayoutParams());

        countText.setText(files.size() + "/4");
    }

    private void bindItem(final View itemView, final File file) {
        ImageView imgView = (ImageView) itemView.findViewById(Ids.iv_img);
        //展示图片
        Callbacks.call(imageLoader, imgView, file);
        itemView.findViewById(Ids.iv_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the tile triggers onViewRemoved, which can bring the add button back.
                removeView(itemView);
                // The file is removed by equality with the same File that was added for this tile.
                files.remove(file);

                countText.setText(files.size() + "/4");
            }
        });
    }

    @NonNull
    public List<File> getFiles() {
        // Returns a copy, so callers cannot change the strip's own list.
        return new ArrayList<>(files);
    }

    public boolean hasFiles() {
        return files.size() > 0;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Adding the fourth tile brings the children to five (four tiles plus the button), so the
        // button is hidden; being GONE, it still counts as a child.
        if (getChildCount() >= 5 && addButton.getVisibility() == View.VISIBLE) {
            addButton.setVisibility(GONE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Removing a tile from five children leaves four, so the button becomes visible again.
        if (getChildCount() <= 5 && addButton.getVisibility() == View.GONE) {
            addButton.setVisibility(VISIBLE);
        }
    }

    private BiCallback<ImageView, File> imageLoader;

    public void setImageLoader(BiCallback<ImageView, File> imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setAddClickListener(OnClickListener l) {
        // addButton is created in onFinishInflate, so this call must come after inflation.
        addButton.setOnClickListener(l);
    }
}
