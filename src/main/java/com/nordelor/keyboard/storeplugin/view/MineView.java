/*
 * Shows the installed themes in a two-column grid held in a ListViewPage that is built when
 * inflation finishes, with a blank header on top and, when guessLikeView exists, the network is up
 * and the current theme is not the default, a guess-like footer. updateThemes creates the
 * ThemeGridAdapter on its first call, sizes it for the orientation and scrolls to the current
 * package; later calls only replace its data. Item clicks, long clicks and the update button are
 * passed to the ActionListener, while showGuessLike fills the footer and sends its clicks to
 * StorePluginManager. Attach connects the click listeners; detach disconnects them, destroys the
 * adapter, clears pending handler messages and sets the detached flag that later calls check.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.shop.ThemeListManager;
import com.nordelor.keyboard.store.util.ClickThrottle;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.adapter.ThemeGridAdapter;
import com.nordelor.keyboard.storeplugin.bean.BaseThemeBean;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class MineView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	public MineView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
	}

	private ListViewPage listView;
	private LayoutInflater inflater;
	private FrameLayout contentContainer;
	private Resources resources;
	//footer
    private ThemeLocalGuessLikeView guessLikeView;
    private ImageView updateButton;

    /**
     * Every header built by createListView is kept here.
     */
    private List<FrameLayout> headerViews = new ArrayList<FrameLayout>();
	private ActionListener actionListener;

	private ThemeGridAdapter themeAdapter;
	/**
	 * Applied as the header's top padding only when it is nonzero.
	 */
	private int headerPaddingTop = 0;
	
	public void setActionListener(ActionListener actionListener){
		this.actionListener = actionListener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());
		// This must run before initListView, which adds the list into this container.
		contentContainer = (FrameLayout) this.findViewById(R.id.mine_view_content);
		resources = getResources();
		initListView();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (updateButton != null) {
			updateButton.setOnClickListener(this);
		}
		if (listView != null) {
			listView.setOnItemClickListener(this);	
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Set before the cleanup so that showGuessLike, the footer click handler and updateThemes
		// stop touching guessLikeView afterwards.
		detached = true;
		if(themeAdapter != null){
			themeAdapter.destroy();
		}
		// Null removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		if (updateButton != null) {
			updateButton.setOnClickListener(null);
		}
		if (listView != null) {
			listView.setOnItemClickListener(null);	
		}
	}
	
	private Handler handler = new Handler();
	private boolean detached = false;
	/**
	 * Reset each time the list is built; showGuessLike fills the footer only when this is true.
	 */
	private boolean footerAdded = false;

	private ClickThrottle clickThrottle = new ClickThrottle(1000L);
	private Context context;

	public void refreshAdapter(){
		if(themeAdapter != null){
			themeAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * The first call with a list builds the adapter and scrolls to curPkgName; later calls only
	 * pass the new list to the existing adapter and do not scroll. Nothing happens before
	 * onFinishInflate has created listView.
	 */
	public void updateThemes(List<BaseThemeBean> list, String curPkgName,ThemeListManager themeListManager){
        if (list == null || list.size() < 0 || listView == null) {
            return;
        }
		if(themeAdapter != null) {
			themeAdapter.updateData(list);
		} else {
			themeAdapter = new ThemeGridAdapter(getContext(), list,themeListManager,listView);
			themeAdapter.setOnItemLongClickListener(longClickListener);
			// Landscape uses its own side padding and horizontal spacing, while vertical spacing
			// uses the same dimension in both orientations.
			if(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				themeAdapter.setPaddingLeft(resources.getDimensionPixelSize(R.dimen.play_home_tab_view_landscape_padding_left));
				themeAdapter.setPaddingRight(resources.getDimensionPixelSize(R.dimen.play_home_tab_view_landscape_padding_right));
				themeAdapter.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_landscape_horizontal_spacing));
				themeAdapter.setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_vertical_spacing));
			}else{
				themeAdapter.setPaddingLeft(resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_left));
				themeAdapter.setPaddingRight(resources.getDimensionPixelSize(R.dimen.play_home_tab_view_padding_right));
				themeAdapter.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_horizontal_spacing));
				themeAdapter.setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.play_list_view_vertical_spacing));
			}
			themeAdapter.setNumColumns(2);
			themeAdapter.setRatio(
					0.8f);
			listView.setAdapter(themeAdapter);

            // This runs only on the first build, right after setAdapter, so the adapter it
            // searches is the one just installed.
            scrollToPackage(curPkgName);
		}
		// The footer is refreshed on every update, including the first, unless the view has been
		// detached.
		if(guessLikeView != null && !detached){
			guessLikeView.refreshItems();
		}
		
		
	}
	
	private void initListView(){
		listView = createListView(inflater);

		contentContainer.addView(listView);
	}
	
	private ListViewPage createListView(LayoutInflater inflater) {
		Resources resources = getResources();
        // Inflated without a parent; initListView adds it to the content container.
        ListViewPage list = (ListViewPage) inflater.inflate(R.layout.play_list_view_page, null);
        FrameLayout headerView = new FrameLayout(this.getContext());
        AbsListView.LayoutParams header_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(header_params);

        // The header is an empty spacer whose height comes from the banner top margin dimension.
        View blankView = new View(this.getContext());
        blankView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
        		resources.getDimensionPixelSize(R.dimen.play_home_tab_banner_view_margin_top)));
        headerView.addView(blankView);
        
        if (headerPaddingTop != 0)
        	headerView.setPadding(0, headerPaddingTop, 0, 0);
        headerViews.add(headerView);
        // Added with isSelectable false, so the header row is not selectable or clickable as an
        // item.
        list.addHeaderView(headerView, null, false);
        list.setOnItemClickListener(this);
        
        footerAdded = false;
        
        // The footer depends on conditions checked at this moment only; if they change later, the
        // list is not rebuilt here.
        if(NetworkUtils.isNetworkAvailable(context) && !ThemeListManager.isCurrentThemeDefault()){
        	if(guessLikeView != null){
        		list.addFooterView(guessLikeView, null, false);
        		footerAdded = true;
        	}
        }
        return list;
	}

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The clicked view's id is passed on as the position, unchanged.
            int position = v.getId();
            if (actionListener != null) {
                return actionListener.onItemLongClick(v, position);
            }
            return false;
        }
    };
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// Clicks are dropped while ActivateController blocks them, and also when the throttle
    	// built with 1000 reports a fast repeat click.
    	if(ActivateController.shouldBlockClick()){
    		return;
    	}
    	if(clickThrottle.isFastClick()){
    		return;
    	}
		if(actionListener != null){
			// The position is the ListView position, which counts the header row.
			actionListener.onItemAction(view, position);
		}
	}
    

    /**
     * for guess like
     */
    public void showGuessLike(List<StoreItemBean> list) {
    	// Nothing is shown unless the footer was actually added, it still exists and the view is
    	// attached.
    	if(footerAdded && guessLikeView != null && !detached){
    		guessLikeView.hideLoading();
        	guessLikeView.showMessage(R.string.play_guess_u_like);
        	guessLikeView.bindItems(context,list);
        	guessLikeView.setItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (position < 0) {
						return;
					}
					if(ActivateController.shouldBlockClick()){
						return;
					}
					if(guessLikeView == null || detached){
						return;
					}
					// Positions at or beyond the footer's item count are ignored, as are negative
					// ones.
					if(guessLikeView.getItemCount() <= position){
						return;
					}
					StoreItemBean itemBean = (StoreItemBean) adapterView.getItemAtPosition(position);
					if (itemBean != null && itemBean.getDetail() != null) {
						// Type 4 marks a recommendation: it is handled with 10 and reported with
						// 10, while any other type is handled with 0 and reported with 2.
						boolean isRecommend = itemBean.getType() == 4;
						StorePluginManager.getInstance().handleItemClick(getContext(), itemBean, isRecommend ? 10 : 0, position);
						StorePluginManager.getInstance().reportItemClick(position,isRecommend ? 10 : 2, itemBean);
					}
				}
			});
    	}	
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guess_u_like_update:
				if (guessLikeView == null) {
					return;
				}
				// The loading state is shown before the listener is asked for new data;
				// showGuessLike later hides it.
				guessLikeView.showLoading();
				if(actionListener != null){
					actionListener.onUpdateRequested();
				}
                break;
        }
    }

    /**
	 * callback for item and update actions
	 */
    public static interface ActionListener {
	    
	    public void onUpdateRequested();
	    
	    public boolean onItemLongClick(View view, int position);
	    
	    public void onItemAction(View view, int position);
	    
	}



    /**
     * Finds the first theme whose package name equals packagePath and selects a row worked out
     * from its index; an empty path or no match leaves the list where it is.
     */
    public void scrollToPackage(String packagePath) {
        if (TextUtils.isEmpty(packagePath)) {
            return;
        }

        if (this.listView != null) {
            ListAdapter adapter = this.listView.getAdapter();
            
            ThemeGridAdapter curAdapter = null;
            
            // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so
            // the ThemeGridAdapter has to be unwrapped first.
            if (adapter instanceof HeaderViewListAdapter) {
				final ListAdapter wrappedAdapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
				if (wrappedAdapter instanceof ThemeGridAdapter) {
					curAdapter = (ThemeGridAdapter) wrappedAdapter;
				}

			} else if (adapter instanceof ThemeGridAdapter) {
				curAdapter = (ThemeGridAdapter) adapter;
			}
            if (curAdapter != null) {
            	
				List<BaseThemeBean> themes = curAdapter.getData();
				if (themes != null && themes.size() > 0) {
					int size = themes.size();
					int curPosition = -1;
					for (int i = 0; i < size; i++) {
						final Object item = curAdapter.getItem(i);
						if (item != null && item instanceof BaseThemeBean
								&& TextUtils.equals(((BaseThemeBean) item).getPackageName(), packagePath)) {
							curPosition = i;
							break;
						}
					}
					if (curPosition != -1) {
						int column = curAdapter.getNumColumns();
						// With 2 columns, 5 themes and a match at index 2, 5 % 2 is not 0, so row
						// = 2 / 2 + 1 = 2; with 4 themes, 4 % 2 is 0, so row = 2 / 2 = 1.
						int row = size % curAdapter.getNumColumns() == 0 ? curPosition / column
								: curPosition / column + 1;
						this.listView.setSelection(row);
					}
				}

			}
        }
    }
    
    /**
     * update single image view in list view
     * @param item item
     * @param bgImage bg image
     */
	public void updateItemView(final View item, final int bgImage) {
		// The call is ignored until updateThemes has created the adapter.
		if (themeAdapter != null) {
			themeAdapter.updateItemView(item, bgImage);
		}
	}

    public boolean getFooterAdded(){
        return footerAdded;
    }
}
