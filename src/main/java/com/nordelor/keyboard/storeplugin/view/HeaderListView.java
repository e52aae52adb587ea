/*
 * A store list page that shows one category's items in a ListViewPage, with a loading header, a
 * banner header and a footer spacer around them. setTabBean or setCategory must supply the data
 * source before setTabInfo, because the store type it reports selects how items are filtered,
 * which adapter draws them and whether key tones are registered. Items are filtered (installed
 * packages dropped, key-tone info converted) and handed to the adapter. When scrolling nears the
 * end, the next page is requested and comes back through onResponse to be appended. Attaching and
 * detaching the view hooks and unhooks the adapter and the scroll callback.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.common.util.PackageUtils;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.shop.KeyToneManager;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.adapter.BaseStoreAdapter;
import com.nordelor.keyboard.storeplugin.adapter.PluginListAdapter;
import com.nordelor.keyboard.storeplugin.adapter.StickerStoreAdapter;
import com.nordelor.keyboard.storeplugin.adapter.ThemeFlowAdapter;
import com.nordelor.keyboard.storeplugin.adapter.TopicAdapter;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.ItemActionBean;
import com.nordelor.keyboard.storeplugin.bean.KeyToneDataBean;
import com.nordelor.keyboard.storeplugin.bean.KeyToneInfoBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.store.ThemeDetailLauncher;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderListView extends FrameLayout implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ThemeResponseListener, PageLifecycleView, ThemeActionListener, CategoryListener {
    private LayoutInflater inflater;
	private Resources resources;

	private FrameLayout contentLayout;
	private LinearLayout emptyLayout;

	/**
	 * Filtered items backing the adapter; showCategory and reloadItems replace the list, while
	 * appendCategory and setCategory grow or clear it in place.
	 */
	private List<StoreItemBean> items = new ArrayList<>();
	private ListViewPage listView;

	/**
	 * Supplies the store type and request parameters; most methods dereference it without a null
	 * check.
	 */
	private PluginPackageList dataSource;
	/**
	 * Category whose id loadFromData looks up in each page response.
	 */
	private PluginCategory category;
	/**
	 * Id sent with each page request from onValuesChanged.
	 */
	private int categoryId;

	/**
	 * Category that refresh and onConfigurationChanged rebuild from; its id also goes to
	 * ThemeFlowAdapter.
	 */
	private PluginCategory selectedCategory;
	/**
	 * 1 when the first item carrying topic or app info carries topic info, 4 when it carries app
	 * info; if no item carries either, the previous value stays.
	 */
	private int itemType;
    private BaseStoreAdapter<StoreItemBean> adapter;

	/**
	 * Paging state copied from the latest category or response; a request is made only while
	 * currentPage < totalPages.
	 */
	private int currentPage;
	private int totalPages;

	private ViewStub loadingViewStub;

	private LinearLayout moreThemeView; // 首页的更多主题，添加新主题
	/**
	 * Cleared when an app item's action names another package, and never set back to true in this
	 * class; when false, the theme-flow adapter gets ratio 1.57 instead of 0.8.
	 */
	private boolean showAddButton = true; // 默认显示 添加主题
    private FrameLayout bannerLayout;
    private View footerView;
    private HeadLoadingView loadingView;
	private boolean headerLoading = false;
	private boolean useTopSelector = true;
	/**
	 * Set by pauseContent; resumeContent leaves it unchanged.
	 */
	private boolean paused = false;

	private ThemeDetailLauncher launcher;

	/**
	 * Measurements cached across layout passes: bannerHeight keeps the last non-zero banner
	 * height, while itemHeight and headerOffset are computed once.
	 */
	private int bannerHeight = 0;
	private int itemHeight = 0;
	private int extraOffset = 0;
	private int headerOffset = 0;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());

		resources = getContext().getResources();

		emptyLayout = (LinearLayout) findViewById(R.id.header_view_empty_layout);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyLayout.getLayoutParams();
		// Reserves a bottom margin the height of the more-theme bar under the empty message.
		layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.play_more_theme_height));

		contentLayout = (FrameLayout) findViewById(R.id.header_view_content_layout);

		// Inflated without a parent; addLayoutListener checks whether it is a child of this view.
		moreThemeView = (LinearLayout) inflater.inflate(R.layout.play_more_theme, null);

		LinearLayout moreThemeAdd = (LinearLayout) moreThemeView.findViewById(R.id.play_more_theme_add);
		moreThemeAdd.setBackgroundResource(R.drawable.plugin_action_bar_back_selector);
		TextView moreThemeAddTitle = (TextView) moreThemeAdd.findViewById(R.id.play_more_theme_add_title);
		moreThemeAddTitle.setTextColor(resources.getColor(R.color.play_more_theme_title));

	}

	@Override
	public void onClick(View v) {
		// nothing now
	}

	@Override
	public void setTabInfo(PluginCategory category) {
		if (category == null) {
			return;
		}

		selectedCategory = category;
		showCategory(category);
		StorePluginManager.getInstance().setStatPage(String.valueOf(category.getId()));
	}

	/**
	 * Each call discards the previous ListViewPage and inflates a fresh one at index 0, so
	 * headers, footer and adapter are all rebuilt.
	 */
	private void showCategory(PluginCategory category) {
		if (listView != null) {
			// The old list is unhooked first so it stops reporting scroll values to this view.
			listView.setScrollCallback(null);
			removeView(listView);
		}
		listView = (ListViewPage) inflater.inflate(R.layout.play_list_view_page, null);
		// setScrollListener acts on the listView field, so it must run after the new list is
		// inflated.
		setScrollListener(this);
		listView.setDrawSelectorOnTop(true);
		listView.setCallbackEnabled(useTopSelector);
		listView.setOnItemClickListener(this);
		listView.setScrollCallback(this);
		addView(listView, 0, new LayoutParams(-1, -1));

		items = filterItems(category.getItems());
		// itemType is read from the unfiltered list, so an installed app item that filtering
		// dropped still yields itemType 4.
		List<StoreItemBean> infos = category.getItems();
		for (StoreItemBean bean : infos) {
			if (bean.getTopicInfo() != null) {
				itemType = 1;
				break;
			} else if (bean.getAppInfo() != null) {
				itemType = 4;
				ItemActionBean itemAction = bean.getAction();
				if (itemAction != null) {
					String appPkgname = itemAction.getPackageName();
					if (!TextUtils.isEmpty(appPkgname)) {
						Context context = getContext();
						if (!TextUtils.equals(context.getPackageName(), appPkgname)) {
							showAddButton = false;
						}
					}
				}
				break;
			}
		}

		// An empty result after filtering shows the installed-everything message and returns
		// before any header, footer or adapter is attached to the new list.
		if (items == null || items.size() <= 0) {
			contentLayout.setVisibility(GONE);
			emptyLayout.setVisibility(VISIBLE);
			TextView infoView = (TextView) emptyLayout.findViewById(R.id.header_view_empty_layout_text);
			infoView.setText(R.string.plugin_has_install_all_plugin);
			return;
		}

		contentLayout.setVisibility(VISIBLE);
		emptyLayout.setVisibility(GONE);

		// add footer view
		footerView = new View(getContext());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getContext().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_left));
		footerView.setLayoutParams(lp);
		listView.addFooterView(footerView, null, false);

		// Headers are added in order: loading view, then banner, then a shadow spacer for store
		// type 11; onItemClick subtracts their count from the position.
		loadingView = (HeadLoadingView) inflater.inflate(R.layout.themestore_head_loading_view, null);
		listView.addHeaderView(loadingView, null, false);

        bannerLayout = new FrameLayout(getContext());
		bannerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(bannerLayout, null, false);
		
		if(dataSource.getStoreType() == 11){
			View stickerHeaderShadow = new View(getContext());
			stickerHeaderShadow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getContext().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_item_padding_between)));
			listView.addHeaderView(stickerHeaderShadow, null, false);
		}

		this.category = category;
		// createAdapter reads itemType and selectedCategory, so both must already be set.
		refreshAdapter();

		categoryId = category.getId();
		currentPage = category.getCurrentPage();
		totalPages = category.getTotalPages();

		if (dataSource.getStoreType() == 0 && !hasLoadedItems()) {
			if (canShowBanner()) {
				addLayoutListener();
			}
			listView.setFlagLocked(true);
		}

		// A banner id of 0, or one the data source does not know, leaves the banner layout empty.
		int bannerId = category.getBannerId();
		PluginCategory bannerCategory = dataSource.getCategory(bannerId);
		if (bannerId != 0 && bannerCategory != null) {
			showBanner(bannerCategory);
		}
	}

	private boolean hasLoadedItems() {
		// True only when the first filtered item is a topic; for store type 0, refresh treats that
		// as already loaded and does nothing.
		return items != null && items.size() > 0 && items.get(0).getTopicInfo() != null;
	}

	private void showBanner(PluginCategory category) {
		if (category != null) {
			// This local list shadows the items field; banner items go through the same filtering.
			List<StoreItemBean> items = filterItems(category.getItems());

			final int bannerCount = items.size();
			if (bannerCount <= 0) {
				return;
			}

			BannerScrollView view = (BannerScrollView) inflater.inflate(R.layout.store_bannerview_layout, null);
			if (view == null) {
				return;
			}

			int margin = resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left);

			int marginTop = resources.getDimensionPixelSize(R.dimen.page_top_margin);
			view.setPadding(margin, marginTop, margin, 0);
			view.setBannerData(items, category.getDisplayType(), dataSource.getStoreType(), category.getId());

			// The banner auto-scrolls only with two or more items.
			if (bannerCount <= 1) {
				view.setAutoScroll(false);
			} else {
				view.setAutoScroll(true);
			}

			if (view != null && bannerLayout != null) {
				// Any earlier banner is replaced, so calling this again does not stack banners.
				bannerLayout.removeAllViews();
				bannerLayout.addView(view);
			}
		}
	}

	private void addLayoutListener() {
		// One-shot listener: it estimates the content height after the next layout pass, then
		// removes itself. Example: banner 300, headerOffset 40 + 120 = 160 and 6 adapter rows of
		// 200 give 1660; inside a 1800-high view the list is unpaused, inside a 1500-high view it
		// is paused.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// This is the height of the HeaderListView itself, not of the list.
				final int listViewHeight = getMeasuredHeight();
				if (bannerLayout != null && bannerLayout.getMeasuredHeight() > 0) {
					bannerHeight = bannerLayout.getMeasuredHeight();
				}
				int headHeight = bannerHeight + 0;
				if (headerOffset == 0) {
					headerOffset = resources.getDimensionPixelSize(R.dimen.plugin_list_item_padding_left)
							+ resources.getDimensionPixelSize(R.dimen.play_more_theme_height);
				}
				headHeight = headHeight + headerOffset;
				if (adapter != null && adapter.getCount() > 0) {
					// Row height is taken from the first visible child that is neither the loading
					// view nor the banner; reaching the footer first leaves it 0, so only headers
					// are counted.
					if (itemHeight <= 0) {
						int displayCount = listView.getChildCount();
						int count = adapter.getCount();
						for (int i = 0; i < displayCount; i++) {
							if (itemHeight > 0 || count == 0) {
								break;
							}
							View item = listView.getChildAt(i);
							if (item != null && item != loadingView && item != bannerLayout) {
								if (item == footerView) {
									break;
								} else if (item.getMeasuredHeight() > 0) {
									itemHeight = item.getMeasuredHeight();
									break;
								}
							}
						}
					}
					int adapterCount = adapter.getCount();
					headHeight = headHeight + adapterCount * itemHeight;
				}

                if (headHeight <= listViewHeight) {
					if (indexOfChild(moreThemeView) == -1) {
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								resources.getDimensionPixelSize(R.dimen.play_more_theme_height));
						layoutParams.gravity = Gravity.BOTTOM;
					}
					listView.setPaused(false);
                } else {
					// 暂停滚动
					if (!listView.getPaused()) {
						listView.setPaused(true);
					}
				}
				// Removing the listener here makes each addLayoutListener call measure once.
				listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void refreshAdapter() {
        // For store type 8, createAdapter may return the existing adapter; it is set on the new
        // list anyway.
        this.adapter = createAdapter(items);
        listView.setAdapter(adapter);
    }

	@Override
	protected void onDetachedFromWindow() {
		// Releases the launcher, resets the theme-flow ad cache for store type 0 and unhooks the
		// adapter and scroll callback so the list holds no references after detach.
		// onAttachedToWindow re-hooks the adapter and the scroll callback.
		if (launcher != null) {
			launcher.release();
		}
		if (dataSource != null && dataSource.getStoreType() == 0) {
			DebugLog.log("ThemeFlowAdMgr", "headerListView onDetachedFromWindow");
			FlowAdManager.getInstance().clearCache();
		}
		if (listView != null) {
			listView.setAdapter(null);
			listView.setScrollCallback(null);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Picks the adapter by store type: 8 key tone, 11 sticker, 1 plugin list; any other type uses
	 * itemType, 4 for theme flow and 1 for topics. Any other itemType returns the adapter field
	 * unchanged.
	 */
	private BaseStoreAdapter<StoreItemBean> createAdapter(List<StoreItemBean> items) {

		int margin = 0;
		int intervalMargin = 0;

		if (dataSource.getStoreType() == 8) {
			// The key-tone adapter is reused when it already exists, so it keeps the click callback
			// its caller set; it is given the current items here.
			if (adapter == null || !(adapter instanceof KeyToneAdapter)) {
				adapter = new KeyToneAdapter(getContext(), items, listView);
				adapter.setNumColumns(2);
				margin = resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left);
				adapter.setPaddingLeft(margin);
				adapter.setPaddingRight(margin);
				adapter.setVerticalSpacing(margin);
				adapter.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_horizontal_spacing));
			} else {
				adapter.setData(items);
			}
		} else if(dataSource.getStoreType() == 11){
			adapter = new StickerStoreAdapter(getContext(), items, listView);
			// Style 2 gives two sticker columns with equal edge and row spacing; otherwise the
			// font paddings are used and the column count is not set here.
			boolean isNewStyle = dataSource.getStyle() == 2;
			if (isNewStyle) {
				margin = resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left);
				adapter.setNumColumns(2);
				adapter.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_horizontal_spacing));
				((StickerStoreAdapter) adapter).setNewStyle(true);
				intervalMargin = margin;
			} else {
				margin = resources.getDimensionPixelSize(R.dimen.font_item_padding_lef);
				intervalMargin = resources.getDimensionPixelSize(R.dimen.font_item_padding_between);
			}
			adapter.setPaddingLeft(margin);
			adapter.setPaddingRight(margin);
			adapter.setVerticalSpacing(intervalMargin);
			((StickerStoreAdapter) adapter).setNewStyle(isNewStyle);
		} else if (dataSource.getStoreType() == 1) {
			adapter = new PluginListAdapter(getContext(), items, listView);
			margin = resources.getDimensionPixelSize(R.dimen.plugin_list_item_padding_left);
			adapter.setPaddingLeft(margin);
			adapter.setPaddingRight(margin);
			adapter.setVerticalSpacing(margin);
		} else {
			if (itemType == 4) {
				ThemeFlowAdapter themeFlowAdapter = new ThemeFlowAdapter(getContext(), items, listView, selectedCategory.getId());
				adapter = themeFlowAdapter;
				adapter.setNumColumns(2);
				themeFlowAdapter.setRatio(0.8f);
				margin = resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left);
				adapter.setPaddingLeft(margin);
				adapter.setPaddingRight(margin);
				adapter.setVerticalSpacing(margin);
				adapter.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_horizontal_spacing));
				if (!showAddButton) {
					// Replaces the 0.8 ratio set above when an item points at another package.
					adapter.setRatio(1.57f);
				}
			} else if (itemType == 1) {
				adapter = new TopicAdapter(getContext(), items, listView);
				adapter.setNumColumns(2);
				margin = resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left);
				adapter.setPaddingLeft(margin);
				adapter.setPaddingRight(margin);
				adapter.setVerticalSpacing(margin);
				adapter.setRatio(0.8f);
				adapter.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_horizontal_spacing));
			}
		}
		return adapter;
	}

	@Override
	protected void onAttachedToWindow() {
		// Undoes onDetachedFromWindow, so a list that was detached and reattached gets its adapter
		// and scroll callback back.
		super.onAttachedToWindow();
		if (listView != null) {
			if (adapter != null) {
				listView.setAdapter(adapter);
			}
			listView.setScrollCallback(this);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setTabBean(PluginPackageList data) {
		dataSource = data;
	}

	@Override
	public void onResponse(Object data) {
		// The response must be a PluginPackageList; any other type throws ClassCastException.
		loadFromData((PluginPackageList) data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the header views above the items.
		position -= listView.getHeaderViewsCount();
		if (items != null && position >= 0 && items.size() > position) {
			StoreItemBean info = items.get(position);
			if (info != null) {
				ItemActionBean action = info.getAction();
				if (action != null) {
					Context context = getContext();
					// "F_picture" actions open a detail page through a lazily created launcher;
					// this needs the context to be an Activity and the item to carry app info.
					if (action.isActionType(context, "F_picture")) {
						if (launcher == null) {
							launcher = new ThemeDetailLauncher();
						}
						launcher.launch((Activity) context, action, info
								.getAppInfo().getMapId());
						return;
					}
				}
				// The store type is sent as the click source, except that type-4 items whose
				// package is already installed are reported as 9.
				int dataSource1 = dataSource.getStoreType();
				if (info.getType() == 4) {
					AppInfoBean appInfo = info.getAppInfo();
					if (appInfo != null) {
						boolean installed = KeyboardPackageManager
								.getInstance().isInstalled(appInfo.getPackageName());
						if (installed) {
							// 已安装的
							dataSource1 = 9;
						}
					}
				}
				StorePluginManager.getInstance().handleItemClick(getContext(), info, dataSource1, position);
				StorePluginManager.getInstance().reportItemClick(position, dataSource1, info);

			}
		}
	}

	private void setLoadingVisible(boolean visible) {
		// The stub is inflated on first use; later visibility calls on the stub are forwarded to
		// the inflated view by ViewStub.
		if (loadingViewStub == null) {
			loadingViewStub = (ViewStub) findViewById(R.id.list_view_page_loading);
			loadingViewStub.inflate();
		}
		if (visible) {
			loadingViewStub.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the loading area's space.
			loadingViewStub.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Takes the page numbers from the response and adds the filtered items to the existing list,
	 * so the adapter receives the grown list.
	 */
	private void appendCategory(PluginCategory category, boolean cleared) {
		currentPage = category.getCurrentPage();
		totalPages = category.getTotalPages();

		ArrayList<StoreItemBean> infos = filterItems(category.getItems());
		items.addAll(infos);

		if (dataSource.getStoreType() == 8) {
			// Key tones are also registered with KeyToneManager so it knows the new items.
			KeyToneManager.getInstance(getContext()).addItems(infos);
			KeyToneManager.getInstance(getContext()).refresh();
		}

		if (adapter != null) {
			adapter.setData(items);
		}

		if (dataSource.getStoreType() == 0
				&& !hasLoadedItems() && canShowBanner()) {
			addLayoutListener();
		}
		// Re-enables loading that onValuesChanged disabled before requesting this page.
		listView.enableLoad();
		setLoadingVisible(false);
	}

	public void loadFromData(PluginPackageList data) {
		// Responses that arrive after pauseContent() are dropped. Their page is then never appended, and
		// loading stays disabled.
		if (data != null && !paused) {
			// this.category must already be set by showCategory or setCategory.
			PluginCategory category = data.getCategory(this.category.getId());
			if (category != null) {
				appendCategory(category, false);
			}
		}
	}

	/**
	 * Store type 8 keeps every item, replacing non-KeyToneDataBean info with a KeyToneDataBean
	 * copy in state 0; this changes the passed beans in place. Store type 11 keeps non-null items
	 * with sticker info whose zip package manager 2 lacks. Other types keep items without app info
	 * and those whose zip package manager 1 lacks.
	 */
	private ArrayList<StoreItemBean> filterItems(List<StoreItemBean> items) {
		ArrayList<StoreItemBean> results = new ArrayList<StoreItemBean>();
		if (dataSource.getStoreType() == 8) {
			for (int i = 0; i < items.size(); i++) {
				StoreItemBean itemBean = items.get(i);
				KeyToneInfoBean dataBean = itemBean.getKeyToneInfo();
				if (!(dataBean instanceof KeyToneDataBean)) {
					KeyToneDataBean data = new KeyToneDataBean();
					data.setMapId(dataBean.getMapId());
					data.setTitle(dataBean.getTitle());
					data.setIcon(dataBean.getIcon());
					data.setDownUrl(dataBean.getDownUrl());
					data.setSoundbiztype(dataBean.getSoundbiztype());
					data.setState(0);
					itemBean.setKeyToneInfo(data);
				}
				results.add(itemBean);
			}
		} else if(dataSource.getStoreType() == 11){
			for (int i = 0; i < items.size(); i++) {
				StoreItemBean itemBean = items.get(i);
				if(itemBean != null && itemBean.getStickerInfo()!=null){
					StickerInfoBean stickerInfoBean = itemBean.getStickerInfo();
					boolean installed = ZipManager.getInstance().getPackageManager(2).isPackageAvailable(PackageUtils.getZipName(stickerInfoBean.getPkgName()));
					if(!installed){
						results.add(itemBean);
					}
				}
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				StoreItemBean itemBean = items.get(i);
				if (itemBean != null) {
					AppInfoBean appInfo = itemBean.getAppInfo();
					if (appInfo != null) {
						boolean installed = ZipManager.getInstance().getPackageManager(1).isPackageAvailable(PackageUtils.getZipName(appInfo.getPackageName()));
						if (!installed) { // 过滤已安装的对应资源
							results.add(itemBean);
						}
					} else {
						results.add(itemBean);
					}
				}
			}
		}
		return results;
	}

	@Override
	public void refresh(boolean force) {
		if (force) {
			if (listView != null && adapter != null) {
				if (dataSource.getStoreType() == 0
						&& hasLoadedItems()) {
					return;
				}
				// && binds tighter than ||, so type 6 refilters regardless of hasLoadedItems.
				if (dataSource.getStoreType() == 0
						&& !hasLoadedItems() || dataSource.getStoreType() == 6) {
					reloadItems();
					return;
				}
			}
			setTabInfo(selectedCategory);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void resumeContent() {
	}

	@Override
	public void reloadContent() {
		refresh(true);
	}

	@Override
	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Refilters the current items without a request, so items installed since the last pass
	 * disappear.
	 */
	private void reloadItems() {
		List<StoreItemBean> tempItems = items;
		if (tempItems == null) {
			return;
		}
        items = filterItems(tempItems);
		if (adapter != null) {
			adapter.setData(items);
		}
		if (dataSource.getStoreType() == 0
				&& !hasLoadedItems() && canShowBanner()) {
			addLayoutListener();
		}
	}

    @Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// A configuration change rebuilds the whole list from selectedCategory.
		setTabInfo(selectedCategory);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onValuesChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			int columnCount = adapter.getNumColumns();
			if ((firstVisibleItem + visibleItemCount) * columnCount >= totalItemCount) {
				// 达到底部，加载新的数据
				if (listView.getLoadEnabled() && currentPage < totalPages) {
					// Disabling load first keeps repeated scroll callbacks from sending the same
					// request twice.
					listView.disableLoad();
					StorePluginManager.getInstance().loadPageData(categoryId, currentPage + 1, 1, this, dataSource.getRequestParam());
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void stopBannerScroll() {
		if (bannerLayout != null) {
			BannerScrollView bannerView = (BannerScrollView) bannerLayout.findViewById(R.id.banner_scroll_view_layout);
			if (bannerView != null) {
				bannerView.stopAutoScroll();
			}
		}
	}

	@Override
	public void startBannerScroll() {
		if (bannerLayout != null) {
			BannerScrollView bannerView = (BannerScrollView) bannerLayout.findViewById(R.id.banner_scroll_view_layout);
			if (bannerView != null) {
				bannerView.startAutoScroll();
			}
		}
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onPageEnter() {
	}

	@Override
	public void onPageLeave() {

	}

	@Override
	public void setSourceStatPage(String sourceStatPage) {

	}

	public KeyToneAdapter getTabAdapter() {
		// Non-null only when store type 8 built a KeyToneAdapter.
		if (adapter != null && adapter instanceof KeyToneAdapter) {
			return (KeyToneAdapter) adapter;
		}
		return null;
	}

	public void setScrollListener(AbsListView.OnScrollListener l) {
		// Affects only the current list; showCategory sets it again for each new list.
		if (listView != null) {
			listView.setOnScrollListener(l);
		}
	}

	private boolean canShowBanner() {
		return false;
	}

	@Override
	public void pauseContent() {
		paused = true;
	}

	public void setCategory(PluginPackageList dataSource, PluginCategory category) {
		// When a non-empty list is already shown, it is updated in place: banner re-shown, items
		// cleared and the category's page appended through the same filtering. Otherwise the list
		// is rebuilt.
		this.dataSource = dataSource;
		this.selectedCategory = category;
		this.category = category;

		// A visible empty layout means the last build returned before adding headers, so a full
		// rebuild is needed.
		if (listView != null && emptyLayout.getVisibility() != View.VISIBLE) {
			int bannerId = category.getBannerId();
			PluginCategory bannerCategory = dataSource.getCategory(bannerId);
			if (bannerId != 0 && bannerCategory != null) {
				showBanner(bannerCategory);
			}
			items.clear();
			categoryId = category.getId();
			appendCategory(category, true);
		} else {
			setTabInfo(category);
		}
	}

	/**
	 * true starts the header animation; false removes the header from the list, and only a later
	 * showCategory adds one back.
	 */
	public void setHeaderLoading(boolean headerLoading) {
		this.headerLoading = headerLoading;
		if (listView != null && loadingView != null) {
			if (this.headerLoading) {
				loadingView.startLoading();
			} else {
				listView.removeHeaderView(loadingView);
			}
		}
	}

    /**
     * Finishes the header animation; when HeadLoadingView reports the finish, the header is hidden
     * and the caller's listener is called. Without a loading view the listener is never called.
     */
    public void setLoadingListener(final HeadLoadingView.OnLoadFinishListener listener) {
		headerLoading = false;
		if (loadingView != null) {
			loadingView.setOnLoadFinishListener(new HeadLoadingView.OnLoadFinishListener() {
				@Override
				public void onLoadFinish() {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if (listener != null) {
						listener.onLoadFinish();
					}
				}
			});
			loadingView.finishLoading();
		}
	}

    @Override
	public void setItemHeaderAdWidth(int itemHeaderAdWidth) {

	}

	@Override
	public void onItemStateChanged(int position, String pkgName) {

	}
}
