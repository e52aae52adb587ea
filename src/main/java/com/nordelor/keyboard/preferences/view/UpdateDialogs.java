/*
 * Shows the dialogs around an in-app update: download progress, no-network and info messages, and
 * a store rating prompt. startUpdate checks the network, shows a cancellable progress dialog and
 * runs DownloadTask. The task's callbacks size and advance the bar, and its result picks an info
 * dialog, the no-market dialog or installing the downloaded file. The static activeActivity holds
 * a host activity that the result and cancel handlers finish and clear. Each instance keeps the
 * context, task and progress dialog of one download.
 */
package com.nordelor.keyboard.preferences.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.network.NetworkUtil;
import com.lezhuan.luckykeyboard.R;

import java.io.File;

public class UpdateDialogs {

	/**
	 * Host activity set by ShowDlg. Handlers here check it for null, finish it and then reset the
	 * field to null.
	 */
	public static Activity activeActivity;

	private int totalKb;
	private Context context = null;
	/**
	 * True until the first progress callback, which uses it to set the bar's maximum once from the
	 * reported total size.
	 */
	private boolean maxPending;
	private DownloadTask downloadTask;
	private ProgressDialog progressDialog;
	/**
	 * When non-null, applyWindowToken attaches this instance's info and no-network dialogs to the
	 * window behind this token.
	 */
	private IBinder windowToken = null;

	/**
	 * Shown when the download returns no result at all.
	 */
	public void showNoMarketDialog(Context context) {
		new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.voice_search_download_no_market_title)
		.setMessage(R.string.erro_connectServer)
		.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private String resolveString(int id, Context context) {
		return context.getResources().getString(id);
	}

	private void openWirelessSettings(Context context) {
		Intent intent;
		// API 11 and newer use the public wireless settings action. Older versions target the
		// settings app's WirelessSettings activity by component.
		if (Build.VERSION.SDK_INT >= 11) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent("/");
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings"));
			// This replaces the action set by the constructor on this path, so the component
			// decides where it goes.
			intent.setAction("android.intent.action.VIEW");
		}
		// NEW_TASK lets the intent start from a non-activity context. A failure to start the
		// screen is caught and logged rather than thrown.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNoNetDialog(final Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(resolveString(R.string.Dlg_Nonet_Setting, context),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openWirelessSettings(context);
			}
		})
		.setNegativeButton(resolveString(R.string.Dlg_Cancle, context),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The dialog is shown once a window token is present, either set by applyWindowToken
		// or already in the dialog's attributes, or when the context is an activity.
		AlertDialog dlg = builder.create();
		applyWindowToken(dlg);
		if (getWindowToken(dlg) != null || context instanceof Activity) {
			dlg.show();
		}
	}

	/**
	 * Returns null when the dialog, its window or its layout attributes are missing; otherwise it
	 * returns whatever token the window attributes hold.
	 */
	public IBinder getWindowToken(Dialog dialog) {
		if (dialog == null) {
			return null;
		}

		Window win = dialog.getWindow();
		if (win == null) {
			return null;
		}
		android.view.WindowManager.LayoutParams attrs = win.getAttributes();
		if (attrs == null) {
			return null;
		}

		return attrs.token;
	}

	public void showInfoDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(resolveString(R.string.Dlg_OK, context),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog dlg = builder.create();
		applyWindowToken(dlg);
		// As with the no-network dialog, this is shown only with a window token or an activity
		// context; otherwise it is created but not shown.
		if (getWindowToken(dlg) != null || context instanceof Activity) {
			dlg.show();
		}
	}

	/**
	 * When offline, only the no-network dialog is shown. Online, the progress bar starts with a
	 * maximum of 100 until the first callback supplies the real size.
	 */
	@TargetApi(11)
	public void startUpdate(final Context context) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			downloadTask = null;
			this.context = context;

			progressDialog = new ProgressDialog(context);

			progressDialog.setIcon(R.drawable.icon);

			progressDialog.setProgress(0);
			progressDialog.setMax(100);

			progressDialog.setTitle(resolveString(R.string.L2_SofewareUpdata_Main,
					UpdateDialogs.this.context));
			progressDialog.setMessage(resolveString(R.string.Dlg_updatasoft_message,
					UpdateDialogs.this.context));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			// From API 11, the bar counts kilobytes with a custom number format; older versions
			// keep raw byte counts.
			if (Build.VERSION.SDK_INT > 10) {
				progressDialog.setProgressNumberFormat("%1dKb/%2dKb");
			}

			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					resolveString(R.string.Dlg_Cancle, UpdateDialogs.this.context),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			// Cancelling, by the button or by back, stops an unfinished task without interrupting
			// its thread; the download sees this through isDownloadCancelled. The host activity is
			// then finished.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if(downloadTask != null) {
						if (!downloadTask.getStatus().equals(DownloadTask.Status.FINISHED)) {
							downloadTask.cancel(false);
						}
					}
					if (activeActivity != null) {
						activeActivity.finish();
						activeActivity = null;
					}
				}
			});

			progressDialog.setCancelable(true);
			progressDialog.show();

			downloadTask = new DownloadTask();
			if (downloadTask != null) {
				maxPending = true;
				downloadTask.execute("");
			}
		} else {
			showNoNetDialog(context,
					resolveString(R.string.L2_SofewareUpdata_Main, context),
					resolveString(R.string.Thread_warn_no_net, context));
		}
	}

	private class DownloadTask extends AsyncTask<String, Integer, String>
	implements NetworkUtil.DownloadCallback {

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloadResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		/**
		 * Runs on the background thread and passes this task as the progress and cancel callback.
		 * The returned string is interpreted by onDownloadResult.
		 */
		protected String downloadFile(String... params) {
			return NetworkUtil.downloadUpdate(null, downloadTask, true, context);
		}

		@Override
		public void onProgress(int totalSize, int downloadedSize) {
			if (Build.VERSION.SDK_INT > 10) {
				totalKb = totalSize / 1024;
			} else {
				totalKb = totalSize;
			}

			if (maxPending) {
				maxPending = false;
				progressDialog.setMax(totalKb);
			}

			publishProgress(downloadedSize);
		}

		@Override
		public boolean isDownloadCancelled() {
			return isCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Applies the same unit rule as onProgress, so 524,288 downloaded bytes shows as 512 of
		 * 2048 on API 11 and newer.
		 */
		protected void updateProgress(Integer... values) {
			if (Build.VERSION.SDK_INT > 10) {
				progressDialog.setProgress(values[0] / 1024);
			} else {
				progressDialog.setProgress(values[0]);
			}
		}

		/**
		 * A null result shows the no-market dialog. latest and filenotfound show info messages,
		 * and any other string is taken as a file name in the app's private files directory and
		 * handed to the installer. Every branch dismisses the progress dialog before the host
		 * activity is finished.
		 */
		protected void onDownloadResult(String result) {
			if (result != null) {
				if (result.equals("latest")) {
					progressDialog.dismiss();
					showInfoDialog(
							context,
							resolveString(R.string.L2_SofewareUpdata_Main, context),
							resolveString(R.string.Thread_updatasoft_warn1, context));
				} else if (result.equals("filenotfound")) {
					progressDialog.dismiss();
					showInfoDialog(
							context,
							resolveString(R.string.L2_SofewareUpdata_Main, context),
							resolveString(R.string.Thread_updatasoft_warn2, context));
				} else {
					progressDialog.dismiss();
					File file = context.getFileStreamPath(result);
					PreferenceHelper.installApk(context, file);
				}
			} else {
				progressDialog.dismiss();
				showNoMarketDialog(context);
			}
			if (activeActivity != null) {
				activeActivity.finish();
				activeActivity = null;
			}
		}

	}

	/**
	 * Without a stored token, the dialog is left unchanged.
	 */
	private void applyWindowToken(AlertDialog dlg) {
		if (windowToken != null) {
			Window win = dlg.getWindow();
			WindowManager.LayoutParams param = win.getAttributes();
			param.token = windowToken;
			param.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			win.setAttributes(param);
			win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

	/**
	 * Makes the dialog an attached application dialog on the window that owns the given token, and
	 * adds FLAG_ALT_FOCUSABLE_IM, which changes how the window relates to the input method.
	 */
	public static void attachToken(Dialog dlg, IBinder token) {
		Window win = dlg.getWindow();
		WindowManager.LayoutParams param = win.getAttributes();
		param.token = token;
		param.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		win.setAttributes(param);
		win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * OK opens the market details page for the package through a context of the
	 * com.android.vending package, ignoring any failure. Both OK and cancel then finish and clear
	 * the host activity.
	 */
	public void showMarketDialog(final Context context, int titleId, int messageId, final String packageName) {
		new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(titleId)
		.setMessage(messageId)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (activeActivity != null) {
					activeActivity.finish();
					activeActivity = null;
				}
			}
		})
		.setPositiveButton(R.string.Dlg_OK,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String uri = "market://details?id=" + packageName;
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					Context packageContext = AppUtil.createPackageContext(context, "com.android.vending");
					packageContext.startActivity(goToMarket);
				} catch (Exception e) {
				}
				if (activeActivity != null) {
					activeActivity.finish();
					activeActivity = null;
				}
			}
		})
		.create().show();
	}

}
