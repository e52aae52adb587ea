/*
 * Shows a list of FamousAvatar entries as images, picking a bundled drawable by each avatar's
 * name, and reports taps to an AdapterView.OnItemClickListener. The adapter acts as the one click
 * listener for every item view. Each bound view carries its holder as its tag, so onClick can
 * recover the tapped position.
 */
package com.nordelor.keyboard.avataremoji.portrait.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nordelor.keyboard.avataremoji.data.FamousAvatar;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class FamousAvatarAdapter extends RecyclerView.Adapter<FamousAvatarAdapter.AvatarHolder> implements
        View.OnClickListener {
    Context context;
    LayoutInflater inflater;
    List<FamousAvatar> avatars;

    /**
     * Optional. While it is null, taps are ignored.
     */
    AdapterView.OnItemClickListener clickListener;

    public FamousAvatarAdapter(Context context, List<FamousAvatar> avatars) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.avatars = avatars;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.avatar_select_famous_item, parent, false);
        // The same listener instance serves every row. The position comes from the tag set in
        // onBindViewHolder.
        v.setOnClickListener(this);
        AvatarHolder holder = new AvatarHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        // The item view is avatarImage itself, so this tag is what onClick reads from its view
        // argument.
        holder.avatarImage.setTag(holder);
        FamousAvatar famousAvatar = avatars.get(position);
        holder.avatarImage.setImageResource(avatarResId(famousAvatar.getName()));
    }


    /**
     * Switch on exact, case-sensitive names. For example, "Tom" gives avatar_tom, and any unlisted
     * name gives -1.
     */
    private int avatarResId(String name) {
        switch (name) {
            case "James":
                return R.drawable.avatar_james;
            case "Downey":
                return R.drawable.avatar_downey;
            case "Tom":
                return R.drawable.avatar_tom;
            case "Trump":
                return R.drawable.avatar_trump;
            case "Swift":
                return R.drawable.avatar_swift;
            case "Stone":
                return R.drawable.avatar_stone;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return avatars == null ? 0 : avatars.size();
    }

    @Override
    public void onClick(View v) {
        AvatarHolder holder = (AvatarHolder) v.getTag();
        if (clickListener != null) {
            // The holder's current layout position is passed as both position and id. The parent
            // is null because there is no AdapterView here.
            int pos = holder.getLayoutPosition();
            clickListener.onItemClick(null, v, pos, pos);
        }
    }

    public void setClickListener(AdapterView.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    static class AvatarHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;

        public AvatarHolder(View itemView) {
            super(itemView);
            // The item layout's root must be an ImageView, or this cast throws.
            avatarImage = (ImageView) itemView;
        }
    }
}
