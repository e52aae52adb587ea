/*
 * Shows rows of combination emoji icons, up to four per row, for one emoji package whose data
 * comes from the FaceKeyboardManager. The constructor loads the per-row end indices and the flat
 * item list. It then builds a context for the package through ZipManager. If that context is null,
 * both are dropped and the manager is told the package was removed, so the list shows no rows.
 * getView works out each row's slice of the item list and reuses a holder, and bindRow fills the
 * four icon slots. Taps reach the listener set by setListener and are then counted by the manager.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class EmojiCombinateAdapter extends BaseAdapter {
	private static final boolean DEBUG_ENABLED = !DebugLog.isLogDisabled();
	private Context context;
	private String packageName;
	private FaceKeyboardManager dataSource;
	/**
	 * Inclusive last index into items for each row, so the row count is its length; for example
	 * {2, 5, 6} gives rows 0-2, 3-5 and 6-6.
	 */
	private int[] itemEnds;
	public List<FaceConbinateDataItem> items;
	private OnCombinateClickListener listener;
	private Context zipContext;
	private boolean kitKatStyle = false;

	private int paddingBottom = 0;

	public EmojiCombinateAdapter(Context context, String packageName, int row, FaceKeyboardManager dataSource) {
		this.context = context;
		this.packageName = packageName;
		this.dataSource = dataSource;
		paddingBottom = (int) this.context.getResources().getDimension(R.dimen.emoji_combinate_item_padding_bottom);

		// The style is read once here, so a later change of the emoji style preference does not
		// affect an adapter that already exists.
		kitKatStyle = isTwitterStyle();
		loadData();

		// This runs after loadData so that a failed context can discard the data just loaded; the
		// bitmaps in bindRow are loaded through this context.
		zipContext = ZipManager.getInstance().getPackageManager(4).createContext(context, packageName);
		if (zipContext == null) {
			itemEnds = null;
			items = null;
			this.dataSource.onPackageChanged(this.packageName, Intent.ACTION_PACKAGE_REMOVED);
		}
	}

	private void loadData() {
		itemEnds = dataSource.getColorArray(context, packageName);
		items = dataSource.getCombinateItems(context, packageName);
	}

	@Override
	public int getCount() {
		// A null or empty end array gives zero rows, which is also the result after the package
		// context fails.
		if (itemEnds != null && itemEnds.length != 0) {
			return itemEnds.length;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows hold several items, so no single object is returned; callers reach the data through
		// items and the row ranges.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int beginIndex = 0;
		int count = 0;
		if (itemEnds != null && itemEnds.length > position) {
			// Worked case with ends {2, 5, 6} and position 1: beginIndex is 5 - 2... that is,
			// itemEnds[0] + 1 = 3, and count is 5 - 3 + 1 = 3.
			beginIndex = (position == 0) ? 0 : (itemEnds[position - 1] + 1);
			count = (itemEnds[position] - beginIndex) + 1;
		} else {
			// Fallback when no end index exists for this row: fixed rows of three, so position 2
			// starts at item 6.
			beginIndex = position * 3;
			count = 3;
		}

		ViewHolder holder = null;
		View view = convertView;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.emoji_combinate_layout, null);
			holder = new ViewHolder();
			holder.iconViews[0] = (ImageView) view.findViewById(R.id.emoji_combinate_item_1);
			holder.iconViews[1] = (ImageView) view.findViewById(R.id.emoji_combinate_item_2);
			holder.iconViews[2] = (ImageView) view.findViewById(R.id.emoji_combinate_item_3);
			holder.iconViews[3] = (ImageView) view.findViewById(R.id.emoji_combinate_item_4);
			view.setTag(holder);
		}
		bindRow(beginIndex, count, holder);
		return view;
	}

	/**
	 * Binds up to four items starting at beginIndex into the holder's icons. It does nothing when
	 * the data or holder is missing or the start is negative.
	 */
	private void bindRow(int beginIndex, int count, ViewHolder holder) {
		if (items == null) {
			return;
		}
		if (beginIndex < 0) {
			return;
		}
		if (holder == null) {
			return;
		}
		// The holder has only four icon views, so a longer row shows its first four items and
		// drops the rest.
		if (count > 4) {
			count = 4;
		}
		int index = 0;
		while (true) {
			if (index >= count) {
				break;
			}
			final int realIndex = beginIndex + index;
			// An index past the end of items hides that slot instead of failing.
			if (realIndex < items.size()) {
				final FaceConbinateDataItem item = items.get(realIndex);
				holder.iconViews[index].setVisibility(View.VISIBLE);
				holder.iconViews[index].setSoundEffectsEnabled(false);
				int drawableId = kitKatStyle ? item.mKitKatDrawableId : item.drawableId;
				holder.iconViews[index].setImageBitmap(dataSource.loadScaledBitmap(zipContext, packageName, drawableId));
				// Each bind sets a fresh listener that captures this slot's item, so a recycled
				// view never reports the item it showed before.
				holder.iconViews[index].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click is counted only when a listener is set, so without one a tap
						// has no effect at all.
						if (listener != null) {
							listener.onItemClick(item);
							if(dataSource != null) {
								dataSource.statisticEmojiClick(packageName);
							}
						}
					}
				});
			} else {
				holder.iconViews[index].setVisibility(View.GONE);
			}
			++index;
		}

		int hidenIndex = index;
		// Slots from count up to the fourth are hidden so a recycled row with fewer items keeps no
		// old icons visible.
		for (int i = hidenIndex; i < 4; ++i) {
			holder.iconViews[i].setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		private ImageView[] iconViews = new ImageView[4];
	}

	public void setListener(OnCombinateClickListener listener) {
		this.listener = listener;
	}

	public interface OnCombinateClickListener {
		void onItemClick(FaceConbinateDataItem item);
	}

	/**
	 * Returns true only for the "style_twitter" preference with a face width of at least 12; a
	 * null, "style_normal" or any other value gives false.
	 */
	private boolean isTwitterStyle() {
		final String emojiStyle = PreferenceHelper.getEmojiStyle(context, null);
		if (emojiStyle != null) {
			if (!"style_normal".equals(emojiStyle)) {
				if (emojiStyle.equals("style_twitter") && FaceKeyboardManager.getFaceWidth(context) >= 12) {
					return true;
				}
			}
		}
		return false;
	}
}
