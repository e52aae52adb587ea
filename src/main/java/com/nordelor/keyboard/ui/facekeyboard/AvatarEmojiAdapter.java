/*
 * Scans a directory tree for .png files and shows them in a grid adapter, one square cell per
 * file, with images loaded through Glide. Each cell's side is the screen width, less a margin on
 * both sides, divided by the column count. The constructor and setDirectory both rescan through
 * reload, and setDirectory also notifies the grid. A tap reports the cell's index and path to the
 * listener, with isGif always false.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.util.ArrayList;

/**
 * <pre>
 * 自定义表情适配器
 * </pre>
 */
public class AvatarEmojiAdapter extends BaseAdapter implements View.OnClickListener{
	private final Context context;
	private final int columns;
	private String directory;
	private ArrayList<String> paths = new ArrayList<String>();
	private OnEmojiClickListener listener;
	
	public AvatarEmojiAdapter(Context context, String directory, int columns) {
		this.context = context;
		this.directory = directory;
		this.columns = columns;
		reload();
	}
	
	/**
	 * The list is cleared first, so a rescan after setDirectory replaces the old paths instead of
	 * appending to them.
	 */
	private void reload() {
		paths.clear();
		scanImages(paths, directory);
	}
	/**
	 * Recursively appends matching files to the given list and returns that same list. An empty
	 * path, or a directory that listFiles cannot read (null), leaves the list unchanged. The log
	 * line runs once per level of recursion and shows the running total.
	 */
	public ArrayList<String>scanImages(ArrayList<String> list, String path) {
		if(TextUtils.isEmpty(path)) {
			return list;
		}
		File[] files = new File(path).listFiles();
		if(files == null) {
			return list;
		}
		for (int i = 0; i < files.length; i++) {
			if(files[i].isDirectory()){
				scanImages(list, files[i].getAbsolutePath());
			} else {
				String fileName = files[i].getName();
				int dotIndex = fileName.lastIndexOf(".");
				// Matches by the text after the last dot, ignoring case, so "a.PNG" and even
				// ".png" are kept, while "png" with no dot is skipped.
				if (dotIndex >= 0 && ".png".equalsIgnoreCase(fileName.substring(dotIndex))) {  //判定文件名是否以.png结尾
					list.add(files[i].getAbsolutePath());
				}
			}
		}
		DebugLog.log("AvatarEmoji_Scene", "共扫描到自定义表情图片张数："+list.size());
		return list;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}
	
	public String getPath(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int size = getItemSize();
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.facekeyboard_avatar_emoji_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			// Only new views get the height. Reused views keep the size they were given when they
			// were created.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String path = paths.get(position);
		GlideHelper.withContext(context).load(path).override(size, size).into(holder.imageView);
		// The position is re-tagged on every bind because recycled views move between positions,
		// and onClick reads this tag.
		convertView.setTag(R.id.item_position, position);
		convertView.setOnClickListener(this);
		return convertView;
	}
	
	private int getItemSize() {
		// For example, a 1080 px screen with a 20 px margin and 4 columns gives (1080 - 40) / 4 =
		// 260. A column count of 0 throws ArithmeticException from the integer division.
		int size = (ScreenUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.avatar_emoji_margin)*2) / columns;
		return size;
	}

	/**
	 * A null directory keeps the previous one, but the rescan and refresh still happen.
	 */
	public void setDirectory(String directory) {
		if(directory != null) {
			this.directory = directory;
		}
		reload();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, so changes made by the caller show up in the grid.
	 */
	public ArrayList<String> getPaths() {
	    return paths;
	}
	
	class ViewHolder {
		private ImageView imageView;
	}
	
	public void setOnEmojiClickListener(OnEmojiClickListener l) {
		listener = l;
	}
	
	public static interface OnEmojiClickListener{
		void onEmojiClick(int index, String path, boolean isGif);
	}

	@Override
	public void onClick(View v) {
		if(listener != null) {
			Integer index = (Integer) v.getTag(R.id.item_position);
			listener.onEmojiClick(index, paths.get(index), false);
		}
	}

}
