/*
 * Adapts one face-keyboard tab's stickers to a grid, optionally after a leading share cell.
 * loadItems builds the list once at construction. It adds the share cell first only when this tab
 * is the data source's current tab. Each normal sticker cell sends touches through a single
 * GestureDetector. Before passing on each event, the cell records which view and sticker were
 * touched, and the gesture callbacks read those fields. A long press reaches the listener in one
 * of two ways: directly from onLongPress, or through a message that onShowPress posts with a
 * delay. Lifting or cancelling the touch removes any message still pending.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataItem;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class StickerAdapter extends BaseAdapter {

    private static final boolean frameDisabled = !DebugLog.isEnabled();

    private StickerListener listener;

    private GestureDetector gestureDetector;

    private TabItem tab;

    /**
     * Set on every touch event of a normal cell; the gesture callbacks read these instead of the
     * MotionEvent to know which sticker is involved.
     */
    private View                               pressedView;
    private FaceStickerDataItem                pressedItem;
    private ArrayList<FaceStickerDataItem>     items = new ArrayList<FaceStickerDataItem>();
    private FaceKeyboardManager                dataSource;
    private Context                            context;

    /**
     * Handles the delayed long-press message posted by onShowPress: arg1 carries the gif id and
     * arg2 is 1 when the tab is flagged.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener == null)
                return;
            View view = (View) msg.obj;
            int gifImageId = msg.arg1;
            boolean isTab = msg.arg2 == 1;
            listener.onStickerLongPress(view, tab.context, gifImageId, isTab);
        }
    };

    public StickerAdapter(Context context, TabItem tab, int tabIndex, FaceKeyboardManager dataSource) {
        super();
        this.context = context;
        this.tab = tab;
        this.dataSource = dataSource;
        gestureDetector = new GestureDetector(context, new StickerGestureListener());
        loadItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerHolder holder;
        if (convertView != null) {
            holder = (StickerHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.facekeyboard_sticker_layout, null);
            holder = new StickerHolder();
            holder.stickerImage = (ImageView) convertView.findViewById(R.id.stickerView);
            holder.tellFriendsText = (TextView) convertView.findViewById(R.id.tell_friends);
            holder.container = (LinearLayout) convertView.findViewById(R.id.viewParent);
            convertView.setTag(holder);
        }
        // Keeps the recycled root from taking clicks itself, so touches reach the container's
        // listeners.
        convertView.setClickable(false);
        bindSticker(position, holder);
        return convertView;
    }

    private void bindSticker(int position, StickerHolder holder) {
        final FaceStickerDataItem sticker = items.get(position);
        // Listeners and image are cleared first because recycled holders may still hold the
        // handlers of a different item type.
        holder.container.setOnTouchListener(null);
        holder.container.setOnClickListener(null);
        holder.stickerImage.setImageBitmap(null);
        holder.stickerImage.setClickable(false);

        if (sticker.dataType == FaceStickerDataItem.StickerType.NORMAL) {
            // load sticker image
            Bitmap image = dataSource.loadBitmap(tab.context, tab.cacheKey, sticker.drawableFaceId);
            holder.tellFriendsText.setVisibility(View.GONE);
            holder.stickerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.stickerImage.setImageBitmap(image);

            holder.container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Ending the touch removes a pending delayed long-press so it cannot fire
                    // after the finger is lifted.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if(longPressHandler != null && longPressHandler.hasMessages(123)) {
                            longPressHandler.removeMessages(123);
                        }
                        if (listener != null){
                            listener.onTouchReset();
                        }
                    }
                    // The touched view and sticker are recorded before the event reaches the
                    // detector, so its callbacks see this cell.
                    pressedView = v;
                    pressedItem = sticker;
                    return gestureDetector.onTouchEvent(event);
                }
            });
        } else {
            holder.tellFriendsText.setVisibility(View.VISIBLE);
            holder.stickerImage.setImageResource(R.drawable.icon_share_tell_friend);
            holder.stickerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onShareClick();
                    }
                    StatisticsManager2.getInstance().recordEvent("sticker_share");
                }
            });
        }
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    private void loadItems() {
        items.clear();
        // Compares by reference: the share cell is added only to the adapter built for the data
        // source's current tab object.
        if (dataSource.getCurrentTabItem() == tab) {
            FaceStickerDataItem shareSticker = new FaceStickerDataItem();
            shareSticker.dataType = FaceStickerDataItem.StickerType.SHARE;
            items.add(shareSticker);
        }

        // A null sticker list leaves only the share cell, if any, in the adapter.
        ArrayList<FaceStickerDataItem> localItems = dataSource.getStickerItems(context, tab.cacheKey);
        if (localItems != null) {
            items.addAll(localItems);
        }
    }

    public interface StickerListener {
        //点击
        void onStickerClick(FaceStickerDataItem sticker, TabItem tab);
        //长按
        void onStickerLongPress(View v, Context c, int gifImageId, boolean isTabView);
        //分享
        void onShareClick();

        void onTouchReset();
    }

    class StickerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null) {
                listener.onTouchReset();
            }
            // The default onDown returns false, so whether later gestures are delivered depends on
            // the GestureDetector's own handling.
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (longPressHandler  == null){
                return;
            }
            // The message fires 500 ms after the show-press callback unless an up or cancel event,
            // or onLongPress, removes it first.
            Message msg = new Message();
            msg.what = 123;
            int gifId = 0;
            // Flagged tabs preview the sticker's gif id; other tabs use the static id, and arg2
            // records which one was chosen.
            if (tab.flagged) {
                gifId = pressedItem.drawableGifId;
                msg.arg2 = 1;
            } else {
                gifId = pressedItem.mGifStatic;
                msg.arg2 = 2;
            }
            msg.arg1 = gifId;
            msg.obj = pressedView;
            longPressHandler.sendMessageDelayed(msg, 500);
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (listener != null) {
                listener.onStickerClick(pressedItem, tab);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The pending delayed message is removed here, so the direct call below stands in for
            // it.
            if(longPressHandler != null && longPressHandler.hasMessages(123)) {
                longPressHandler.removeMessages(123);
            }
            // Picks the same id as onShowPress, but passes the flag directly instead of packing it
            // into arg2.
            int gifImageId = tab.flagged ? pressedItem.drawableGifId : pressedItem.mGifStatic;
            if (listener != null) {
                listener.onStickerLongPress(pressedView, tab.context, gifImageId, tab.flagged);
            }
            super.onLongPress(e);
        }
    }

    class StickerHolder {
        private ImageView stickerImage;
        private LinearLayout container;
        private TextView tellFriendsText;
    }
}
