/*
 * Static helpers that show dialogs attached to a caller-supplied window token, giving each the
 * attached-dialog window type and FLAG_ALT_FOCUSABLE_IM. The confirm dialog reports one true or
 * false result through ConfirmListener. The choice dialog routes items and buttons to
 * ChoiceListener and is kept in currentDialog so dismissCurrent can cancel it later. Neither shows
 * anything when the token is null or no longer alive.
 */
package com.nordelor.keyboard.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.preferences.dialog.ConfirmDialog;
import com.nordelor.keyboard.preferences.dialog.DialogFactory;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class DialogUtils {
	
	private final static int DIALOG_TYPE_WINDOW = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	
	/**
	 * The last choice dialog built; only one is tracked, so a new showChoiceDialog call replaces
	 * the reference without closing the old dialog.
	 */
	private static AlertDialog currentDialog = null;

	public static Dialog showConfirmDialog(final Context context, IBinder binder,
			String title, String content, final ConfirmListener listener) {
		if (binder == null) return null;
		
		ScreenUtil.init(context);
		ConfirmDialog dialog = (ConfirmDialog) DialogFactory
				.create(context, 7);
		// Token and window type go on the window before show, since they are taken when the window
		// is added.
		Window window = dialog.getWindow();
    	android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = binder;
        lp.type = DIALOG_TYPE_WINDOW;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        if (binder != null && binder.isBinderAlive()) {
        	dialog.show();
        	dialog.setTitleText(title);
            dialog.setContentText(content);
            
            // One-element array so the anonymous listeners can share and change the flag.
            final boolean[] confirmed = {false};
            dialog.setPositiveButton(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmed[0] = true;
					if (listener != null) listener.onResult(true);
				}
			});
            
            // Dismiss fires after OK as well, so false is reported only when OK was not pressed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (listener != null && !confirmed[0]) listener.onResult(false);
				}
			});
            
        } else dialog = null;
        
		// Null when the token was not alive, so callers never hold a dialog that was not shown.
		return dialog;
	}
	
	public static void dismissCurrent() {
		if (currentDialog != null) {
			// cancel rather than dismiss, so the cancel listener given to showChoiceDialog runs.
			currentDialog.cancel();
			currentDialog = null;
		}
	}
	
	public static void showChoiceDialog(final Context context, final IBinder binder,
			int title, int positive, int neutral, int negative,
			List<CharSequence> items, final ChoiceListener listener, DialogInterface.OnCancelListener cancelListener) {
		if (binder == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.icon);
		
		// Copies the list into the array that setItems takes; an empty list gives a dialog with no
		// items.
		CharSequence[] titles = new CharSequence[items.size()];
		int index = 0;
		for (CharSequence t: items) {
			titles[index++] = t;
		}
		
		// Items pass their 0-based index, while the buttons below pass
		// DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE, which are negative,
		// so one ChoiceListener can tell them apart.
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onChoose(which);
			}
		});
		
		// A resource id of 0 leaves that button out.
		if (positive != 0)
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onChoose(which);
				}
			});
		
		if (neutral != 0) 
			builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onChoose(which);
				}
			});
		
		if (negative != 0)
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onChoose(which);
				}
			});
		
		builder.setOnCancelListener(cancelListener);
		builder.setTitle(title);
		
		// Stored before the alive check below, so currentDialog may hold a dialog that was never
		// shown.
		currentDialog = builder.create();
		
    	Window window = currentDialog.getWindow();
    	android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = binder;
        lp.type = DIALOG_TYPE_WINDOW;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        if (binder != null && binder.isBinderAlive()) currentDialog.show();
    }
	
	public interface ConfirmListener {
		void onResult(boolean confirmed);
	}
	
	public interface ChoiceListener {
		void onChoose(int index);
	}
}
