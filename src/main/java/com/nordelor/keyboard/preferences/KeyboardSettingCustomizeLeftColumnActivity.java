/*
 * Loads both stored symbol columns through PreferenceHelper and shows them as two pages of a
 * SymbolPagerAdapter, keeping the adapter's selected page in step with the pager. The add button
 * in the title bar shows the header of the current page's view. saveSymbols, called with a column
 * index, writes that column back. FILES and MARK_KEYS share that index, so their order must match
 * the page order.
 */
package com.nordelor.keyboard.preferences;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.preferences.view.CustomizeLeftColumnSymbolView;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.preferences.view.PreferenceSettingCustumizeLeftColumnPageTitleView;
import com.nordelor.keyboard.preferences.view.SymbolPagerAdapter;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Customizes the symbol column left of the keyboard: page 0 the Latin column, page 1 the Chinese
 * one (the page opened first follows the "is_chinese_symbols" extra). A column is saved as the
 * file "SymCustomLatin" or "SymCustomCh" (what PreferenceHelper.loadAssistSymbols reads) and
 * "DefindSymNotCh" or "DefindSymCh" is set to a fresh "change" mark, which the keyboard watches.
 */
public class KeyboardSettingCustomizeLeftColumnActivity extends PreferenceBaseActivity implements View.OnClickListener {

    /**
     * Index 0 is Latin and 1 is Chinese, matching the pages and the type passed to saveSymbols; a
     * type outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] FILES = {"SymCustomLatin", "SymCustomCh"};
    private static final String[] MARK_KEYS = {"DefindSymNotCh", "DefindSymCh"};

    private ViewPager pager;
    private SymbolPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_customize_left_column_layout);
        PreferenceSettingCustumizeLeftColumnPageTitleView titleView =
                (PreferenceSettingCustumizeLeftColumnPageTitleView) findViewById(R.id.customize_left_column_title);
        // The title view's back and add buttons both arrive in onClick.
        titleView.setOnClickListener(this);

        List<List<InputMethod.AssistSymbol>> lists = new ArrayList<>();
        // Each load gets the column's file name and a string resource for the column's defaults.
        lists.add(PreferenceHelper.loadAssistSymbols(this, FILES[0], R.string.KEY_DEFAULT_DefineSym));
        lists.add(PreferenceHelper.loadAssistSymbols(this, FILES[1], R.string.KEY_DEFAULT_DefineSymCh));
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.customize_left_column_latin));
        titles.add(getString(R.string.customize_left_column_chinese));

        pager = (ViewPager) findViewById(R.id.customize_left_column_pager);
        adapter = new SymbolPagerAdapter(this, lists);
        adapter.setTitles(titles);
        pager.setAdapter(adapter);
        // Keeps the adapter's selected page in step with swipes and tab changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.selectPage(position);
            }
        });
        int page = getIntent().getBooleanExtra(PreferenceHelper.EXTRA_CHINESE_SYMBOLS, false) ? 1 : 0;
        // setCurrentItem fires no page-selected event when the page is already current, as page 0
        // is on a new pager, so the adapter is told directly.
        pager.setCurrentItem(page, false);
        adapter.selectPage(page);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_back) {
            finish();
        } else if (id == R.id.action_bar_add) {
            // The view may be null when the adapter has not built that page.
            CustomizeLeftColumnSymbolView view = adapter.getView(pager.getCurrentItem());
            if (view != null) {
                view.setHeaderVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves a column (0 Latin, 1 Chinese): its symbols separated by spaces.
     */
    public void saveSymbols(int type, List<InputMethod.AssistSymbol> symbols) {
        StringBuilder text = new StringBuilder();
        // Symbols a, b and c become "a b c"; an empty list writes an empty file.
        for (InputMethod.AssistSymbol symbol : symbols) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(symbol.symbol);
        }
        // Overwrites the column's file in the app's private files directory.
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), FILES[type]))) {
            out.write(text.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            // On a write failure the mark is left unchanged, so the keyboard is not told of a
            // column that was not saved.
            return;
        }
        // The time makes each mark differ from the last, so every save reads as a change even when
        // the symbols are the same.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(MARK_KEYS[type], "change" + System.currentTimeMillis()).apply();
    }
}
