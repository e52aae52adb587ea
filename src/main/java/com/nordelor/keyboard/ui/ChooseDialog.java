/*
 * Shows a single-choice list dialog: the four-argument constructor sets the content, binds an
 * adapter over the given strings and checks the initial row, and the OK view reports the checked
 * position to an ItemChosenListener and then dismisses. The dialog can be shown on its own or
 * attached to another view's window through showAtView.
 */
package com.nordelor.keyboard.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;

public class ChooseDialog extends Dialog {
	
	private LayoutInflater inflater;
	private ArrayList<String> items;
	private int selectedIndex;
	private ListView listView;
	private TextView okButton;
	private ChooseAdapter adapter;
	private ItemChosenListener listener;
	
	/**
	 * Builds no views and leaves items unset; only the four-argument constructor prepares the
	 * list.
	 */
	public ChooseDialog(Context context, int theme) {
		super(context, theme);
		inflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
	}
	
	public ChooseDialog(Context context, ArrayList<String> items, int selected, ItemChosenListener listener) {
		this(context, R.style.Choose_Layout_Dialog);
		this.items = items;
		this.selectedIndex = selected;
		this.listener = listener;
		// The content must be set before initViews, which looks up views inside it.
		setContentView(R.layout.choose_dialog_layout);
		initViews();
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.choose_dialog_listview);
		adapter = new ChooseAdapter();
		listView.setAdapter(adapter);
		listView.setItemChecked(selectedIndex, true);
		
		okButton = (TextView) findViewById(R.id.choose_dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports whatever position the list has checked at that moment, and dismisses
				// even without a listener.
				if (listener != null) listener.onItemChosen(listView.getCheckedItemPosition());
				ChooseDialog.this.dismiss();
			}
		});
	}

	/**
	 * Rows only show labels; getItem and getItemId carry no data and the checked state is left to
	 * the ListView.
	 */
	private class ChooseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			View v = convertView;
			// Recycled rows reuse their holder, so only the label is rebound.
			if (v == null) {
				v = inflater.inflate(R.layout.choose_dialog_item_layout, null);
				holder = new ItemHolder();
				holder.layout = (CheckableLinearLayout) v.findViewById(R.id.choose_dialog_parent);
				v.setTag(holder);
			} else {
				holder = (ItemHolder) v.getTag();
			}
			holder.layout.setLabel(items.get(pos));
			return v;
		}
		
		public class ItemHolder {
			CheckableLinearLayout layout;
		}
	}
	
	public void showDialog() {
		show();
	}
	
	/**
	 * Gives the dialog the view's window token and the attached-dialog type, then shows it;
	 * returns without showing when the view or token is missing or the token's process is no
	 * longer alive.
	 */
	public void showAtView(View view, DialogInterface.OnDismissListener listener) {
		if (view == null) return;
		
		IBinder token = view.getWindowToken();
		if (token == null || !token.isBinderAlive()) return;
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = token;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		setOnDismissListener(listener);
		
		show();
	}
	
	public interface ItemChosenListener {
		void onItemChosen(int index);
	}

}
