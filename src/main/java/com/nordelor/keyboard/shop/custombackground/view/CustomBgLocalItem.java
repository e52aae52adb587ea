/*
 * Simple tile that shows one drawable resource in its single child image, which it finds by id
 * once inflation finishes.
 */
package com.nordelor.keyboard.shop.custombackground.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lezhuan.luckykeyboard.R;

public class CustomBgLocalItem extends RelativeLayout {
    ImageView image;

    public CustomBgLocalItem(Context context) {
        super(context);
    }

    public CustomBgLocalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBgLocalItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomBgLocalItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.img);
    }

    /**
     * Takes a drawable resource id; it needs onFinishInflate to have run, since image is only
     * assigned there.
     */
    public void setImage(int img) {
        image.setImageResource(img);
    }

}
