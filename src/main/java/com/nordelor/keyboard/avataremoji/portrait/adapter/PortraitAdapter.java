/*
 * Grid adapter for one portrait category. File categories show a bitmap read from a zip entry
 * under PortraitFiles.getRootDir, and color categories show each color string as a background. The
 * row whose value equals portraitInfo's value for the category shows recoverIcon and becomes
 * selectedPosition. A tap writes the row's value into the shared PortraitInfo, refreshes the old
 * and new selected rows, and notifies the optional listener.
 */
package com.nordelor.keyboard.avataremoji.portrait.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.avataremoji.BitmapLoader;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.files.PortraitFiles;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class PortraitAdapter extends RecyclerView.Adapter<PortraitAdapter.PortraitHolder> {

	private LayoutInflater inflater;
	/**
	 * Owned and refilled by the caller; the adapter only reads it.
	 */
	private List<String> items;
	private Context context;
	private String category;
	/**
	 * Starts at 0 and is updated while binding, so it holds the last bound row that matched the
	 * stored value.
	 */
	private int selectedPosition = 0;
	/**
	 * The same instance is shared by every category page, so a put here is visible to all of them.
	 */
	private final PortraitInfo portraitInfo;
	private PortraitSelectListener listener;

	public PortraitAdapter(List<String> items,Context context,String category,PortraitInfo portraitInfo){
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.category = category;
		this.portraitInfo = portraitInfo;
	}

	class PortraitHolder extends RecyclerView.ViewHolder {
		RelativeLayout container;
		ImageView portraitImage;
		ImageView recoverIcon;

		private PortraitHolder(View itemView) {
			super(itemView);
			portraitImage = (ImageView) itemView.findViewById(R.id.imProtrait);
			recoverIcon = (ImageView) itemView.findViewById(R.id.imRecover);
			container = (RelativeLayout) itemView.findViewById(R.id.reProtrait);
		}
	}

	@Override
	public PortraitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.emoji_portraitlist, parent, false);
		return new PortraitHolder(view);
	}

	@Override
	public void onBindViewHolder(final PortraitHolder holder, final int position) {
		final String item = items.get(position);
		if (!category.contains("color")) {//不包含color,是按装饰来进行归类的,根据装饰类型对应的index,判断哪个是当前选中的item
			holder.portraitImage.setImageBitmap(BitmapLoader.loadZipEntryBitmap(PortraitFiles.getRootDir(),item));
			// For file categories portraitInfo stores an index. The row's own index is taken from
			// its file name, and the row is marked selected when the two strings are equal.
			String current = portraitInfo.get(category);
			String index = PortraitFiles.extractIndex( PortraitFiles.getFileName(item));
			if (current.equals(index)) {
				holder.recoverIcon.setVisibility(View.VISIBLE);
				selectedPosition = position;
			} else{
				holder.recoverIcon.setVisibility(View.GONE);
			}
		} else{//按颜色进行加载
			String color = item;
			// Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException
			// on strings it cannot parse.
			holder.portraitImage.setBackgroundColor(Color.parseColor(color));
			String colorString = portraitInfo.get(category);
			if (colorString.equals(item)) {
				holder.recoverIcon.setVisibility(View.VISIBLE);
				selectedPosition =position;
			} else {
				holder.recoverIcon.setVisibility(View.GONE);
			}
		}
		// Each cell is a quarter of the screen width tall, which matches the grid's four columns.
		holder.portraitImage.getLayoutParams().height = ScreenUtil.getScreenWidth(context)/4;
		holder.container.getLayoutParams().height = ScreenUtil.getScreenWidth(context)/4;
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(holder,item,position);
			}
		});

	}

	/**
	 * Shows the icon at once, then stores the value. The two notifyItemChanged calls rebind the
	 * previously selected row, which then no longer matches and hides its icon, and the tapped
	 * row. If both are the same row, it is refreshed twice.
	 */
	private void selectItem(PortraitHolder holder,String item,int position) {
		holder.recoverIcon.setVisibility(View.VISIBLE);
		// The stored value has the same form that binding compares against: an index extracted
		// from the file name, or the raw color string.
		String value = !category.contains("color") ? PortraitFiles.extractIndex(PortraitFiles.getFileName(item)) : items.get(position);
		portraitInfo.put(category,value);
		notifyItemChanged(selectedPosition);//单项刷新
		notifyItemChanged(position);//只刷新当前选中和原来选中的两个Item
		if(listener!=null){
			// The listener receives the adapter position of the tapped row.
			listener.onSelected(position);
		}

	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface PortraitSelectListener{
		void onSelected(int position);
	}
}
