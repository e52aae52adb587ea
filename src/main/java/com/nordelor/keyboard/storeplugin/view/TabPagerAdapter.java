/*
 * Builds one ViewPager page for each visible child category of a store plugin group and creates
 * each page lazily as a TabLoadingView. The constructor fills titles and tabIds in step, and
 * tabPages gets one null slot per title, so the three lists share indexes. A slot is filled the
 * first time ViewPager asks for that page and is kept afterwards. Only the selected page starts
 * loading, and selectTab moves loading between pages and records stats. The pause, resume,
 * refresh, updateData and applyHeadLoading calls reach only pages that already exist.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.ItemActionBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginItem;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<String> titles = new ArrayList<String>();
	private List<Integer> tabIds = new ArrayList<Integer>();
	private List<CategoryListener> tabPages = new ArrayList<CategoryListener>();

	private PluginPackageList catalog;
	public PluginCategory plugin;

	/**
	 * Starts at 1, or at 0 for store types 1 and 11. loadTabs then overrides it with the position
	 * of the last kept category marked as selected.
	 */
	private int selectedIndex = 1;
	private String lastTabId = "-1";
	private String tabTag;

	private boolean refreshing = false;

	public TabPagerAdapter(Context context, PluginCategory plugin,
			PluginPackageList catalog) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.catalog = catalog;
		if (catalog.getStoreType() == 1 || catalog.getStoreType() == 11) {
			selectedIndex = 0;
		}
		this.plugin = plugin;

		loadTabs();
	}

	/**
	 * Filtering applies only to store type 0, and only while KeyboardPackageManager reports that
	 * it is not enabled.
	 */
	private boolean shouldFilterPlugins(){
	    return (catalog!=null && catalog.getStoreType()==0) && !KeyboardPackageManager.getInstance().isEnabled();
    }

	/**
	 * Only style 1 groups get tabs; any other style leaves titles empty and the pager with no
	 * pages. Null children, categories missing from the catalog and categories in state 2 or 4 are
	 * dropped, so a tab position need not match the child's index.
	 */
	private void loadTabs() {
		int style = this.plugin.getStyle();
		List<String> titles = new ArrayList<String>();
		if (style == 1) {
			List<PluginItem> plugins = plugin.getChildren();
            boolean filterPlugins = shouldFilterPlugins();
			for (int i = 0; i < plugins.size(); i++) {
				PluginItem item = plugins.get(i);
				if (item == null) {
					continue;
				}
				PluginCategory category = catalog.getCategory(item.getId());
                if (category!=null && category.getState() != 2 && category.getState() != 4) {
                    // skip entries that point to another app's package
                    if(filterPlugins){
                        ItemActionBean actionBean = category.getAction();
                        String packageName = actionBean==null?null:actionBean.getPackageName();
                        // An entry with an empty package name is kept; only a non-empty name that
                        // differs from this app's package is skipped.
                        if (!TextUtils.isEmpty(packageName)
                                && !TextUtils.equals(packageName, CoolKeyboardApplication.getAppContext().getPackageName()))
                            continue;
                    }

                    titles.add(item.getTitle());
                    tabIds.add(item.getId());
                    if (category.getSelected() == 1) {
                        // Uses the tab position, not the child index. For example, if children 0
                        // and 2 are kept and child 2 is marked selected, selectedIndex becomes 1.
                        selectedIndex = titles.size() - 1;
                    }
                }

			}
		}
		setTitles(titles);
	}

	/**
	 * Each call appends one null page slot per title without clearing earlier slots. A null list
	 * leaves everything unchanged.
	 */
	public void setTitles(List<String> titles) {
		if (titles != null) {
			this.titles = titles;
			for (int i = 0; i < this.titles.size(); i++) {
				tabPages.add(null);
			}
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTitle(position);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	public String getTitle(int position) {
		// Positions past the end give an empty title instead of throwing.
		return position >= titles.size() ? "" : titles.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page stays in tabPages, so instantiateItem later re-adds the same view with its
		// loaded content.
		container.removeView(tabPages.get(position).getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CategoryListener tabPage = tabPages.get(position);
		if (tabPage == null) {
			// Reads the category from the current catalog, so pages created after updateData use
			// the new data.
			PluginCategory category = catalog.getCategory(tabIds.get(position));
			TabLoadingView loadingView = (TabLoadingView) inflater.inflate(
					R.layout.plugin_tab_loadingview_layout, null);
			loadingView.setTabBean(catalog);
			loadingView.setTabInfo(category);
            tabPage = (CategoryListener)loadingView.getView();
			// Only the selected page, or a lone page, loads at once with no delay and scrolls to
			// the tag given to setTag. Other pages wait until selectTab starts them.
			if (position == this.getSelectedIndex() || tabPages.size() == 1) {
                tabPage.setDelayMillis(0);
                tabPage.startLoading();
                tabPage.scrollToPackage(tabTag);
                loadingView.setHeaderLoading(refreshing);
            }
            tabPages.set(position, tabPage);
		}
		container.addView(tabPage.getView());
		return tabPage.getView();
	}

	public void pauseTabs() {
		for (CategoryListener tab : tabPages) {
			if(tab!=null) {
                tab.setContentEnabled(false);
            }
		}
	}

	public void refreshTabs() {
		for (CategoryListener tab : tabPages) {
			if(tab!=null) {
                tab.reloadContent();
            }
		}
	}

	public void resumeTabs() {
		for (CategoryListener tab : tabPages) {
            if(tab!=null) {
                tab.setContentEnabled(true);
            }
		}
	}
	
	/**
	 * Out-of-range indexes are ignored, and tabs that were never instantiated are not started
	 * here.
	 */
	public void selectTab(int index) {
		if (tabIds == null || tabPages == null
				|| index < 0 || tabPages.size() <= index) {
		    // 不合理的情况
			return;
		}

		if (tabPages.get(index) != null) {
			tabPages.get(index).startLoading();
		}

		for (int i = 0; i < tabPages.size(); i++) {
			if (i != index && tabPages.get(i) != null) {
				tabPages.get(i).stopLoading();
			}
		}

		// The tab id becomes both the stat page and the stat source. For example, index 2 with
		// tabIds [5, 7, 9] stores "9", which reportLastTab reuses later.
		if (tabIds.size() > index) {
			lastTabId = String.valueOf(tabIds.get(index));
			StorePluginManager.getInstance().setStatPage(lastTabId);
			StorePluginManager.getInstance().setStatSource(lastTabId);
			// 埋点
			StorePluginManager.getInstance().reportEventWithPage(
					"h000", "-1");
		}
	}

	public PluginCategory getPluginAt(int index) {
	    if(catalog==null || tabIds==null || tabIds.size()<=index)
	        return null;

		return catalog.getCategory(tabIds.get(index));
	}

	public TabLoadingView getViewAt(int index) {
		if (tabPages == null || tabPages.size() <= index) {
			return null;
		}

		CategoryListener ctrl = tabPages.get(index);
		if (ctrl != null) {
			return (TabLoadingView) ctrl.getView();
		}
		return null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public List<CategoryListener> getTabPages() {
		return tabPages;
	}

	public void reportLastTab() {
		// 记录最后一个状态
		if (!"-1".equals(lastTabId)) {
			StorePluginManager.getInstance().setStatPage(lastTabId);
		}
	}

	public void setTag(String tag) {
		tabTag = tag;
	}

	/**
	 * Swaps in the new data and gives each created page its category from the new catalog, looked
	 * up by the stored tab id. titles and tabIds are not rebuilt, so the tab set stays as the
	 * constructor built it.
	 */
	public void updateData(PluginPackageList catalog, PluginCategory plugin) {
		this.catalog = catalog;
		this.plugin = plugin;
        if(tabPages==null || tabIds==null)
            return;

		for (int i = 0; i < tabPages.size(); i++) {
			CategoryListener ctrl = tabPages.get(i);
			if(ctrl!=null) {
                View v = ctrl.getView();
                if (v != null && v instanceof TabLoadingView) {
                    TabLoadingView loadingView = (TabLoadingView) v;
                    loadingView.setTabData(this.catalog, this.catalog.getCategory(tabIds.get(i)));
                }
            }
		}
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void applyHeadLoading(HeadLoadingView.OnLoadFinishListener onLoadFinish) {
	    if(tabPages==null)
	        return;

	    // Clears the refreshing flag so that pages created later do not show header loading.
	    this.refreshing = false;
		TabLoadingView loadingView;
        boolean hasApplied = false;
		for (int i = 0; i < tabPages.size(); i++) {
			CategoryListener ctrl = tabPages.get(i);
			if(ctrl!=null) {
                View v = ctrl.getView();
                if (v != null && v instanceof TabLoadingView) {
                    loadingView = (TabLoadingView) v;
                    loadingView.setHeadLoadingCallback(onLoadFinish);
                    hasApplied = true;
                }
            }
		}
		// When no created TabLoadingView can call it back, the listener is invoked at once so the
		// caller is not left waiting.
		if (!hasApplied && onLoadFinish != null)
			onLoadFinish.onLoadFinish();
	}
}
