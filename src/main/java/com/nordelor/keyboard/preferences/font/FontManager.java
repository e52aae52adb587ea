/*
 * Holds the keyboard's font list and current font in a process-wide singleton. Fonts are TTFPack
 * pairs of package name and path: "system" means a font file path, "Default" means an index 0–4
 * into Android's built-in typefaces, and any other name is a font plugin whose assets hold the
 * file. init resets the caches and adds the current font, falling back to built-in index 0 when
 * its package is missing. addFonts and loadOnlineFonts add local and store entries, and
 * getAllFonts merges them. getTypeface resolves a pair to a Typeface and caches it.
 */
package com.nordelor.keyboard.preferences.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;
import com.nordelor.keyboard.preferences.view.TTFPack;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.FontItem;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.theme.ThemeSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FontManager {

	private static FontManager instance;
	private boolean initialized;

	private String fontPackName;
	private String fontPath;
	private LinkedList<FontItem> installedFonts;
	private LinkedList<FontItem> onlineFonts;
	/**
	 * Holds up to 100 resolved typefaces. It is created in init and nulled by release, after which
	 * getTypeface returns null.
	 */
	private LruCache<TTFPack, Typeface> typefaceCache;

	public static final String[] builtinFontNames = new String[] { "DEFAULT", "DEFAULT_BOLD", "MONOSPACE", "SANS_SERIF", "SERIF" };

	private ZipPackageManager pluginManager;
	/**
	 * Source labels per plugin package name, up to 50 entries.
	 */
	private LruCache<String, String> nameCache;
	private int fontCount = 0;

	private FontManager() {
		pluginManager = ZipManager.getInstance().getPackageManager(3);
	}

	public static synchronized FontManager getInstance() {
		if(instance == null) {
			instance = new FontManager();
		}
		return instance;
	}


	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void init(Context ctx) {
		if(installedFonts != null) {
			installedFonts.clear();
		}

		if(typefaceCache != null) {
			typefaceCache.evictAll();
		}
		
		if(nameCache != null) {
			nameCache.evictAll();
		}
		
		installedFonts = new LinkedList<FontItem>();
		typefaceCache = new LruCache<TTFPack, Typeface>(100);
		nameCache = new LruCache<String, String>(50);
		
		// Restores the count saved under TypeFontCount, or 0 when none is stored.
		fontCount = ThemeSettings.getInt(ctx.getApplicationContext(), "TypeFontCount", 0);
		
		loadDefaultFonts(ctx);
	}

	private void loadDefaultFonts(Context ctx) {
		// When isPackInstalled rejects the current font, the choice is reset to "Default:0" both
		// in settings and in memory. The retry then finds "Default" installed, so the recursion
		// stops after one level.
		TTFPack pack = new TTFPack(getFontPackName(), getFontPath());
		if(isPackInstalled(ctx, pack)) {
			installedFonts.add(toFontItem(pack));
		} else {
			ThemeSettings.putString(ctx.getApplicationContext(), "TypeFont", "theme_phone", "Default:0");
			setFont("Default", "0");
			loadDefaultFonts(ctx);
		}
	}
	
	public List<TTFPack> getBuiltinFonts(boolean excludeCurrent) {
		LinkedList<TTFPack> list = new LinkedList<TTFPack>();
		TTFPack item;
		// Five entries, one per name in builtinFontNames, with paths "0" to "4"; excludeCurrent
		// drops the one matching the current font.
		int len = 5;
		for(int i = 0; i < len; i ++) {
			item = new TTFPack("Default", String.valueOf(i));
			if(!excludeCurrent || !isCurrentFont(item)) {
				list.add(item);
			}
		}
		return list;
	}

	public List<FontItem> getAllFonts(boolean includeOnline) {
		LinkedList<FontItem> list = new LinkedList<FontItem>();
		if(installedFonts != null) {
			list.addAll(installedFonts);
		}

		if(includeOnline && onlineFonts != null) {
			FontItem item;
			for(int i = 0; i < onlineFonts.size(); i ++) {
				item = onlineFonts.get(i);
				if(item != null) {
					// Online fonts whose plugin is already available are skipped. Each other one
					// is inserted at its store position if that index exists, otherwise appended.
					// For example, with 3 installed fonts, positions 1 and 7 go to index 1 and
					// then to the end.
					if(!pluginManager.isPackageAvailable(item.getPackageName())) {
						if(item.getPosition() < list.size()) {
							list.add(item.getPosition(), item);
						} else {
							list.add(item);
						}
					}
				}
			}
		}
		return list;
	}

	public void addFonts(List<TTFPack> list) {
		if(installedFonts != null && list != null && !list.isEmpty()) {
			installedFonts.addAll(toFontItems(list));
			// The caller's list is cleared after its fonts are copied in, so passing the same list
			// again adds nothing.
			list.clear();
		}
	}

	public void loadOnlineFonts(PluginPackageList pkgs) {
		if(pkgs == null) {
			return;
		}

		// Expects a main category of type 1 whose first child is a type-2 category holding the
		// font items. Any other shape returns before onlineFonts is touched.
		PluginCategory category = pkgs.getCategory(pkgs.getMainCategoryId());
		if(category == null || category.getType() != 1) {
			return;
		}

		int id = category.getChildCategoryId(0);
		if(-1 == id) {
			return;
		}

		category = pkgs.getCategory(id);
		if(category == null || category.getType() != 2) {
			return;
		}

		List<StoreItemBean> list = category.getItems();
		if(list == null || list.isEmpty()) {
			return;
		}

		if(onlineFonts == null) {
			onlineFonts = new LinkedList<FontItem>();
		} else {
			// A reload replaces the earlier online list. Store items without app info are dropped
			// by toOnlineFontItem.
			onlineFonts.clear();
		}
		FontItem item;
		for(int i = 0; i < list.size(); i ++) {
			item = toOnlineFontItem(list.get(i));
			if(item != null) {
				onlineFonts.add(item);
			}
		}

	}

	public void release() {
		if(installedFonts != null) {
			installedFonts.clear();
		}
		installedFonts = null;
		if(typefaceCache != null) {
			typefaceCache.evictAll();
		}
		typefaceCache = null;
		if(nameCache != null) {
			nameCache.evictAll();
		}
		nameCache = null;
		if(onlineFonts != null) {
			onlineFonts.clear();
		}
		onlineFonts = null;
		// The next getInstance builds a fresh manager, which has no lists or caches until init
		// runs.
		instance = null;
	}

	public int getFontCount() {
		return fontCount;
	}

	public void setFontCount(int fontCount) {
		this.fontCount = fontCount;
	}

	public int getInstalledCount() {
		if(installedFonts == null) {
			return 0;
		}
		return installedFonts.size();
	}

	public Typeface getTypeface(Context ctx, TTFPack pack) {
		if(pack != null && typefaceCache != null) {
			Typeface tf = typefaceCache.get(pack);
			if(tf == null) {
				// On a cache miss the pack is resolved by kind: a "system" file is read only if it
				// exists, and "Default" parses its path as a built-in index. Plugin fonts are
				// loaded from the plugin's assets. Only non-null results are cached, so a failed
				// lookup is tried again next time.
				if("system".equals(pack.pack_name)) {
					File file = new File(pack.am_path);
					if(file.exists()) {
						try {
							tf = Typeface.createFromFile(pack.am_path);
						} catch(Exception e) {
							// Do nothing
						}
					}
				} else if("Default".equals(pack.pack_name)) {
					tf = getBuiltinTypeface(Integer.parseInt(pack.am_path));
				} else {
					Context context = pluginManager.createContext(CoolKeyboardApplication.getAppContext(), pack.pack_name);
					if(context == null) {
						return null;
					}
					AssetManager am = context.getAssets();
					try {
						tf = Typeface.createFromAsset(am, pack.am_path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(tf != null) {
					typefaceCache.put(pack, tf);
				}
			}

			return tf;
		}
		return null;
	}

	public boolean isCurrentFont(TTFPack pack) {
		// The current font is loaded lazily from the TypeFont setting, defaulting to "Default:0",
		// while either part is still unset.
		if(fontPackName == null || fontPath == null) {
			Context ctx = CoolKeyboardApplication.getAppContext();
			if(ctx == null) {
				return false;
			}
			setFontFromString(ThemeSettings.getString2(ctx, "TypeFont", "theme_phone", "Default:0"));
		}
		return TextUtils.equals(fontPackName, pack.pack_name) && TextUtils.equals(fontPath, pack.am_path);
	}

	public void setFontFromString(String fontName) {
		if(!TextUtils.isEmpty(fontName)) {
			// The format is "package:path"; for example, "Default:3" selects SANS_SERIF. A string
			// with no colon, and an empty string, leave the current font unchanged.
			String[] names = fontName.split(":");
			if(names.length < 2) {
				return;
			}
			setFont(names[0], names[1]);
		}
	}
	
	public void setFont(String packName, String path) {
		fontPackName = packName;
		this.fontPath = path;
	}

	public String getFontPackName() {
		return fontPackName;
	}

	public String getFontPath() {
		return fontPath;
	}

	public List<FontItem> toFontItems(List<TTFPack> list) {
		LinkedList<FontItem> itemList = new LinkedList<FontItem>();
		if(list != null) {
			FontItem item;
			for(int i = 0; i < list.size(); i ++) {
				item = toFontItem(list.get(i));
				if(item != null) {
					itemList.add(item);
				}
			}
		}

		return itemList;
	}

	public FontItem toFontItem(TTFPack pack) {
		FontItem item;
		if(pack == null || TextUtils.isEmpty(pack.pack_name) || TextUtils.isEmpty(pack.am_path)) {
			return null;
		} else {
			item = new FontItem();
			item.setPack(pack);
			item.setOnline(false);
			String packName = pack.pack_name;
			item.setPackageName(packName);
			if("system".equals(packName)) {
				item.setName(getFontNameFromPath(pack.am_path));
				item.setSource("System");
			} else if("Default".equals(packName)) {
				int val = Integer.valueOf(pack.am_path);
				// Indexes 5 and up are shown as DEFAULT, as getBuiltinTypeface treats unknown
				// values the same way.
				val = (val >= 5) ? 0 : val;
				item.setName(builtinFontNames[val]);
				item.setSource("示例键盘");
			} else {
				if(nameCache == null) {
					nameCache = new LruCache<String, String>(50);
				}
				String name = nameCache.get(packName);
				// A plugin that cannot give a context yields null, so toFontItems leaves it out. A
				// label missing from the cache gets the fixed placeholder stored on the next
				// lines.
				Context context = pluginManager.createContext(CoolKeyboardApplication.getAppContext(), packName);
				if(context == null) {
					return null;
				}
				if(name == null) {
					name = "示例键盘";
					nameCache.put(packName, name);
				}
				item.setName(getFontNameFromPath(pack.am_path));
				item.setSource(name);
			}
		}

		return item;
	}

	public FontItem toOnlineFontItem(StoreItemBean storeItem) {
		if(storeItem == null) {
			return null;
		}

		AppInfoBean app;
		app = storeItem.getAppInfo();
		if(app == null) {
			return null;
		}

		FontItem item = new FontItem();
		item.setOnline(true);
		String preview = storeItem.getPreview();
		// The store item's own preview is used, and the app's preview is the fallback when it is
		// empty.
		item.setPreviewUrl(TextUtils.isEmpty(preview) ? app.getPreview() : preview);
		item.setPosition(storeItem.getPosition());
		item.setDownloadUrl(app.getDownUrl());
		item.setMapId(app.getMapId());
		item.setPackageName(app.getPackageName());
		String title = app.getName();
		item.setName(TextUtils.isEmpty(title) ? "Online Font" : title);
		item.setSource("online");
		return item;
	}

	public static String getFontNameFromPath(String path) {
		if(path == null) {
			return "";
		}
		// Returns the text between the last '/' and the last '.'; for example, "fonts/Roboto.ttf"
		// gives "Roboto". No dot, or a dot before the slash, gives an empty string.
		int pos = path.lastIndexOf('/');
		int pos2 = path.lastIndexOf('.');
		if((pos + 1) > pos2) {
			return "";
		}
		return path.substring(pos + 1, pos2);
	}

	public static Typeface getBuiltinTypeface(int val) {
		Typeface tf;
		switch(val) {
		case 1:
			tf = Typeface.DEFAULT_BOLD;
			break;
		case 2:
			tf = Typeface.MONOSPACE;
			break;
		case 3:
			tf = Typeface.SANS_SERIF;
			break;
		case 4:
			tf = Typeface.SERIF;
			break;
		case 0:
		default:
			tf = Typeface.DEFAULT;
			break;
		}
		return tf;
	}
	
	public static boolean isPackInstalled(Context ctx, TTFPack pack) {
		if(pack == null || ctx == null) {
			return false;
		}
		// Built-in and system fonts always count as installed. Other packages are checked with
		// plugin manager 3, the same one the constructor uses.
		if("Default".equals(pack.pack_name) || "system".equals(pack.pack_name)) {
			return true;
		} else {
			return ZipManager.getInstance().getPackageManager(3).isPackageAvailable(pack.pack_name);
		}
	}
	
	public static boolean isFontInstalled(Context ctx, String fontName) {
		if(!TextUtils.isEmpty(fontName)) {
			String[] names = fontName.split(":");
			if(names.length < 2) {
				return false;
			}
			return isPackInstalled(ctx, new TTFPack(names[0], names[1]));
		}
		return false;
	}

	public static List<TTFPack> scanAssetFonts(AssetManager am, String packName, String path, int depth) {
		List<TTFPack> list = new ArrayList<TTFPack>();
		// Called with depth 0, it looks at the start path and its direct entries and nothing
		// deeper.
		if(depth > 1) {
			return list;
		}
		try {
			// A trailing separator is stripped before the .ttf test and the listing, while
			// children are built from the unstripped path. For example, "fonts/" lists "fonts" and
			// recurses into "fonts/a.ttf/", which is stripped and matched.
			String fullPath = path.length() > 1
					&& path.charAt(path.length() - 1) == File.separatorChar ? path.substring(0, path.length() - 1) : path;
					if(fullPath != null && fullPath.endsWith(".ttf")) {
						list.add(new TTFPack(packName, fullPath));
						return list;
					}
					String files[] = am.list(fullPath);
					if(files == null || files.length == 0) {
						return list;
					}
					for(String file : files) {
						list.addAll(scanAssetFonts(am, packName, path + file + File.separator, depth + 1));
					}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static boolean isPluginFont(String packName) {
		if(TextUtils.isEmpty(packName)) {
			return false;
		}
		return packName.startsWith("com.coolkeyboard.font.") 
				|| packName.startsWith("com.coolkeyboard.plugin.font.");
	}
}
