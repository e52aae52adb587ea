/*
 * Shows and hides a list of symbol groups and keeps one keyboard key's icon in step with a lock
 * flag. show loads groups for a locale through the adapter, hands their labels to the
 * KeyboardManager, finds that key and picks the starting group. applyTheme must run before show so
 * the lock icons exist. toggleLock needs the view and key stored by show. release clears
 * everything, after which the methods that check adapter do nothing.
 */
package com.nordelor.keyboard.ui;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.theme.ThemeResourceLoader;
import com.nordelor.keyboard.ui.frame.Key2;
import com.lezhuan.luckykeyboard.R;

import java.util.Locale;

/**
 * 符号面板
 */
public class SymbolsPanel {

    private ListView symbolsList;
    private boolean locked = false;
    private ItuSymbolsAdapter adapter;
    private Drawable lockDrawable, unlockDrawable;
    private MainKeyboardView keyboardView;
    private KeyboardManager keyboardManager;
    public Key2 symbolKey;

    public SymbolsPanel(View main, KeyboardManager service) {
        keyboardManager = service;
        adapter = new ItuSymbolsAdapter(service, this);
        symbolsList = (ListView) main.findViewById(R.id.itu_symbols_list);
        symbolsList.setAdapter(adapter);
        // Starts INVISIBLE, keeping its layout space, while hide uses GONE.
        symbolsList.setVisibility(View.INVISIBLE);
    }

    public void show(Locale locale, KeyboardLayout keyboard,
                     MainKeyboardView keyboardView, boolean locked, int selectLabel) {
        int initial = adapter.loadGroups(locale);
        keyboardManager.setSymbolLabels(adapter.getGroupLabels());
        symbolsList.setVisibility(ListView.VISIBLE);
        adapter.setDeleteSent(false);
        // The first key whose primary code is -130 becomes symbolKey; if none matches, symbolKey
        // keeps whatever an earlier show found.
        for (Key2 key : keyboard.getKeys()) {
            if (-130 == key.codes[0]) {
                this.symbolKey = key;
                break;
            }
        }
        this.keyboardView = keyboardView;
        this.locked = locked;
        updateLockDrawable();
        // -162 and -161 open a group found by its localized label; any other value opens the index
        // loadGroups returned.
        switch (selectLabel) {
            case -162:
                showLabelText(R.string.face_symbols_label);
                break;
            case -161:
                showLabelText(R.string.net_symbols_label);
                break;
            default:
                selectPage(initial);
                break;
        }
    }

    public void applyTheme(ThemeResourceLoader themeResourceLoader) {
        lockDrawable = themeResourceLoader.getDrawable("itu_paging_lock", "itu_paging_lock", false);
        unlockDrawable = themeResourceLoader.getDrawable("itu_paging_unlock", "itu_paging_unlock", false);
        if (adapter != null) {
            adapter.applyTheme(themeResourceLoader);
        }
    }

    public void selectPage(int initial) {
        if (adapter != null) {
            adapter.selectGroup(initial);
        }
    }

    public void hide() {
        symbolsList.setVisibility(View.GONE);
    }

    public void toggleLock() {
        locked = !locked;
        updateLockDrawable();
        // Only the symbol key is redrawn, picking up the icon just swapped.
        keyboardView.invalidateKey(symbolKey);
    }

    void updateLockDrawable() {
        symbolKey.icon = locked ? lockDrawable : unlockDrawable;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter != null) {
            adapter.setKeyStyle(position, positionOffset, positionOffsetPixels);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void release() {
        unlockDrawable = lockDrawable = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (keyboardView != null) {
            keyboardView.releaseBuffers();
            keyboardView = null;
        }
        if (symbolsList != null) {
            symbolsList.setOnTouchListener(null);
            symbolsList.setAdapter(null);
            symbolsList = null;
        }
        keyboardManager = null;
    }

    public void setCurrentItem(int size) {
        if (adapter != null) {
            adapter.setSymbolSize(size);
        }
    }

    /**
     * Looks the group up by display text, so the resource string must equal the adapter's group
     * label.
     */
    public void showLabelText(int resId) {
        if (adapter != null) {
            adapter.selectGroup(adapter.indexOfGroup(keyboardManager.getContext()
                    .getString(resId)));
        }
    }

    public ListView getListView() {
        return symbolsList;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (adapter != null) {
            // Setting the same adapter again makes the list rebuild its rows for the new
            // configuration.
            symbolsList.setAdapter(adapter);
        }
    }
}
