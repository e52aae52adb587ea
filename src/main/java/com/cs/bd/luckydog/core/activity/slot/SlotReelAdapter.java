/*
 * Feeds one slot reel from a fixed list of image resources and presents it as an endless strip.
 * The item count is Integer.MAX_VALUE, and each position maps back into the list by remainder.
 * SlotMachineView reads the list order back through getImages to find where a hit image sits.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.bd.luckydog.core.R;

import java.util.List;

public class SlotReelAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Integer> images;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ReelViewHolder) viewHolder, position);
    }

    public SlotReelAdapter(Context context, List<Integer> icList) {
        this.context = context;
        this.images = icList;
    }

    public ReelViewHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, then given match-parent width and wrap-content height.
        View itemView = View.inflate(context, R.layout.item_slot_reel,
                null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF);
        itemView.setLayoutParams(layoutParams);
        return new ReelViewHolder(itemView);
    }

    public void bindHolder(@NonNull ReelViewHolder holder, int index) {
        // With a null or empty list the holder is left unbound. Otherwise position 43 with 6
        // images shows images.get(1), since 43 % 6 = 1.
        if (images != null && images.size() > 0) {
            int imgId = index % images.size();
            Integer imgRes = images.get(imgId);
            holder.icon.setImageResource(imgRes);
        }
    }

    /**
     * Returns the adapter's list, whose order SlotMachineView uses to compute scroll targets.
     */
    public List<Integer> getImages() {
        return images;
    }

    @Override
    public int getItemCount() {
        // Effectively endless, so a reel can scroll many rounds; positions wrap in bindHolder.
        return Integer.MAX_VALUE;
    }

    public class ReelViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ReelViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.slot_reel_image);
        }
    }
}
