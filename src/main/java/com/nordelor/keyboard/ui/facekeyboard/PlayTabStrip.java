/*
 * A LinearLayout that holds one cell per tab and styles the selected tab. updateTabState turns the
 * previous cell back to its unselected icon and the new cell to its selected icon. Resource icons
 * are decoded through imageLoader and cached as soft references keyed by the item's cacheKey plus
 * the resource id. Decoded bitmaps are posted to a main-looper handler, and createImageUpdater
 * drops any that arrive after the selection has moved on. setCurrentTab and scrollPosition drive
 * the indicator bounds computed in onDraw.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * <pre>
 * 标签栏布局
 * </pre>
 */
public class PlayTabStrip extends LinearLayout {

    /**
     * The fraction, from 0 to 1, of the way from the selected tab toward the next one;
     * setCurrentTab resets it to 0.
     */
    private float scrollPosition;
    private int selectedIndex = 0;
    /**
     * Stays -1 until a valid select, so the first updateTabState has no previous tab to reset.
     */
    private int lastSelected = -1;
    private int screenWidth = 0;
    private final int underlineHeight;
    private final Paint paint;
    private Handler handler;
    private ImageLoader imageLoader;
    private ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache;
    private static final boolean logEnabled = !DebugLog.isReleaseBuild();

    /**
     * Instantiates a new play strip tabs.
     * 
     * @param context
     *            the context
     */
    public PlayTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new play strip tabs.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public PlayTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default. Turning this flag off is what makes onDraw run.
        setWillNotDraw(false);//重绘制图形
        final Resources res = context.getResources();

        underlineHeight = res.getDimensionPixelSize(R.dimen.face_tab_strip_selected_underline_height);

        paint = new Paint();
        paint.setColor(res.getColor(R.color.face_tab_strip_selected_indicator));

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        
        // Bound to the main looper, so decoded bitmaps are applied to views on the UI thread.
        handler=new Handler(Looper.getMainLooper());
        imageLoader=new ImageLoader();
        bitmapCache=new ConcurrentHashMap<String,SoftReference<Bitmap>>();
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cvsHeight = getHeight();
        int childCount = getChildCount();
        int left = 0, right = 0;
        if (childCount > 0 && selectedIndex < childCount) {
            final View selectedTitle = getChildAt(selectedIndex);
            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();

            // Interpolates toward the next tab. For example, with the selected tab at 0–162, the
            // next at 162–324 and scrollPosition 0.25, left becomes 40 and right becomes 202.
            if (scrollPosition > 0 && selectedIndex < childCount-1) {

                final View nextTitle = getChildAt(selectedIndex + 1);
                final int nextLeft = nextTitle.getLeft();
                final int nextRight = nextTitle.getRight();
                left = (int) (scrollPosition * nextLeft + (1f - scrollPosition) * left);
                right = (int) (scrollPosition * nextRight + (1f - scrollPosition) * right);
            }
        }
    }

    /**
     * 更新标签按钮状态
     *
     * @param mTabList the m tab list
     * @param index    the index
     */
    public void updateTabState(List<TabItem> mTabList, int index) {
        if(logEnabled){
            DebugLog.log("PlayTabContainer", "updateTextViewState index=" + index);
        }
        // The strip is made visible even when the list is null.
        this.setVisibility(View.VISIBLE);
        
        if(mTabList == null){
        	return;
        }
        
        final int childCount = getChildCount();
        // The childCount bound guards against a lastSelected that points past the current cells
        // after a rebuild.
        if (lastSelected >= 0 && lastSelected < childCount) {
            // The instanceof test skips the filler LinearLayout that PlayTabContainer appends
            // after the tab cells.
            if (getChildAt(lastSelected) instanceof FrameLayout) {
                // Assumes the list index equals the child index, which holds because
                // PlayTabContainer adds one cell per item in order.
                final TabItem item = mTabList.get(lastSelected);
                // 标签的布局
                final FrameLayout container = (FrameLayout) getChildAt(lastSelected);
                final ImageView imageView = (ImageView) container.findViewById(R.id.facekeyboard_tab_strip_image);
                final View bottomView = container.findViewById(R.id.facekeyboard_tab_strip_line);
                imageView.setSelected(false);
                bottomView.setSelected(false);
                if (item.normalResId != -1) {
                    // String concatenation, so a null cacheKey still yields a key, beginning with
                    // the text null.
                    final String key=item.cacheKey+item.normalResId;
                    SoftReference<Bitmap> existCache=bitmapCache.get(key);
                    Bitmap existBmp=null;
                    if(existCache!=null){
                        existBmp=existCache.get();
                    }
                    // A soft reference may have been cleared by the garbage collector, and a
                    // recycled bitmap cannot be drawn; either case triggers a fresh decode.
                    if(existBmp!=null&&!existBmp.isRecycled()){
                        imageView.setImageBitmap(existBmp);
                    }else{
                        if(imageLoader==null){
                            imageLoader=new ImageLoader();
                        }
                        
                        final TabItem tempItem=item;
                        // The decode result is cached before posting, so the next swap can reuse
                        // it.
                        imageLoader.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                final Bitmap normalBmp=BitmapFactory.decodeResource(tempItem.context
                                    .getResources(), tempItem.normalResId);
                                bitmapCache.put(key, new SoftReference<Bitmap>(normalBmp));
                                
                                if(handler!=null){
                                    handler.post(createImageUpdater(imageView,normalBmp,false));
                                }
                            }
                        });
                    }
                } else if (item.normalBitmap != null) {
                    Bitmap bitmap = item.normalBitmap;
                    if (AppUtils.isPad(getContext())) {
                        bitmap.setDensity(240);
                    } else {
                        bitmap.setDensity(480);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
        if (index >= 0 && index < childCount) {
            if (getChildAt(index) instanceof FrameLayout) {
                final TabItem item = mTabList.get(index);
                // 标签的布局
                final FrameLayout container = (FrameLayout) getChildAt(index);
                final ImageView imageView = (ImageView) container.findViewById(R.id.facekeyboard_tab_strip_image);
                final View bottomView = container.findViewById(R.id.facekeyboard_tab_strip_line);
                imageView.setSelected(true);
                bottomView.setSelected(true);
                if (item.normalResId != -1) {
                    
                    // The selected look uses selectedResId under its own key, so a tab's normal
                    // and selected icons never share a cache entry.
                    final String key=item.cacheKey+item.selectedResId;
                    SoftReference<Bitmap> existCache=bitmapCache.get(key);
                    Bitmap existBmp=null;
                    if(existCache!=null){
                        existBmp=existCache.get();
                    }
                    
                    if(existBmp!=null&&!existBmp.isRecycled()){
                        imageView.setImageBitmap(existBmp);
                    }else{
                        if(imageLoader==null){
                            imageLoader=new ImageLoader();
                        }
                        final TabItem tempItem=item;
                        imageLoader.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                final Bitmap existBmp=BitmapFactory.decodeResource(tempItem.context
                                    .getResources(), tempItem.selectedResId);
                                
                                bitmapCache.put(key, new SoftReference<Bitmap>(existBmp));
                                if(handler!=null){
                                    handler.post(createImageUpdater(imageView, existBmp, true));
                                }
                            }
                        });
                    }
                } else if (item.normalBitmap != null) {
                    // Tabs with a bitmap show their normal bitmap here too; only the views'
                    // selected state marks the selection.
                    imageView.setImageBitmap(item.normalBitmap);
                }
                
                // Updated only for a valid tab cell. An out-of-range index or the filler leaves
                // the previous value.
                lastSelected = index;
            }
        }
    }
    
    private Runnable createImageUpdater(final ImageView imageView, final Bitmap bmp,final boolean isSelected){
        return new Runnable() {
            
            @Override
            public void run() {
                // A selected icon is applied only if its tab is still lastSelected, and a normal
                // icon only if it is not. For example, selecting tab 2 and then tab 3 makes tab
                // 2's late selected icon (tag 2 ≠ 3) get dropped.
                if(imageView.getTag()!=null&&imageView.getTag() instanceof Integer&&isSelected!=((Integer)imageView.getTag()==lastSelected)){
                    return;
                }
                imageView.setImageBitmap(bmp);
            }
        };
    }

    /**
     * 设置当前选中的标签
     * 
     * @param position
     *            the new current tab
     */
    public void setCurrentTab(int position) {
        selectedIndex = position;
        scrollPosition = 0.0f;
        // Invalidate so onDraw recomputes the indicator bounds for the new index.
        invalidate();
    }

    /**
     * 页面滚动回调
     */
    public void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
