/*
 * Binds each file path in a list to an ImageView item of the emoji preview gallery by loading it
 * as a file Uri. The list is held by reference and replaced through setPaths, and a null list
 * counts as zero items.
 */
package com.nordelor.keyboard.avataremoji.portrait.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordelor.keyboard.gif.datamanager.GifDataManager2;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.List;

public class EmojiPreviewAdapter extends RecyclerView.Adapter<EmojiPreviewAdapter.ImageHolder> {
    Context context;
    LayoutInflater inflater;
    List<String> paths;

    public EmojiPreviewAdapter(Context context, List<String> paths) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        // Initializes GifDataManager2 with this context each time an adapter is constructed.
        GifDataManager2.init(this.context);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.avatar_dialog_emoji_preview_item, parent, false);
        ImageHolder holder = new ImageHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        String path = paths.get(position);
        // The path is wrapped as a file Uri. The item view itself is the ImageView.
        holder.imageView.setImageURI(Uri.fromFile(new File(path)));
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    /**
     * Does not notify the adapter. EmojiPreviewDialog.setImagePaths calls notifyDataSetChanged
     * right after this.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            // The item layout's root must be an ImageView, or this cast throws.
            imageView = (ImageView) itemView;
        }
    }
}
