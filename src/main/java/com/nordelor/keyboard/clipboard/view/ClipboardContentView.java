/*
 * Hosts the clipboard list and an empty-state placeholder, and acts as the listener for both the
 * list adapter and the popup menu. Row taps and menu actions go on to a single ContentListener,
 * and pin, delete and more-button actions also record statistics events. The popup menu is
 * inflated on the first more-button tap and reused after that, with the entry bound again each
 * time.
 */
package com.nordelor.keyboard.clipboard.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nordelor.keyboard.clipboard.data.ClipboardStore.ClipItem;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.lezhuan.luckykeyboard.R;

import java.util.Collection;

public class ClipboardContentView extends FrameLayout implements ClipboardMenu.MenuListener, ClipboardAdapter.AdapterListener {

    private View             emptyView;
    private ListView         listView;
    private ClipboardMenu    menu;
    private ClipboardAdapter adapter;
    private ContentListener  listener;

    public ClipboardContentView(@NonNull Context context) {
        super(context);
    }

    public ClipboardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are looked up here, so the layout must contain these ids and showEntries must
        // not run before inflation.
        emptyView = findViewById(R.id.clipboard_empty);
        listView = (ListView) findViewById(R.id.clipboard_listview);
        adapter = new ClipboardAdapter(this);
        listView.setAdapter(adapter);
    }

    public void showEntries(Collection<ClipItem> entries) {
        // An empty collection only swaps which view is visible; the adapter keeps its old entries,
        // now hidden.
        if (entries.size() > 0) {
            emptyView.setVisibility(GONE);
            listView.setVisibility(VISIBLE);
            adapter.setEntries(entries);
        } else {
            emptyView.setVisibility(VISIBLE);
            listView.setVisibility(GONE);
        }
    }


    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMoreClick(ClipItem entry) {
        if (menu == null) {
            // Inflated once with no parent and kept; each tap binds the new entry, sets the
            // listener and applies the popup size again.
            menu = (ClipboardMenu) LayoutInflater.from(getContext()).inflate(R.layout.pop_clipboard_menu, null);
        }
        menu.bindEntry(entry);
        menu.setListener(this);
        menu.setupPopup();
        // The anchor is found through the root view, outside this view. show toggles, so a second
        // tap while the menu is open closes it.
        View anchor = getRootView().findViewById(R.id.candidate_view_container);
        menu.show(anchor);
        StatisticsManager2.getInstance().record("clipboard_more");
    }

    @Override
    public void onItemClick(ClipItem entry) {
        if (listener != null) {
            listener.onEntryClick(entry);
        }
    }

    @Override
    public void onUnpin(ClipItem entry) {
        if (listener != null) {
            listener.onEntryUnpin(entry);
        }
    }

    @Override
    public void onPin(ClipItem entry) {
        if (listener != null) {
            listener.onEntryPin(entry);
            // Recorded only when a listener received the event; onMoreClick records its event
            // without that check.
            StatisticsManager2.getInstance().record("clipboard_top");
        }
    }

    @Override
    public void onDelete(ClipItem entry) {
        if (listener != null) {
            listener.onEntryDelete(entry);
            StatisticsManager2.getInstance().record("clipboard_del");
        }
    }

    public void dismissMenu() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * 内容区域监听器
     */
    interface ContentListener {
        void onEntryClick(ClipItem entry);
        void onEntryPin(ClipItem entry);
        void onEntryUnpin(ClipItem entry);
        void onEntryDelete(ClipItem entry);
    }
}
