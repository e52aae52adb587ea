package com.nordelor.keyboard.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.keyboard.store.util.StoreInitializer;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of share icons, one per app; a tap shares the app's store text with the app the icon
 * stands for (the chooser for an icon with no package).
 */
public abstract class ShareLinearLayout extends LinearLayout {

    /** Start and rise of the row's slide-in, as parts of the screen height, by share type. */
    public static final float[][] translationRatios = {{0.0f, 0.05f}, {0.0f, 0.08f}};
    /** Durations (ms) of the rise and the settle of the slide-in, by share type. */
    public static final int[][] animationParams = {{400, 200}, {300, 150}};

    protected Context context;
    protected List<ImageView> iconViews = new ArrayList<>();
    protected List<StoreInitializer.StickerStoreItem> shareItems;
    protected int shareType;

    public ShareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setStickerShareType();
    }

    protected abstract void setStickerShareType();

    public void onLayoutShown() {
        setVisibility(View.VISIBLE);
    }

    protected class IconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sticker_share_text));
            Object pkg = v.getTag();
            if (pkg instanceof String) {
                intent.setPackage((String) pkg);
            } else {
                intent = Intent.createChooser(intent, null);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** Told which item of a share row was picked. */
    public interface ShareListener {
        void onShareItemSelected(ShareItem item);
    }

    /** An item of a share row: an app or link to open (target), or "more", which leads to a store tab. */
    public static class ShareItem {
        public boolean isMore;
        public int tabIndex;
        public String target;
        public String statsName;
        public String statsPosition;
    }
}
