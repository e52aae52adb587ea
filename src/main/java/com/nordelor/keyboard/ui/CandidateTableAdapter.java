/*
 * Lays out a flat list of candidate entries as table rows of four buttons, letting a long entry
 * take several columns and pushing an entry that cannot fit to the next row. getView computes and
 * caches a RowState the first time a row is shown, and fills earlier rows first, because a row's
 * start index depends on the columns consumed by every row before it. setCandidates resets the
 * cache. setAvailableWidth and setTheme must run before rows are drawn, since column width,
 * typeface, colors and backgrounds come from them.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableLayout;

import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.frame.Key2;
import com.facilems.FtInput.CandidateItemInfo;
import com.lezhuan.luckykeyboard.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CandidateTableAdapter extends BaseAdapter {
	
	/*
	 * button id list
	 */
	static final int[] candidateButtonIds = {
		R.id.candidate_table_item0, 
		R.id.candidate_table_item1, 
		R.id.candidate_table_item2, 
		R.id.candidate_table_item3
	};
	
	static final int buttonsPerRow = candidateButtonIds.length;
	
	/**
	 * Set as each button's tag: position is the candidate-list index the button shows (-1 until
	 * one is assigned), and width is the pixel width last given to it.
	 */
	public static class ButtonTag {
		public int position = -1;
		public int width;
	}
	
	/**
	 * Cached layout of one row: spans holds the columns taken per button (0 for unused columns,
	 * drawn one key wide), stretchable and collapsed are applied to the table columns, spanCount
	 * counts columns consumed beyond one per entry so later rows can shift their start index, and
	 * stretchWidth is a fitted pixel text size or -1 for the normal size.
	 */
	static class RowState {
		int[] spans;
		boolean[] stretchable;
		int spanCount;
		int stretchWidth;
		boolean[] collapsed = new boolean[buttonsPerRow];
		
		public RowState() {
			Arrays.fill(collapsed, false);
			stretchable = new boolean[buttonsPerRow];
			Arrays.fill(stretchable, false);
			spanCount = 0;
			stretchWidth = -1;
			spans = new int[buttonsPerRow];
		}
	}
	
	public class ViewHolder {
		public Button[] buttons;
		TableLayout rowLayout;
	}
	
	
	private LayoutInflater inflater;
	/**
	 * Row count taken before a row is laid out, compared afterwards to notice rows added by null
	 * padding.
	 */
	int rowCount = 0;
	
	/**
	 * Row index to cached layout; cleared on new candidates or clearCache, otherwise reused so
	 * each row is measured once.
	 */
	private Map<Integer, RowState> rowStates = new HashMap<Integer, RowState>();
	
	
	private List<CandidateItemInfo> candidates;
	private View.OnClickListener clickListener;
	
	/**
	 * Text size in pixels, used both for Paint.setTextSize and with COMPLEX_UNIT_PX.
	 */
	private int candidateTextSize = 26;
	public Typeface typeface;
	private ThemeResourceLoader theme;
	private int keyTextColor;
	/**
	 * Width of one column in pixels; it stays 0 until setAvailableWidth runs, and a 0 width makes
	 * the span division in getView divide by zero.
	 */
	private int keyWidth = 0;
	
	private Drawable keyBackground;
	/**
	 * Buttons that already received a background, so each button object loads one only once.
	 */
	private Map<Button, Drawable> buttonBackgrounds = new HashMap<Button, Drawable>();
	
	public CandidateTableAdapter(Context ctx) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Dropping the cached layouts makes every row be measured again with the new entries and size;
	 * the list is kept by reference and getView appends null entries to it.
	 */
	public void setCandidates(List<CandidateItemInfo> candidates, int fontSize) {
		candidateTextSize = fontSize;
		this.candidates = candidates;
		rowStates.clear();
		this.notifyDataSetChanged();
	}
	
	public void setTheme(ThemeResourceLoader theme) {
		this.theme = theme;
		keyTextColor = theme.getInt("keyTextColor", "keyTextColor",
				false);
		loadKeyBackground();
		typeface = theme.getTypeface();
	}
	
	void loadKeyBackground() {
		keyBackground = theme.getDrawable("itu_btn_keyboard_key",
				"itu_btn_keyboard_key", false);
		if (keyBackground != null) {
			keyBackground.setState(Key2.DEFAULT_STATE);
			keyBackground.setState(Key2.INITIAL_STATE);
		}
	}
	
	@Override
	public int getCount() {
		if (candidates == null) return 0;
		// Rounds up: 10 candidates give 2 full rows plus 1 partial row, 3 in all. Nulls appended
		// during layout raise this count.
		return candidates.size() / buttonsPerRow + (candidates.size() % buttonsPerRow != 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int pos) {
		if (candidates == null) return null;
		return candidates.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		if (candidates == null || pos >= candidates.size()) return 0;
		return candidates.get(pos).hashCode();
	}
	
	public void setOnCandidateClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setAvailableWidth(int width, int tablePadding) {
		// Splits the width evenly: 400 px gives keyWidth 100.
		keyWidth = width / buttonsPerRow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder vh = null;
		
		if (v == null) {
			v = inflater.inflate(R.layout.candidate_table_item, null);
			vh = new ViewHolder();
			vh.buttons = new Button[buttonsPerRow];
			
			for (int i=0; i<buttonsPerRow; i++) {
				vh.buttons[i] = (Button) v.findViewById(candidateButtonIds[i]);
			}
			vh.rowLayout = (TableLayout) v.findViewById(R.id.candidate_table_line);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		
		// Earlier rows are laid out first, on throwaway views, so their spans are cached before the
		// offset is summed.
		for (int i=0; i<position; i++) {
			if (!rowStates.containsKey(i)) getView(i, null, parent);
		}
		
		// Taken before this row's layout, which may append nulls and grow the count.
		rowCount = getCount();
		
		TableLayout row = vh.rowLayout;
		
		// Only rows 0 to position - 1 are summed.
		int extraSpanOffset = 0;
		for (int i=0; i<position; i++) {
			if (i < 0 || i >= rowStates.size()) break;
			extraSpanOffset += rowStates.get(i).spanCount;
		}
		
		// First display of this row: decide how many columns each entry needs, where one column
		// holds text narrower than 80% of keyWidth. With keyWidth 100, a 170 px text at column 0
		// gives spans 2 and mod 10, then rounds up to 3 columns, spanCount 2 and availableCount 2,
		// so columns 2 and 3 collapse and the next row starts at index 4 - 2 = 2.
		if (!rowStates.containsKey(position)) {
			RowState state = getRowState(position, true);
			
			int availableCount = buttonsPerRow;
			for (int col=0; col<buttonsPerRow; col++) {
				// Columns already used by a wide entry are collapsed, and each appends a null to
				// the list, which grows getCount.
				if (col >= availableCount) {
					state.collapsed[col] = true;
					candidates.add(null);
					continue;
				}
				// The row's start index is position * 4 minus the spanCount of all earlier rows.
				int index = position * buttonsPerRow + col - extraSpanOffset;
				// At the end of the list the remaining columns keep span 0.
				if (index >= candidates.size() || index < 0) break;
				
				Button k = vh.buttons[col];
				Paint paint = k.getPaint();
				paint.setTextSize(candidateTextSize);
				k.setTypeface(typeface);
				k.setPadding(0, k.getPaddingTop(), 0, k.getPaddingBottom());
				
				CandidateItemInfo info = candidates.get(index);
				
				if (info != null) {
					String text = info.canitem;
					int textWidth = (int) paint.measureText(text);
					int spans = textWidth / ((int)(keyWidth * 0.8f));
					int mod = textWidth % ((int)(keyWidth * 0.8f));
					int remain = buttonsPerRow - state.spanCount - col;
					
					
					// spans 0 means the text fits one column; spans[col] becomes 1 below.
					if (spans == 0) {
					} else if (spans < remain || (spans == remain && mod == 0)) {
						
						// Fits in the columns left in this row: a remainder rounds up one more
						// column, and every column past the first counts in spanCount and is taken
						// from availableCount.
						if (mod > 0) ++spans;
						state.spanCount += spans - 1;
						state.stretchable[col] = true;
						availableCount -= spans - 1;
						
					} else if (remain != buttonsPerRow) {
						
						// Too wide for what is left and not at row start, so the entry moves to
						// the next row: its columns join spanCount so the next row starts at it,
						// this column collapses and the previous one stretches over them. At
						// column 2 with spanCount 0, remain is 2 and the next row starts at index
						// 2.
						state.spanCount += remain;
						state.collapsed[col] = true;
						if (col - 1 >= 0) {
							state.stretchable[col - 1] = true;
							state.spans[col-1] += remain;
						}
						candidates.add(null);
						availableCount = col; // collapse the remaining columns
						
					} else {
						// text wider than the whole row: span all columns and shrink the text
						if (col == 0) spans = buttonsPerRow;
						// remain equals buttonsPerRow only at column 0 with spanCount 0, so spans
						// is 4 here, availableCount drops to 0 so columns 1 to 3 collapse, and
						// stretchWidth is a size fitted to 4 × 80% of keyWidth.
						state.spanCount += spans - 1;
						state.stretchable[col] = true;
						availableCount -= spans;
						state.stretchWidth = ResourceUtils.fitTextSize(paint,
								candidateTextSize, ((int)(keyWidth * 0.8f)) * buttonsPerRow, text);
					}
					
					state.spans[col] = spans == 0 ? 1 : spans;
				}
			}
		}
		
		
		// Present either from the block above or from an earlier call.
		RowState state = rowStates.get(position);
		
		// Setup views
		for (int col = 0; col < buttonsPerRow; col++) {
			Button k = vh.buttons[col];
			k.setTransformationMethod(null);
			
			if (keyTextColor != k.getCurrentTextColor()) {
				k.setTextColor(keyTextColor);
			}
			if (state.stretchWidth != -1) 
				k.setTextSize(TypedValue.COMPLEX_UNIT_PX, state.stretchWidth);
			else k.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateTextSize);
			
			// Unused columns keep one key width; a 3-span column with keyWidth 100 gets 300 px.
			int realWidth = state.spans[col] == 0 ? keyWidth : keyWidth * state.spans[col];
			Object tag = k.getTag();
			ButtonTag newTag = null;
			if (tag == null || !(tag instanceof ButtonTag)) {
				newTag = new ButtonTag();
				k.setTag(newTag);
			} else {
				newTag = (ButtonTag) tag;
			}
			newTag.width = realWidth;
			
			k.setWidth(realWidth);
			k.getLayoutParams().width = realWidth;
			
			int index = position * buttonsPerRow + col - extraSpanOffset;
			// Columns whose index falls outside the list are hidden.
			if (index < candidates.size() && index >= 0) {
				
				// A button gets its background the first time it shows an entry; later calls only
				// reset the drawable state.
				if (!buttonBackgrounds.containsKey(k)) {
					loadKeyBackground();
					k.setBackgroundDrawable(keyBackground);
					buttonBackgrounds.put(k, keyBackground);
				}
				Drawable bg = k.getBackground();
				bg.setState(Key2.DEFAULT_STATE);
				
				if (state.stretchable[col]) {
					row.setColumnStretchable(col, true);
				}
				row.setColumnCollapsed(col, state.collapsed[col]);
				if (!state.collapsed[col]) {
					CandidateItemInfo info = candidates.get(index);
					// Null entries are placeholders from layout; the button keeps its place but
					// shows nothing and takes no clicks.
					if (info == null) 
					{
						k.setVisibility(View.INVISIBLE);
						k.setText("");
						k.setOnClickListener(null);
						
					} else {
						k.setVisibility(View.VISIBLE);
						k.setText(info.canitem);
						// Stores the candidate index on the tag for the shared click listener.
						newTag.position = index;
						k.setOnClickListener(clickListener);
					}
					k.setTag(newTag);
				}
			} else k.setVisibility(View.INVISIBLE);
		}
		
		// If layout appended nulls, the row count changed and the list is told to rebind.
		int count = getCount();
		if (rowCount != count) 
			notifyDataSetChanged();
		
		return v;
	}

	private RowState getRowState(int pos, boolean createIfNotExist) {
		if (!rowStates.containsKey(pos)) {
			if (!createIfNotExist) return null;
			RowState state = new RowState();
			rowStates.put(pos, state);
			return state;
		} else return rowStates.get(pos);
	}

	/**
	 * Drops cached backgrounds and layouts; the next getView rebuilds both.
	 */
	public void clearCache() {
		if (buttonBackgrounds != null) buttonBackgrounds.clear();
		if (rowStates != null) rowStates.clear();
	}
}
