/*
 * Shows a row of share icons for a sticker pack, built on ShareLinearLayout's inherited shareItems
 * and iconViews. loadShareItems adds one icon per share item of style 2, each tagged with its
 * package name, and then a trailing "more" icon with no tag. Icon size and margins follow the
 * screen width and the share layout height. The row slides up from its own height when shown, and
 * it marks its share type as 2.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.lezhuan.luckykeyboard.R;

public class StickerShareLinearLayout extends ShareLinearLayout {
    /**
     * These sizes are computed once when the class is first initialised, so ScreenUtil.screenWidth
     * must already hold the real width by then.
     */
    private static final int iconMaxSize = (int) (ScreenUtil.screenWidth * 0.1111f);
    private static final int iconMargin = (int) (ScreenUtil.screenWidth * 0.03611f);

    private String shareName;
    private String sharePackage;
    private ImageView sharePicture;

    public StickerShareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /** The sticker pack the row shares: its name, package and picture. */
    public void setShareInfo(String name, String packageName, ImageView picture) {
        shareName = name;
        sharePackage = packageName;
        sharePicture = picture;
    }

    public void loadShareItems() {
        int style = 2;
        shareItems = StoreInitializer.getShareItems(style);
        for (int i = 0; i < shareItems.size(); i++) {
            StoreInitializer.StickerStoreItem item = shareItems.get(i);
            addShareIcon(item.iconResId, item.packageName);
        }
        // The trailing "more" icon gets a null package, so addShareIcon leaves its tag unset.
        addShareIcon(R.drawable.icon_share_s_more, null);
    }


    protected void addShareIcon(int iconResId, String pkg) {
        ImageView view = new ImageView(context);
        iconViews.add(view);
        view.setImageResource(iconResId);
        if (!TextUtils.isEmpty(pkg)) {
            // The package tag, when present, is what marks which app an icon stands for.
            view.setTag(pkg);
        }
        view.setOnClickListener(new IconClickListener());

        int measureHeight = context.getResources().getDimensionPixelSize(R.dimen.sticker_detail_share_layout_height);
        // When the layout height is below iconMaxSize, the icon is 5/7 of that height (140 px
        // gives 100 px); otherwise the icon is iconMaxSize.
        int iconSize = (int) ((measureHeight < iconMaxSize) ? (measureHeight * 0.71428573f) : iconMaxSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = iconMargin;
        params.rightMargin = iconMargin;
        addView(view, params);
    }

    @Override
    public void onLayoutShown() {
        super.onLayoutShown();
        // The slide runs after the base class has handled the layout being shown.
        AnimationHelper.slideUpIn(this);
    }

    @Override
    protected void setStickerShareType() {
        shareType = 2;
    }


}
