/*
 * Lists key-tone store items in a ListView and binds each row's title, icon, download spinner and
 * selected checkmark through a private view holder kept in the row's tag. getItemView fills each
 * row and tags the banner with its position, so the shared click listener can pass that position
 * to the OnItemClickCallback. It also remembers the row that KeyToneManager reports as current as
 * the selected holder. setSelectedItem and setItemDownloading are later called with a clicked view
 * and climb to the row's holder. Because ListView recycles rows, they change the holder only when
 * it still shows the requested position.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.shop.KeyToneManager;
import com.nordelor.keyboard.storeplugin.adapter.BaseStoreAdapter;
import com.nordelor.keyboard.storeplugin.bean.KeyToneDataBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class KeyToneAdapter extends BaseStoreAdapter<StoreItemBean> {

    private OnItemClickCallback itemClickCallback;
    /**
     * The holder last marked selected and the position it showed. Together they let
     * setSelectedItem clear the old checkmark only while that possibly recycled holder still
     * displays the same position.
     */
    private KeyToneViewHolder selectedHolder;
    private int selectedPosition = 0;

    private KeyToneManager keyToneManager;

    /**
     * One listener is shared by every row's banner, and lastClickTime lives in it, so the 100 ms
     * debounce spans all rows. For example, taps on rows 3 and 5 at 1000 ms and 1050 ms deliver
     * only row 3, since 50 is not over 100. Clicks are ignored entirely while no callback is set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        private long lastClickTime;
        @Override
        public void onClick(View v) {
            if (itemClickCallback != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 100) {
                    lastClickTime = currentTime;
                    // The position is the Integer tag that KeyToneViewHolder.setPosition puts on
                    // the banner.
                    int position = (Integer) v.getTag();
                    itemClickCallback.onItemClick2(position, v);
                }
            }
        }
    };

    public KeyToneAdapter(Context context, List<StoreItemBean> items, ListView listView) {
        super(context, items, listView);
        keyToneManager = KeyToneManager.getInstance(context);
    }

    /**
     * Moves the checkmark to the row at selectedPosition. The old holder is cleared first. The
     * holder reached from convertView is then marked and recorded only if it still shows
     * selectedPosition. If the parent chain or the tag is missing, the old mark stays cleared and
     * nothing new is selected.
     */
    public void setSelectedItem(View convertView, int selectedPosition) {
        if (convertView == null) {
            return;
        }

        if (selectedHolder != null && selectedHolder.position == this.selectedPosition) {
            selectedHolder.setSelected(false);
        }

        // The holder tag is set on the inflated row root in getItemView. This climbs two parents
        // from the given view to find it.
        View view = (View) convertView.getParent();
        if (view == null) {
            return;
        }

        view = (View) view.getParent();
        if (view != null) {
            Object oHolder = view.getTag();
            if (oHolder != null && oHolder instanceof KeyToneViewHolder) {
                KeyToneViewHolder holder = (KeyToneViewHolder) oHolder;
                if (holder.position == selectedPosition) {
                    holder.setSelected(true);
                    selectedHolder = holder;
                    this.selectedPosition = selectedPosition;
                }
            }
        }
    }

    /**
     * 设置对应位置的下载状态
     * @param convertView
     * @param position
     * @param isDownloading
     */
    public void setItemDownloading(View convertView, int position, boolean isDownloading) {
        if (convertView == null) {
            return;
        }

        View view = (View) convertView.getParent();
        if (view == null) {
            return;
        }

        view = (View) view.getParent();
        if (view != null) {
            Object oHolder = view.getTag();
            if (oHolder != null && oHolder instanceof KeyToneViewHolder) {
                KeyToneViewHolder holder = (KeyToneViewHolder) oHolder;
                if (holder.position == position) {
                    holder.setDownloading(isDownloading);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getItemView(int position, View convertView) {
        KeyToneViewHolder holder;
        // New rows inflate the layout and store their holder in the row tag. Recycled rows reuse
        // that holder after reset drops the old icon and position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keytone_adapter, null);
            holder = new KeyToneViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (KeyToneViewHolder) convertView.getTag();
            holder.reset();
        }

        holder.setPosition(position);

        holder.setClickListener(itemClickListener);
        KeyToneDataBean data = (KeyToneDataBean) dataList.get(position).getKeyToneInfo();

        holder.labelView.setText(data.getTitle());

        // display the icon

        String url = data.getIcon();

        // A non-empty icon URL is loaded over the network. Otherwise the bean's drawable id is
        // used, and an id of 0 falls back to the default key-tone icon.
        if (!TextUtils.isEmpty(url)) {
            holder.loadIcon(url);
        } else {
            int drawableId = data.getDrawableId();
            if (drawableId == 0) {
                drawableId = R.drawable.shop_keytone_default_icon;
            }
            holder.bannerView.setImageResource(drawableId);
        }

        // Only state 2 shows the spinner; every other state hides it.
        holder.setDownloading(data.getState() == 2);

        // The current key tone's row becomes the remembered selection, so a later setSelectedItem
        // can clear it. Every other row is explicitly unmarked because a recycled holder may still
        // show a checkmark.
        if (keyToneManager.isCurrent(data)) {
            selectedHolder = holder;
            selectedPosition = position;
            holder.setSelected(true);
        } else {
            holder.setSelected(false);
        }
        return convertView;
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        itemClickCallback = callback;
    }

    public interface OnItemClickCallback{
        public void onItemClick2(int position, View convertView);
    }

    /**
     * Holds one row's child views. The checkmark and the spinner start as ViewStubs, are inflated
     * the first time they are needed, and are only shown or hidden after that. position is -1
     * while the holder is unbound.
     */
    private class KeyToneViewHolder {
        private int position = -1;

        private KPNetworkImageView bannerView;
        private TextView labelView;
        private ImageView selectedIcon;
        private ViewStub selectedStub;
        private ViewStub downloadingStub;
        private RotateView downloadingView;

        public KeyToneViewHolder(View view) {
            bannerView = (KPNetworkImageView) view.findViewById(R.id.keytone_adapter_banner);
            bannerView.setDefaultImageResId(R.drawable.shop_keytone_default_icon);
            labelView = (TextView) view.findViewById(R.id.keytone_adapter_label);

            selectedStub = (ViewStub) view.findViewById(R.id.keytone_adapter_selected_stub);
            downloadingStub = (ViewStub) view.findViewById(R.id.keytone_adapter_downloading_stub);
        }

        public void setClickListener(View.OnClickListener clickListener) {
            bannerView.setOnClickListener(clickListener);
        }

        public void loadIcon(String url) {
            bannerView.setImageUrl(url);
        }

        /**
         * Removes the previous row's drawable and URL from the banner before a new icon is set.
         * The holder is marked unbound (-1) until setPosition runs.
         */
        public void reset() {
            bannerView.setImageDrawable(null);
            // clear the image url of this banner view
            bannerView.setImageUrl("");

            position = -1;
        }

        /**
         * The first true inflates the stub into a RotateView with a 2300 ms duration, visible as
         * inflated. Later calls only toggle visibility. A false before any inflation does nothing.
         * setSelected uses the same lazy pattern for the checkmark.
         */
        public void setDownloading(boolean isDownloading) {
            if (isDownloading) {
                if (downloadingView == null) {
                    downloadingView = (RotateView) downloadingStub.inflate();
                    downloadingView.setImageResource(R.drawable.shop_keytone_mask_downloading);
                    downloadingView.setDuration(2300);
                } else {
                    downloadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (downloadingView != null) {
                    downloadingView.setVisibility(View.GONE);
                }
            }
        }

        public void setSelected(boolean isSelected) {
            if (isSelected) {
                if (selectedIcon == null) {
                    selectedIcon = (ImageView) selectedStub.inflate();
                } else {
                    selectedIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The banner tag set here is what the shared click listener reads as the row position.
         */
        public void setPosition(int position) {
            this.position = position;
            bannerView.setTag(Integer.valueOf(position));
        }
    }
}
