/*
 * Builds the list from KeyboardStateManager's languages, ordered by sortLanguages, and from the
 * choice saved in KeyboardTypeManager. Taps and long presses keep selectedLanguages, displayItems
 * and the adapter in step. Both handlers write the whole ordered choice through PreferenceHelper
 * after each change. These shared fields, with allItems, come from the base activity.
 */
package com.nordelor.keyboard.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.preferences.view.LanguageListAdapter;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Input languages, opened from the settings home: every keyboard language, the chosen ones first
 * in their order. A tap chooses or drops a language, a long press puts a chosen one first; the
 * choice and order are saved as "Keyboardfilename2", which the keyboard reads. A row's download
 * button fetches the language's dictionary through the download service, or offers the language
 * pack in the Play store.
 */
public class KeyboardSettingLanguageActivity extends PreferenceLanguageSettingBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_language_layout);
        // The entrance id is 0 when the caller gave none.
        entranceId = getIntent().getIntExtra("entrances_id", 0);
        languageListView = (ListView) findViewById(R.id.language_list);
        // Loaded before the listeners are set, so displayItems exists by the time a tap arrives.
        loadLanguages();
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position, view);
            }
        });
        languageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return moveToFirst(position);
            }
        });
    }

    private void loadLanguages() {
        ArrayList<KeyboardLanguage> keyboards = KeyboardStateManager.getInstance(getApplicationContext())
                .loadKeyboards(null, getApplicationContext(), false);
        sortLanguages(keyboards, this);
        String[] selected = KeyboardTypeManager.getSelectedKeyboards(getApplicationContext());
        // A null saved choice counts as empty, which leaves every language unchosen.
        List<String> selectedList = selected == null ? new ArrayList<String>() : Arrays.asList(selected);
        selectedLanguages.clear();
        displayItems = new ArrayList<>();
        // The chosen languages first, in their saved order, then the others in the sorted order.
        for (String name : selectedList) {
            // A saved name with no matching language is skipped and drops out of
            // selectedLanguages. Example: saved B, A and sorted A, B, C give the rows B, A, C,
            // with B and A checked.
            for (KeyboardLanguage kl : keyboards) {
                if (kl != null && name.equals(kl.getKeyboardName())) {
                    displayItems.add(new LanguageListAdapter.LanguageItem(LanguageListAdapter.defaultViewType,
                            name, 1, true, kl));
                    selectedLanguages.add(name);
                    break;
                }
            }
        }
        for (KeyboardLanguage kl : keyboards) {
            // Skips names placed in the first pass, so each language appears once.
            if (kl != null && !selectedLanguages.contains(kl.getKeyboardName())) {
                displayItems.add(new LanguageListAdapter.LanguageItem(LanguageListAdapter.defaultViewType,
                        kl.getKeyboardName(), 0, false, kl));
            }
        }
        // allItems and displayItems are the same list, so later reorders show in both.
        allItems = displayItems;
        itemAdapter = new LanguageListAdapter(this, displayItems, 1, true);
        itemAdapter.setActionListener(this);
        languageListView.setAdapter(itemAdapter);
        // Set only after the adapter is in place.
        isLoaded = true;
    }

    private void toggle(int position, View view) {
        LanguageListAdapter.LanguageItem item = displayItems.get(position);
        if (item.checked) {
            // At least one language must stay chosen: dropping the last one shows a toast and
            // changes nothing.
            if (selectedLanguages.size() <= 1) {
                Toast.makeText(this, R.string.language_keep_one, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedLanguages.remove(item.keyboardName);
        } else {
            // Appended, so a newly chosen language goes last in the saved order while its row
            // stays where it is.
            selectedLanguages.add(item.keyboardName);
        }
        // Flipped only after selectedLanguages is updated; the save below writes the whole list.
        item.checked = !item.checked;
        PreferenceHelper.saveKeyboardFileNames(selectedLanguages, this);
        // Only the tapped row is redrawn, since no other row changes.
        itemAdapter.updateItemView(view, item);
    }

    private boolean moveToFirst(int position) {
        LanguageListAdapter.LanguageItem item = displayItems.get(position);
        if (!item.checked) {
            // A long press on an unchosen row returns false, so the press is not consumed.
            return false;
        }
        // Example: chosen A, B, C, a long press on C gives C, A, B in both lists, and C is saved
        // first.
        selectedLanguages.remove(item.keyboardName);
        selectedLanguages.add(0, item.keyboardName);
        displayItems.remove(position);
        displayItems.add(0, item);
        PreferenceHelper.saveKeyboardFileNames(selectedLanguages, this);
        // The whole list is redrawn because every row above the moved one shifts down.
        itemAdapter.notifyDataSetChanged();
        return true;
    }
}
