/*
 * Loads the TTF font packs on a worker thread and hands them to FontManager. The worker reuses the
 * cached pack list for packs still installed, scans the font assets of packages not covered by the
 * cache and adds the built-in fonts. Progress and completion then push installedPacks into
 * FontManager on the UI thread and notify the listener. Additions, clears and the hand-off to
 * FontManager all happen under lock, because the worker adds to the lists while the UI thread
 * reads them.
 */
package com.nordelor.keyboard.preferences.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.preferences.view.TTFPack;
import com.nordelor.keyboard.theme.ThemeSettings;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * TTF（ttf字体包应用）安装包加载Task
 */
public class FontPackLoadTask extends AsyncTask<Void, Void, Boolean> {

	private Object lock = new Object();
	private ZipPackageManager packSource;
	private Context context;
	private FontLoadListener listener;
	/**
	 * Time of the last UI-side progress update; it starts at 0, so the first update always goes
	 * through.
	 */
	private long lastProgressTime;
	/**
	 * Packs handed to FontManager: everything collected except the current font, plus the built-in
	 * fonts.
	 */
	private List<TTFPack> installedPacks;
	/**
	 * Every cached or scanned pack, including the current font but not the built-ins; it is
	 * written back as the cache and counted for TypeFontCount.
	 */
	private List<TTFPack> allPacks;

	public FontPackLoadTask(Context context) {
		this.context = context;
		installedPacks = new LinkedList<>();
		allPacks = new LinkedList<>();
		packSource = ZipManager.getInstance().getPackageManager(3);
	}

	public void setListener(FontLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		FontManager.getInstance().init(context);

		synchronized (lock) {
			installedPacks.clear();
			allPacks.clear();
		}

		if (listener != null) {
			listener.onLoadStart2();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadPacks(params);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Boolean aBoolean) {
		onLoadCancelled(aBoolean);
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		onLoadFinished(aBoolean);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		onLoadProgress(values);
	}

	/**
	 * 正在加载中的操作
	 */
	protected Boolean loadPacks(Void... params) {
		// 刷新packageNames
		packSource.refreshPackageNames();
		List<String> packageNames = packSource.getPackageNames();

		// 获取快速载入的字体包名，比较
		HashMap<String, Boolean> loadMap = new HashMap<>();

		// 载入缓存中的字体
		LinkedList<TTFPack> cachePackList = null;
		// The cache is a LinkedList of TTFPack that FileUtil reads from the app files directory;
		// without the file the cached pass is skipped.
		if (new File(context.getFilesDir().getAbsolutePath() + File.separator + "ttf_packs_2.19").exists()) {
			cachePackList = (LinkedList<TTFPack>) FileUtil.loadObject("ttf_packs_2.19", context
					.getApplicationContext());
		}

		boolean cacheChanged = false;
		boolean loadedUnLoad = false;

		if (cachePackList != null && !cachePackList.isEmpty()) {
			long lastNotifyPackTime = System.currentTimeMillis();
			// Uninstalled cached packs are dropped. Plugin fonts are only recorded in loadMap,
			// while the first non-plugin pack triggers one scan of every package not yet in
			// loadMap. E.g. cache [A plugin, B other, C plugin] with packages [A, C, D]: at B,
			// loadMap holds only A, so C and D are scanned.
			for (TTFPack pack : cachePackList) {
				if (isCancelled()) {
					return false;
				}

				// 判断安装包是否安装
				boolean installed = FontManager.isPackInstalled(context, pack);

				// 字体包已删除
				if (!installed) {
					continue;
				}

				if (FontManager.isPluginFont(pack.pack_name)) {
					loadMap.put(pack.pack_name, true);
				} else if (!loadedUnLoad) {
					loadedUnLoad = true;

					List<String> unLoadedPacks = new LinkedList<>();
					if (packageNames != null && !packageNames.isEmpty()) {
						for (String pkgName : packageNames) {
							if (!loadMap.containsKey(pkgName)) {
								unLoadedPacks.add(pkgName);
							}
						}
					}

					cacheChanged = !unLoadedPacks.isEmpty();

					collectPacks(unLoadedPacks);
				}

				synchronized (lock) {
					FontManager fontManager = FontManager.getInstance();

					if (!fontManager.isCurrentFont(pack)) {
						installedPacks.add(pack);
					}
					allPacks.add(pack);
				}

				// 刷新时间，每个>10ms，需要唤醒通知一次
				if (System.currentTimeMillis() - lastNotifyPackTime >= 10) {
					lastNotifyPackTime = System.currentTimeMillis();
					// 更新 Font类型
					publishProgress();
				}
			}

			// Final publish so packs added after the last throttled publish reach the UI.
			publishProgress();

		}

		// Reached when the cache was missing or empty, or held no installed non-plugin pack; every
		// package not in loadMap is then scanned and the built-ins are added here.
		if (!loadedUnLoad) {
			// 该字体包未被载入
			List<String> unLoadedPacks = new LinkedList<>();

			if (packageNames != null && !packageNames.isEmpty()) {
				for (String pkgName : packageNames) {
					if (!loadMap.containsKey(pkgName)) {
						// Package未被载入
						unLoadedPacks.add(pkgName);
					}
				}
			}

			cacheChanged = !unLoadedPacks.isEmpty();

			collectPacks(unLoadedPacks);
		}

		// Five is added to the collected count, e.g. 12 packs store 17. The cache is rewritten
		// only when new packages were scanned and something was collected, so an empty result
		// never overwrites it.
		int fontCount = allPacks.size() + 5;
		if (cacheChanged && !allPacks.isEmpty()) {
			// 字体包信息改变，生成缓存
			FileUtil.saveObject("ttf_packs_2.19", context, allPacks);
		}

		ThemeSettings.putInt(context.getApplicationContext(), "TypeFontCount", fontCount);

		return true;
	}

	private void collectPacks(List<String> unLoadedPacks) {
		// 核心部分，遍历并统计出真正的安装包信息
		// 1.所有asserts下字体文件;
		scanAssetPacks(unLoadedPacks);

		// 2.默认字体
		List<TTFPack> defaultPacks = FontManager.getInstance().getBuiltinFonts(true);
		synchronized (lock) {
			installedPacks.addAll(defaultPacks);
		}

		// 更新 Font类型
		publishProgress();
	}

	/**
	 * A package whose context cannot be created, or whose fonts/ assets yield nothing, is skipped.
	 * Cancellation is checked before each package and again before its packs are added.
	 */
	private void scanAssetPacks(List<String> packageNames) {
		if (packageNames == null || packageNames.isEmpty()) {
			return;
		}

		CoolKeyboardApplication.getAppContext();
		long lastNotifyPackTime = System.currentTimeMillis();
		for (String packageNaem : packageNames) {
			if (isCancelled()) {
				return;
			}

			// 获取Context
			Context packContext = packSource.createContext(context, packageNaem);
			if (packContext == null) {
				continue;
			}

			List<TTFPack> packs = FontManager.scanAssetFonts(
					packContext.getAssets(),
					packageNaem,
					"fonts/",
					0);

			if (packs == null || packs.isEmpty()) {
				continue;
			}

			synchronized (lock) {
				if (!isCancelled()) {
					for (TTFPack pack : packs) {
						synchronized (lock) {
							FontManager fontManager = FontManager.getInstance();

							if (!fontManager.isCurrentFont(pack)) {
								installedPacks.add(pack);
							}
							allPacks.add(pack);
						}
					}
				}
			}

			// 每>=10ms通知一次，避免过于频繁
			if (System.currentTimeMillis() - lastNotifyPackTime >= 10) {
				lastNotifyPackTime = System.currentTimeMillis();
				// 更新 Font类型
				publishProgress();
			}

		}

		// 更新 Font类型
		publishProgress();
	}

	/**
	 * 加载结束操作
	 */
	protected void onLoadFinished(Boolean bSuccess) {
		// Runs on the UI thread after an uncancelled load. It always pushes the complete list, so
		// updates dropped by the progress throttle are not lost.
		super.onPostExecute(bSuccess);

		synchronized (lock) {
			FontManager fontManager = FontManager.getInstance();
			fontManager.addFonts(installedPacks);
		}

		if (listener != null) {
			listener.onPacksChanged2();
		}

		if (listener != null) {
			listener.onLoadDone2();
		}
	}

	/**
	 * 正在加载中进度的操作
	 */
	protected void onLoadProgress(Void... values) {
		super.onProgressUpdate(values);

		// 距上次通知超过10ms才再通知一次
		long currentTime = System.currentTimeMillis();
		// Updates within 10 ms of the previous one are dropped: after one at 1000, a call at 1008
		// is skipped and one at 1011 runs.
		if (currentTime - lastProgressTime <= 10) {
			return;
		}
		lastProgressTime = currentTime;

		synchronized (lock) {
			FontManager fontManager = FontManager.getInstance();
			fontManager.addFonts(installedPacks);
		}

		if (listener != null) {
			listener.onPacksChanged2();
		}
	}

	/**
	 * 被取消时执行
	 */
	@SuppressLint("NewApi")
	protected void onLoadCancelled(Boolean bSuccess) {
		// Runs instead of onLoadFinished when the task was cancelled, so FontManager gets no final
		// list.
		super.onCancelled(bSuccess);
		if (listener != null) {
			listener.onLoadAborted2();
		}
	}

	/**
	 * All callbacks arrive on the UI thread: start once, packs-changed on progress and at the end,
	 * then either done or aborted.
	 */
	public interface FontLoadListener {
		void onLoadStart2();

		void onPacksChanged2();

		void onLoadDone2();

		void onLoadAborted2();
	}
}
