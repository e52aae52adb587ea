/*
 * Shows recommended store items in a two-column flow list under a message text, with loading and
 * empty views, and drops any item whose app package is already installed. bindItems inflates the
 * list from a ViewStub on first use, creates or refills a ThemeFlowAdapter, and sets the list
 * height by hand from the item height and the adapter count. refreshItems reruns the installed
 * filter on the adapter's own data. showLoading hides the lists and centers the loading view in
 * the height they occupied.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.adapter.ThemeFlowAdapter;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.lezhuan.luckykeyboard.R;

import java.util.Iterator;
import java.util.List;

public class ThemeLocalGuessLikeView extends LinearLayout {

    private ListView listView;
    private ListView extraListView;
    private View loadingView;
    private int itemHeight;
    private View emptyView;
    private TextView guessLikeText;
    private ThemeFlowAdapter adapter;

    public ThemeLocalGuessLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingView = findViewById(R.id.loading);
        itemHeight = computeItemHeight();
        emptyView = findViewById(R.id.empty_view);
        guessLikeText = (TextView) findViewById(R.id.guess_u_like_text);
    }

    /**
     * Half the screen width; for example, 1080 px gives 540.
     */
    private int computeItemHeight() {
        return ScreenUtil.screenWidth / 2;
    }

    /**
     * 绑定猜你喜欢项目
     *
     * @param context
     * @param items
     */
    public void bindItems(Context context, List<StoreItemBean> items) {
        if (listView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.play_theme_detail_guess_like_view);
            listView = (ListView) stub.inflate();
        }

        // 去除已经安装的项目
        removeInstalledItems(items);

        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.theme_local_guess_like_padding);

        if (adapter == null) {
            adapter = new ThemeFlowAdapter(context, items, listView);
            adapter.setNumColumns(2);
            adapter.setRatio(0.8f);
            adapter.setPaddingLeft(paddingLeft);
            adapter.setPaddingTop(paddingLeft);
            adapter.setPaddingRight(paddingLeft);
            adapter.setPaddingBottom(context.getResources().getDimensionPixelSize(R.dimen.theme_local_guess_like_padding));
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
        } else {
            adapter.setData(items);
        }

        // The height is the item height scaled by 0.8, times adapter.getCount(), plus a bottom
        // dimension. For example, a 540 px item and a count of 3 give 432 * 3 = 1296 px plus that
        // dimension.
        int realItemHeight = (int) (itemHeight * 0.8f);
        listView.getLayoutParams().height = realItemHeight * adapter.getCount() + context.getResources().getDimensionPixelSize(R.dimen.theme_local_guess_like_bottom);
    }

    /**
     * listView stays null until bindItems has run, so this must come after it.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getDataSize();
        } else {
            return 0;
        }
    }

    /**
     * Returning true marks the request as handled, so long presses on children open no context
     * menu.
     */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        // disable context menus for children
        return true;
    }

    public void showMessage(int msgRes) {
        guessLikeText.setVisibility(View.VISIBLE);
        guessLikeText.setText(msgRes);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (extraListView != null) {
            extraListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The original height is read before the lists are hidden, and extraListView's height, when
     * that list exists, replaces listView's. For example, a 1296 px list and a 200 px loading view
     * give 548 px top and bottom margins. If the loading view is as tall or taller, no margin is
     * set and any earlier margin stays.
     */
    public void showLoading() {
        // 外部调用，展示加载的时候，判断应该怎么摆放位置，是由listview的高度计算算出来的
        int originHeight = 0;

        if (listView != null) {
            originHeight = listView.getLayoutParams().height;
            listView.setVisibility(View.GONE);
        }

        if (extraListView != null) {
            originHeight = extraListView.getLayoutParams().height;
            extraListView.setVisibility(View.GONE);
        }

        loadingView.setVisibility(View.VISIBLE);

        int loadingHeight = loadingView.getLayoutParams().height;

        int offset = (originHeight - loadingHeight) / 2;

        if (offset > 0) {
            setMargins2(loadingView, 0, offset, 0, offset);
        }
    }

    /**
     * Only views whose layout params carry margins are changed; others are left as they are.
     */
    public void setMargins2(View view, int l, int t, int r, int b) {
        ViewGroup.LayoutParams p = view.getLayoutParams();

        if (p instanceof ViewGroup.MarginLayoutParams) {
            ((MarginLayoutParams) p).setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

    /**
     * 界面刷新数据
     */
    public void refreshItems() {
        if (adapter == null) {
            return;
        }

        List<StoreItemBean> owns = adapter.getData();

        // 移除已经安装的项目
        removeInstalledItems(owns);

        adapter.setData(owns);
        int paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.theme_local_guess_like_padding);
        listView.getLayoutParams().height = (int) (itemHeight * 0.8f + paddingBottom) * adapter.getCount();
    }

    /**
     * Removes through the iterator so the list can be edited while it is walked, which means the
     * list must support removal. Null items and items without app info are kept. A null or empty
     * list is left alone.
     */
    private void removeInstalledItems(List<StoreItemBean> allItems) {
        if ((allItems != null) && !allItems.isEmpty()) {
            for (Iterator<StoreItemBean> it = allItems.iterator(); it.hasNext(); ) {
                StoreItemBean item = it.next();
                if ((item == null) || (item.getAppInfo() == null)) {
                    continue;
                }
                String pkg = item.getAppInfo().getPackageName();
                if (NetworkUtils.isAppInstalled(getContext(), pkg)) {
                    it.remove();
                }
            }
        }
    }
}
