/*
 * Binds assist symbols to list rows, each row showing a symbol's display string beside its symbol
 * value. Row count and row content both come from the adapter's own list field, and setSymbols
 * swaps that list and asks the attached list to redraw.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class AssistSymbolAdapter extends ArrayAdapter<InputMethod.AssistSymbol> {

	private List<InputMethod.AssistSymbol> symbols = new ArrayList<InputMethod.AssistSymbol>();
	private Context context;
	private LayoutInflater inflater;

	public AssistSymbolAdapter(Context context, List<InputMethod.AssistSymbol> symbols) {
		super(context, R.layout.preference_define_symbols_item, symbols);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// This list is also handed to the superclass, so the two stay the same object until
		// setSymbols replaces only this one; getCount follows this field rather than the base
		// class list.
		this.symbols = symbols;
	}

	/**
	 * Reuses a recycled row when one is passed in, taking its text views from the holder stored as
	 * the row's tag, so findViewById runs only for freshly inflated rows. The position must be
	 * below the current list size.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		SymbolViewHolder holder;
		View row = view;
		if (view == null) {
			holder = new SymbolViewHolder();
			row = inflater.inflate(R.layout.preference_define_symbols_item, parent, false);
			holder.meaningView = (TextView) row.findViewById(R.id.customize_left_column_meaning);
			holder.symbolView = (TextView) row.findViewById(R.id.customize_left_column_symbol);
			row.setTag(holder);
		} else {
			holder = (SymbolViewHolder) row.getTag();
		}

		holder.symbolView.setText(symbols.get(position).displayStr);
		holder.meaningView.setText(symbols.get(position).symbol);

		return row;
	}

	/**
	 * Replaces the backing list and notifies observers, so the list view calls getCount and
	 * getView again against the new list.
	 */
	public void setSymbols(List<InputMethod.AssistSymbol> symbols) {
		this.symbols = symbols;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return symbols.size();
	}

	public class SymbolViewHolder {
		public TextView meaningView;
		public TextView symbolView;
	}

}
