/*
 * Supplies ViewPager pages, one CustomizeLeftColumnSymbolView per symbol list. Pages are created
 * lazily and kept in a cache that matches the lists by index: the cache starts as nulls and
 * instantiateItem fills a slot on first use. setSymbolLists resets every slot and, through
 * POSITION_NONE, makes the pager rebuild all pages. The adapter also listens for a page's close
 * event.
 */
package com.nordelor.keyboard.preferences.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.preferences.KeyboardSettingCustomizeLeftColumnActivity;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that provides views for a paging interface of symbols.
 */
public class SymbolPagerAdapter extends PagerAdapter implements
		CustomizeLeftColumnSymbolView.OnCloseListener {

	private KeyboardSettingCustomizeLeftColumnActivity activity;
	private LayoutInflater inflater;
	/**
	 * Same length as symbolLists after populateViews; an entry stays null until that page is first
	 * instantiated.
	 */
	public List<CustomizeLeftColumnSymbolView> views = new ArrayList<CustomizeLeftColumnSymbolView>();
	private List<List<InputMethod.AssistSymbol>> symbolLists = new ArrayList<List<InputMethod.AssistSymbol>>();
	private List<String> titles = new ArrayList<String>();

	public SymbolPagerAdapter(KeyboardSettingCustomizeLeftColumnActivity activity,
			List<List<InputMethod.AssistSymbol>> symbolLists) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.symbolLists = symbolLists;
		populateViews();
	}

	/**
	 * A null list leaves the cache as it is, so the page count keeps its old value.
	 */
	private void populateViews() {
		if (symbolLists != null) {
			views.clear();
			for (int i = 0; i < symbolLists.size(); i++) {
				views.add(null);
			}
		}
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	/**
	 * Only detaches the view from the pager; the cached instance stays in views and is added back
	 * on the next instantiateItem for that position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * For example, with three lists and page 1 shown first, slot 1 is inflated, wired to the
	 * activity and to this close listener, given list 1's symbols and cached. Slots 0 and 2 stay
	 * null until they are paged to.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CustomizeLeftColumnSymbolView symbolView = views.get(position);
		if(symbolView == null){
			List<InputMethod.AssistSymbol> symbolList = symbolLists.get(position);
			symbolView = (CustomizeLeftColumnSymbolView) inflater.inflate(
					R.layout.preference_define_symbols, null);
			symbolView.setSettingsActivity(activity);
			symbolView.setCloseListener(this);
			symbolView.inflateHeader();
			symbolView.setSymbols(symbolList);
			views.set(position, symbolView);
		}
		if (symbolView != null) {
			container.addView(symbolView);
		}
		return symbolView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setSymbolLists(List<List<InputMethod.AssistSymbol>> lists) {
		symbolLists = lists;
		populateViews();
		notifyDataSetChanged();
	}

	public void selectPage(int page) {
		if (views == null || page < 0 || page >= views.size()) {
			return;
		}
		CustomizeLeftColumnSymbolView symbolView = views.get(page);
		if (symbolView != null) {
			symbolView.setSettingType(page);
		}
	}

	public void releaseViews() {
		if (views == null) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			CustomizeLeftColumnSymbolView symbolView = views.get(i);
			if (symbolView != null) {
				symbolView.refreshLayout();
			}
		}
	}

	/**
	 * Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
	 * current pages, which setSymbolLists relies on after it clears the cache.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public CustomizeLeftColumnSymbolView getView(int position) {
		if (views == null || position < 0 || position >= views.size()) {
			return null;
		}
		return views.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position past the end of the titles, as when setTitles was never called, gets an empty
		// title.
		if (position >= titles.size()) {
			return "";
		}
		return titles.get(position);
	}

	public void setTitles(List<String> titles) {
		if (titles != null) {
			this.titles = titles;
		}
	}

	/**
	 * A close on any page hides the header on every page created so far.
	 */
	@Override
	public void onClose() {
		if (views == null) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			CustomizeLeftColumnSymbolView symbolView = views.get(i);
			if (symbolView != null) {
				symbolView.setHeaderVisibility(View.GONE);
			}
		}
	}
}
