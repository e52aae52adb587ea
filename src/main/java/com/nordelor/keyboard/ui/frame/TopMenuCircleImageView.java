/*
 * Network image view that, once circular mode is on, registers itself as its own load listener. It
 * crops each loaded bitmap into a circle sized from topmenu_icon_theme_default_size. The cropped
 * result is kept through a SoftReference and reused while it is alive and urlChanged is false. The
 * diameter, paint and mode are set up lazily on the first crop.
 */
package com.nordelor.keyboard.ui.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

import java.lang.ref.SoftReference;

/**
 * 圆形网络加默认图标View
 */

public class TopMenuCircleImageView extends KPNetworkImageView implements
        KPNetworkImageView.ImageLoadListener {
    private boolean circular;
    /**
     * Replaced by -2 dp on the first crop, which shifts the source image up and to the left.
     */
    private int padding = -1;
    private int diameter;
    private int radius;
    private Paint paint;
    private Xfermode xfermode;
    private SoftReference<Bitmap> cachedBitmap;
    /**
     * Set when a different non-empty URL arrives; when true, onBitmapLoaded crops afresh instead
     * of reusing the cached circle.
     */
    private boolean urlChanged;
    private String imageUrl;
    private boolean initialized;

    public TopMenuCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopMenuCircleImageView(Context context) {
        this(context, null);
    }

    private void initPaint() {
        // The diameter is fixed on the first initialisation and the radius is half of it. Example:
        // a 72 px dimension gives a 72x72 output with radius 36.
        this.diameter = diameter == 0 ? getResources().getDimensionPixelSize(R.dimen.topmenu_icon_theme_default_size) : diameter;
        this.radius = diameter / 2;
        this.paint = paint == null ? new Paint(Paint.ANTI_ALIAS_FLAG) : paint;
        this.xfermode = xfermode == null ? new PorterDuffXfermode(PorterDuff.Mode.SRC_IN) : xfermode;
        this.padding = ScreenUtil.dpToPx(-2);
        this.initialized = true;
    }

    private Bitmap makeCircle(Bitmap bitmap) {
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }else {
            if(!initialized) {
                initPaint();
            }
            // The source is not scaled, so only its diameter-sized top-left area, offset by
            // padding, ends up inside the circle.
            Bitmap output = Bitmap.createBitmap(diameter,
                    diameter, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawCircle(radius, radius, radius, paint);
            // SRC_IN keeps source pixels only where the opaque circle was drawn, which cuts the
            // bitmap to the circle.
            paint.setXfermode(xfermode);

            //canvas drawBitmap 圆角trick
            canvas.drawBitmap(bitmap, padding, padding, paint);
            paint.setXfermode(null);
            return output;
        }
    }

    /**
     * 将加载到的图片裁剪成圆形
     */
    @Override
    public boolean onBitmapLoaded(Bitmap bitmap) {
        if(circular) {
            Bitmap circleBitmap = null;
            //清除背景图片
            this.setBackgroundDrawable(null);
            Bitmap res = cachedBitmap == null ? null : cachedBitmap.get();
            // When the cache is reused, the bitmap just loaded is ignored.
            if(urlChanged || res == null || res.isRecycled()) {
                circleBitmap = makeCircle(bitmap);
                cachedBitmap = new SoftReference<>(circleBitmap);
            }else {
                circleBitmap = res;
            }
            setImageBitmap(circleBitmap);
            // Returns true only in circular mode, after setting the cropped image itself;
            // otherwise returns false and leaves the bitmap alone.
            return circular;
        }
        return false;
    }

    public void setCircular(boolean circular) {
        // Turning it off does not unregister the listener, but onBitmapLoaded then returns false
        // without cropping.
        if(circular){
            setImageLoadListener(this);
        }
        this.circular = circular;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        super.setImageUrl(imageUrl);
        // Empty URLs, such as the one TopMenuButton.setIcon passes, and repeats of the stored URL
        // leave imageUrl and urlChanged unchanged.
        if(!TextUtils.isEmpty(imageUrl)
                && (TextUtils.isEmpty(this.imageUrl) || !this.imageUrl.equals(imageUrl))) {
            urlChanged = true;
            this.imageUrl = imageUrl;
        }
    }
}
