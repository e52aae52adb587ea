/*
 * Lists locally installed sticker packages, one row per FaceDataItem2, each with an icon and the
 * item's name. setStickers supplies the data and triggers a refresh. getView reuses rows through a
 * ViewHolder, builds a context for the package through ZipManager, and asks FaceStickerDataManager
 * for the bitmap. Any failure while loading the icon is caught and printed, so the row still gets
 * its name.
 */
package com.nordelor.keyboard.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.ui.facekeyboard.FaceDataItem2;
import com.nordelor.keyboard.ui.facekeyboard.FaceStickerDataManager;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class LocalStickerAdapter extends BaseAdapter {

    private Context context;
    private FaceStickerDataManager stickerManager;
    /**
     * setStickers replaces this list by reference rather than copying it; until then it is empty,
     * so getCount is 0.
     */
    private List<FaceDataItem2> localStickers = new ArrayList<FaceDataItem2>(); // 保存着本地所有的列表数据
    
    public LocalStickerAdapter(Context context, FaceStickerDataManager stickerManager) {
        this.context = context;
        this.stickerManager = stickerManager;
    }
    
    @Override
    public int getCount() {
        return localStickers.size();
    }

    @Override
    public Object getItem(int position) {
        return localStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when setStickers changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout's own root params are dropped; height is
            // set explicitly further down.
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_local_listitem, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.sitcker_local_item_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.sticker_local_item_pkname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // The icon step may throw or return a null context; either way only the icon is skipped
        // and the name below is still set.
        try {
            String packageName = localStickers.get(position).name;
            Context stickerCOntext = ZipManager.getInstance().getPackageManager(2).createContext(
                    context, packageName);
            if (null != stickerCOntext) {
                // The item's type field is the drawable id passed to the sticker manager.
                int drawableId = localStickers.get(position).type;
                Bitmap icon = stickerManager.getStickerBitmap(stickerCOntext, packageName, drawableId);
                holder.icon.setImageBitmap(icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = localStickers.get(position).name;
        holder.nameView.setText(name);
        int height = context.getResources().getDimensionPixelSize(R.dimen.sticker_local_item_height);
        // Fixed row height from dimension resources, full parent width; needed because the view
        // was inflated without a parent.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return convertView;
    }
    
    /**
     * The caller's list is kept as is, so later changes to it show up on the next refresh.
     */
    public void setStickers(List<FaceDataItem2> stickers) {
        localStickers = stickers;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView nameView;
    }

}
