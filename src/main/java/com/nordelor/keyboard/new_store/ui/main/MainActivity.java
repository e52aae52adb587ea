/*
 * Hosts the four main tabs in one container. The fragments array is indexed by tab and filled
 * lazily. selectTab adds the chosen tab's fragment the first time, shows it later and hides the
 * rest. Each fragment is tagged "main_tab_" plus its index, so after recreation onCreate finds
 * them again instead of adding duplicates. The tab comes from the intent, or from saved state
 * after recreation. The page is only used when the store fragment is created, or through
 * selectPage when a new intent arrives. Back returns to the store tab before it leaves the
 * activity.
 */
package com.nordelor.keyboard.new_store.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.look.LookFragment;
import com.nordelor.keyboard.new_store.ui.money.MoneyFragment;
import com.nordelor.keyboard.new_store.ui.personal.PersonalFragment;
import com.nordelor.keyboard.new_store.ui.setting.SettingFragment;

/**
 * The app's main screen (the launcher): four tabs, the store (themes, meme pictures, avatar,
 * backgrounds and sticker plugins, PersonalFragment), coins (MoneyFragment), settings
 * (SettingFragment, which opens the personal centre) and the look feed (LookFragment). An intent
 * names the tab and the store's page to show.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int TAB_STORE = 0;
    public static final int TAB_MONEY = 1;
    public static final int TAB_SETTING = 2;
    public static final int TAB_LOOK = 3;

    private static final String KEY_TAB = "key_main_tab";
    private static final String KEY_PAGE = "key_main_page";
    private static final int[] TAB_IDS = {
            R.id.main_tab_store, R.id.main_tab_money, R.id.main_tab_setting, R.id.main_tab_look};

    /**
     * Holds one slot per tab id, and a slot is null until that tab is first selected.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Starts at -1 so the first selectTab never matches it and always shows a tab.
     */
    private int currentTab = -1;

    /** Opens the settings tab (the notification's settings button). */
    public static void start(Context context) {
        start(context, TAB_SETTING, 0);
    }

    public static void start(Context context, int tab, int page) {
        context.startActivity(createIntent(context, tab, page));
    }

    public static Intent createIntent(Context context, int tab, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_TAB, tab);
        intent.putExtra(KEY_PAGE, page);
        // NEW_TASK lets a receiver or the keyboard open it; CLEAR_TOP brings back the one open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            // After recreation, the fragment manager has already restored the fragments. They are
            // looked up by tag so selectTab shows them again instead of creating new ones.
            fragments[i] = fm.findFragmentByTag(tag(i));
        }
        // Saved state wins over the intent, so a rotated screen keeps the tab the user was on. The
        // page, however, is still read from the intent.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(KEY_TAB, TAB_STORE) : tabOf(getIntent());
        selectTab(tab, getIntent().getIntExtra(KEY_PAGE, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because createIntent sets SINGLE_TOP, a MainActivity already on top gets the new intent
        // here. setIntent keeps getIntent in step with it.
        setIntent(intent);
        int page = intent.getIntExtra(KEY_PAGE, 0);
        selectTab(tabOf(intent), page);
        // selectTab only uses the page when it creates the store fragment. When that fragment
        // already exists with a view, the page is passed on directly.
        if (fragments[TAB_STORE] instanceof PersonalFragment && currentTab == TAB_STORE
                && fragments[TAB_STORE].getView() != null) {
            ((PersonalFragment) fragments[TAB_STORE]).selectPage(page);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores only the tab; onCreate reads it back in place of the intent's.
        outState.putInt(KEY_TAB, currentTab);
    }

    private static int tabOf(Intent intent) {
        // Missing or out-of-range tabs fall back to the store. For example, a tab of 7 or -1
        // becomes 0.
        int tab = intent == null ? TAB_STORE : intent.getIntExtra(KEY_TAB, TAB_STORE);
        return tab >= 0 && tab < TAB_IDS.length ? tab : TAB_STORE;
    }

    private static String tag(int tab) {
        return "main_tab_" + tab;
    }

    /**
     * Any tab outside money, setting and look gets the store fragment, and only that one uses the
     * page.
     */
    private Fragment createFragment(int tab, int page) {
        switch (tab) {
            case TAB_MONEY:
                return MoneyFragment.newInstance();
            case TAB_SETTING:
                return new SettingFragment();
            case TAB_LOOK:
                return LookFragment.newInstance();
            default:
                return PersonalFragment.newInstance(page);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void selectTab(int tab, int page) {
        // Selecting the tab already shown changes nothing, and the page is ignored as well.
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                if (fragments[i] == null) {
                    fragments[i] = createFragment(i, page);
                    ft.add(R.id.main_container, fragments[i], tag(i));
                } else {
                    ft.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        // Commits synchronously, so the fragment state is up to date before currentTab changes and
        // before onNewIntent checks the store fragment's view. Allowing state loss lets this run
        // even after the state was saved.
        ft.commitNowAllowingStateLoss();
        currentTab = tab;
        // The tab text views are marked selected, so their selected-state styling shows which tab
        // is active.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setSelected(i == tab);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The tapped view is matched against TAB_IDS, so its index is the tab, and a tapped
            // tab always opens page 0.
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i, 0);
                return;
            }
        }
    }

    /** Back can go to the store tab when another tab is shown. */
    public boolean canHandleBack() {
        // Also false while the activity is finishing.
        return !isFinishing() && currentTab != TAB_STORE;
    }

    /** Goes back to the store tab; false when it was already shown. */
    public boolean handleBack() {
        if (currentTab == TAB_STORE) {
            return false;
        }
        selectTab(TAB_STORE, 0);
        return true;
    }

    @Override
    public void onBackPressed() {
        // From the store tab, back falls through to the default and closes the activity.
        if (!handleBack()) {
            super.onBackPressed();
        }
    }
}
