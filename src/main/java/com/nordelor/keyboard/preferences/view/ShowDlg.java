/*
 * Activity that turns an intent's Type extra into an action: opening a store page directly,
 * confirming a store download, offering an update, or asking for a rating. Before each dialog it
 * stores itself in UpdateDialogs.activeActivity, and the dialog buttons and cancel listeners
 * finish it through that static field, so the activity lives about as long as its dialog;
 * onDestroy clears the field.
 */
package com.nordelor.keyboard.preferences.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nordelor.keyboard.base.BaseActivity;
import com.lezhuan.luckykeyboard.R;

public class ShowDlg extends BaseActivity {

	public static String sPrefix = "";
	public static String sPackageName = "";
	public static String sMessage = "";

	private String pkgName = "";
	private int type;
	String message = "";
	String fallbackText = "";
	String tag = "";
	String label = "";
	String dispName = "";
	int titleId  = -1;
	int messageId  = -1;

	private static String resolveString(int id, Context context) {
		return context.getResources().getString(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Type picks the branch, pkname the target package, dispName the name shown in the
		// message, and TitleID and MessageID are string resources. A missing int extra becomes -1,
		// so with no Type the default branch does nothing.
		type = intent.getIntExtra("Type", -1);
		pkgName = intent.getStringExtra("pkname");
		message = intent.getStringExtra("MESSAGE");
		dispName = intent.getStringExtra("dispName");
		titleId = intent.getIntExtra("TitleID", -1);
		messageId = intent.getIntExtra("MessageID", -1);

		switch(type) {

		// Finishes at once only when the store page opened; otherwise the activity stays up with
		// no dialog.
		case 2:
			if (PreferenceHelper.openPlayStoreForApp(this, pkgName, false)) {
				finish();
			}
			break;

		// Types 3 and 5 differ only in the default display name and the option value passed along;
		// a missing dispName falls back to a string resource.
		case 3:
			UpdateDialogs.activeActivity = this;
			if(dispName == null) {
				dispName = resolveString(R.string.type_handwrite, this);
			}
			showConfirmDialog(pkgName, dispName, messageId, titleId, this, 0);
			break;

		case 5:
			UpdateDialogs.activeActivity = this;
			if(dispName == null) {
				dispName = resolveString(R.string.type_dic, this);
			}
			showConfirmDialog(pkgName, dispName, messageId, titleId, this, 1);
			break;

		case 9:
			UpdateDialogs.activeActivity = this;
			if(dispName == null) {
				dispName = resolveString(R.string.ime_name, this);
			}
			// Without a package extra, the update dialog targets this app's own package.
			if(pkgName == null) {
				pkgName = getPackageName();
			}
			showDialog(pkgName, dispName, messageId, titleId, this);
			break;

		case 10:
			UpdateDialogs.activeActivity = this;
			UpdateDialogs u = new UpdateDialogs();
			u.showMarketDialog(this,R.string.assign_marks,R.string.mark_tip, getPackageName());
			break;

		default:
			break;
		}
	}

	/**
	 * The message is the resource text followed by the display name. OK tries the store page for
	 * the package; if that fails, it starts the in-app download through UpdateDialogs, whose
	 * result and cancel handlers finish the host. Otherwise OK finishes the host here. Cancel and
	 * back both finish the host and clear the field.
	 */
	public static void showDialog(final String packageName, final String dispName, final int messageId, final int titleId, final Context context){
		new AlertDialog.Builder(context).setIcon(R.drawable.icon)
		.setMessage(resolveString(messageId, context) + dispName)
		.setTitle(titleId)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (UpdateDialogs.activeActivity != null) {
					UpdateDialogs.activeActivity.finish();
					UpdateDialogs.activeActivity = null;
				}
			}
		})
		.setPositiveButton(resolveString(R.string.Dlg_OK, context),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!PreferenceHelper.openPlayStoreForApp(context, packageName, false)) {
					UpdateDialogs upda = new UpdateDialogs();
					upda.startUpdate(context);
				} else if (UpdateDialogs.activeActivity != null) {
					UpdateDialogs.activeActivity.finish();
					UpdateDialogs.activeActivity = null;
				}
			}
		})
		.setNegativeButton(resolveString(R.string.Dlg_Cancle, context),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (UpdateDialogs.activeActivity != null) {
					UpdateDialogs.activeActivity.finish();
					UpdateDialogs.activeActivity = null;
				}
			}
		}).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateDialogs.activeActivity = null;
	}

	/**
	 * The message is the display name followed by the resource text. OK finishes the host only
	 * when openAppStorePage returns false. Unlike showDialog, these listeners finish the host
	 * without clearing activeActivity, leaving that to onDestroy.
	 */
	public static void showConfirmDialog(final String packageName, final String message, final int messageId, final int titleId, final Context context, final int option) {
		new AlertDialog.Builder(context).setIcon(R.drawable.icon)
		.setMessage(message + PreferenceHelper.getStringRes(messageId, context))
		.setTitle(titleId)
		.setPositiveButton(PreferenceHelper.getStringRes(R.string.Dlg_OK, context),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				boolean shouldFinish = !PreferenceHelper.openAppStorePage(context, null, packageName,
								false, 7,
								new String[] {packageName, message});
				if (UpdateDialogs.activeActivity != null && shouldFinish) {
					UpdateDialogs.activeActivity.finish();
				}
			 }
		})
		.setNegativeButton(PreferenceHelper.getStringRes(R.string.Dlg_Cancle, context),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (UpdateDialogs.activeActivity != null) {
					UpdateDialogs.activeActivity.finish();
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (UpdateDialogs.activeActivity != null) {
					UpdateDialogs.activeActivity.finish();
				}
			}
		}).create().show();
	}
}
