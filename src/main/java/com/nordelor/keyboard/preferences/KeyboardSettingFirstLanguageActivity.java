/*
 * Shows a one-screen list of keyboard languages the user can tick, then stores the ticked keyboard
 * names and steers the user toward getting language packs that are still missing. onCreate finds
 * the views and starts a background thread that loads and sorts the languages and builds the list
 * items. The thread then posts loadDoneMessage, and handleHandlerMessage attaches the adapter on
 * the main thread and sets isLoaded. Taps on rows change selectedLanguages and pendingPackages,
 * both inherited, and start or signal downloads. Leaving through the OK button, the back layout or
 * the back key runs promptOrExit, which either finishes or asks for one pending package.
 */
package com.nordelor.keyboard.preferences;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.common.util.ContextUtils;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardConstants;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardTypeManager;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadConfigFactory;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadStateManager;
import com.nordelor.keyboard.language.downloadzip.controller.DownloadLanguageService;
import com.nordelor.keyboard.preferences.view.LanguageListAdapter;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.setting.KeyboardSettings;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardSettingFirstLanguageActivity extends PreferenceLanguageSettingBaseActivity implements
        View.OnClickListener {
    /**
     * Set true in onCreate and false in onPause; being public and static, it can be read without a
     * reference to the activity.
     */
    public static boolean isShowing = false;
    /**
     * True between onResume and onStop.
     */
    public static boolean isResumed = false;
    private Button okButton;
    private View progressLayout;
    private LinearLayout backLayout;
    /**
     * The background load posts a message with this what value, and handleHandlerMessage treats
     * only that value as the end of loading.
     */
    private int loadDoneMessage = 0;
    private View headerView2 = null;
    private View footerView2;
    /**
     * Filled on the background thread; buildLanguageItems removes each entry it turns into an
     * item, so addRemainingItems sees only the leftovers.
     */
    private ArrayList<KeyboardLanguage> languageInfos;
    /**
     * Keyboard names of the selected, installed language packs, later merged into
     * selectedLanguages by addPendingLanguages.
     */
    private ArrayList<String> languagePackages;
    private View okLayout;
    /**
     * Toggles one row: the checkbox state read below is the state before the tap, and every branch
     * works out the new selection from it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LanguageListAdapter.LanguageItem item = (LanguageListAdapter.LanguageItem) parent
                    .getItemAtPosition(position);
            // Rows without data, such as the padding views added with addHeaderView(View) and
            // addFooterView(View), give null here and are ignored.
            if (item == null) {
                return;
            }
            // Items whose zip state is 2 or 3 ignore taps entirely.
            if (item.zipInfo.state == 2 || item.zipInfo.state == 3) {
                return;
            }
            if (view != null) {
                CheckBox checkbox = (CheckBox) view.findViewById(R.id
                        .language_setting_listview_item_checkbox);
                if (checkbox == null) {
                    return;
                }
                boolean selected = checkbox.isChecked();
                String configName = item.language.getLangPackPackageName();
                if (selected) {
                    // The last selected language can never be unticked, so with one entry left the
                    // tap does nothing.
                    if (selectedLanguages.size() == 1) {
                        return;
                    }
                    selectedLanguages.remove(item.keyboardName);
                    onLanguageUnselected(configName, KeyboardSettingFirstLanguageActivity.this);
                    // Unticking drops the package from pendingPackages: always when there is no
                    // dictionary, and only when the package is not found when there is one.
                    boolean hasDict = item.language.getPackContext().isHasDict();
                    if (!hasDict) {
                        pendingPackages.remove(configName);
                    } else {
                        boolean hasIme = item.language.isPackageFound();
                        if (!hasIme) {
                            pendingPackages.remove(item.language.getLangPackPackageName());
                        }
                    }
                    // When this language's zip is still downloading, a type 2 request is sent to
                    // DownloadLanguageService, and the item's state becomes 4 with progress 0
                    // unless the state is 1.
                    boolean downloading = DownloadStateManager.getInstance()
                            .isDownloading(DownloadStateManager.getZipName(configName));
                    if (downloading) {
                        if (item.zipInfo.state != 1) {
                            item.zipInfo.state = 4;
                            item.zipInfo.progress = 0;
                        }
                        Intent i = new Intent(
                                KeyboardSettingFirstLanguageActivity.this,
                                DownloadLanguageService.class);
                        i.setAction("keyboard_language_download_broadcast_action");
                        i.putExtra("type", 2);
                        // The download address is a fixed prefix followed by CoolDict_, the zip
                        // name and .zip, and it is sent together with the zip name, 0 and the zip
                        // version.
                        i.putExtra(
                                "download_config_mess",
                                DownloadConfigFactory.create(
                                        "http://resource.cdn.langpack.example/keyboard/lang/CoolDict_"
                                                + item.zipInfo.zipName + ".zip",
                                        item.zipInfo.zipName,
                                        0, item.zipInfo.version));
                        ContextUtils.onAppEvent(KeyboardSettingFirstLanguageActivity.this, i);

                    }


                } else {

                    // Ticking a language with no dictionary on first run sets its trial end time
                    // and starts the download at once. Otherwise a download starts here only if
                    // its zip is already downloading, and the package is recorded as pending.
                    boolean hasDict = item.language.getPackContext().isHasDict();
                    if (!hasDict) {
                        if (firstRun) {
                            setTrialEndTime(item.language, configName, KeyboardSettingFirstLanguageActivity.this);
                            startDownload(KeyboardSettingFirstLanguageActivity.this, true, configName,
                                    true, secondaryAdapter, view, item);
                        } else {
                            String zipName = item.zipInfo.zipName;
                            boolean downloading = DownloadStateManager.getInstance()
                                    .isDownloading(zipName);
                            if (downloading) {
                                startDownload(KeyboardSettingFirstLanguageActivity.this, true, configName,
                                        true, secondaryAdapter, view, item);
                            }
                            pendingPackages.add(configName);
                        }
                    } else {
                        // With a dictionary present but the package not found, the package is
                        // still pending, and promptOrExit will offer it.
                        boolean hasIme = item.language.isPackageFound();
                        if (!hasIme) {
                            pendingPackages.add(item.language.getLangPackPackageName());
                        }
                    }
                    selectedLanguages.add(item.keyboardName);

                }

                // Uses the same isLoaded guard as saveSelection, so the list is written only after
                // the items have been built.
                if (isLoaded) {
                    PreferenceHelper.saveKeyboardFileNames(selectedLanguages,
                            KeyboardSettingFirstLanguageActivity.this);
                }

                // Flips the item to the opposite of the checkbox state read above and redraws that
                // row with the new state.
                item.checked = !selected;
                secondaryAdapter.updateItemView(view, item);
            }

        }
    };

    @Override
    public void handleHandlerMessage(Message msg) {
        // The background thread can post after the activity is destroyed, and this guard keeps the
        // views from being touched in that case.
        if (isDestroyed) {
            return;
        }

        boolean done = false;
        int what = msg.what;
        if (what == loadDoneMessage) {
            done = true;
        }
        if (done) {
            // Runs on the handler's thread once the items exist: the list is filled first, then
            // the OK layout appears, and only then does isLoaded allow saving.
            progressLayout.setVisibility(View.GONE);
            setupListView();
            okLayout.setVisibility(View.VISIBLE);
            isLoaded = true;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityState is 4 while this screen is created and reset to 0 in onStop.
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.activityState = 4;
        }
        DownloadStateManager.getInstance();
        entranceId = 1;
        isLoaded = false;
        isShowing = true;
        setContentView(R.layout.preference_first_select_language_layout);
        okLayout = findViewById(R.id.language_setting_ok_layout);
        // Returning true consumes every touch on the OK layout, so touches there never reach the
        // views beneath it.
        okLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // Must run before the thread starts, because setupListView later relies on topListView
        // having been found here.
        registerLanguageDirReceiver();
        //初始化设置项
        KeyboardSettings.initFirstRun(getApplicationContext());
        // Loading runs off the main thread, and only the message posted at the end hands control
        // back for view work.
        new Thread("FirstLanguage") {
            public void run() {
                KeyboardSettingFirstLanguageActivity.this.registerZipReceiver();
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(loadDoneMessage);
                }
            }
        }.start();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    /**
     * Loads the languages and builds the list items.
     */
    private void registerZipReceiver() {
        // Marks the app as used before the languages are loaded.
        PreferenceHelper.setNotFirstUse(this);
        languageInfos = KeyboardStateManager.getInstance(getApplicationContext()).loadKeyboards(null, getApplicationContext(), false);
        sortLanguages(languageInfos, this);
        // The number of selected keyboards is stored under first_lang_pack_count; nothing is
        // stored when that array is null.
        String[] selectedKeyboards = KeyboardTypeManager.getSelectedKeyboards(getApplicationContext());
        if (selectedKeyboards != null) {
            PreferenceHelper.putIntPref(this, "first_lang_pack_count",
                    selectedKeyboards.length);
        }

        // The order of the three calls matters: buildLanguageItems takes installed and recommended
        // languages out of languageInfos, addRemainingItems appends what is left, and
        // addPendingLanguages merges the installed names into the selection.
        allItems = new ArrayList<>();
        languagePackages = new ArrayList<>();
        buildLanguageItems();
        addRemainingItems();
        addPendingLanguages();

    }

    /**
     * Finds the views and adds the list padding.
     */
    private void registerLanguageDirReceiver() {
        // Finds the list first, because addPaddingViews attaches views to it.
        topListView = (ListView) findViewById(R.id.listView_recommend);

        addPaddingViews();

        okButton = (Button) findViewById(R.id.first_set_language_ok_btn);
        progressLayout = findViewById(R.id.progressBarLayout);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        // The back layout may be missing from the layout, so a click listener is set only when it
        // is found.
        if (backLayout != null) {
            backLayout.setOnClickListener(this);
        }
        okButton.setOnClickListener(this);
    }

    /**
     * Adds each non-null installed name to selectedLanguages unless it is already there, so this
     * step adds no duplicates.
     */
    private void addPendingLanguages() {
        if (languagePackages != null) {
            int size = languagePackages.size();
            for (int i = 0; i < size; i++) {
                String configName = languagePackages.get(i);
                if (configName != null
                        && !selectedLanguages.contains(configName)) {
                    selectedLanguages.add(configName);
                }
            }
        }
    }

    /**
     * Removes any earlier padding views before adding new ones, so repeated calls do not stack
     * them; any exception raised while building them is caught and ignored.
     */
    void addPaddingViews() {
        try {
            if (footerView2 != null) {
                topListView.removeFooterView(footerView2);
            }

            if (headerView2 != null) {
                topListView.removeHeaderView(headerView2);
            }

            int height = (int) getResources().getDimension(
                    R.dimen.sub_preference_view_margin_top);
            int height2 = (int) getResources().getDimension(
                    R.dimen.fisrt_settinglanguage_view_margin_bottom);
            int color = getResources().getColor(
                    R.color.preference_bg_default_color);
            // The width is the larger screen side, so the padding spans the list in either
            // orientation; for example, 1080 by 1920 gives 1920.
            int maxWidth = ScreenUtil.screenWidth;
            int minWidth = ScreenUtil.screenHeight;
            int w = maxWidth;
            if (maxWidth <= minWidth) {
                w = minWidth;
            }
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, height);
            headerView2 = new View(this);
            headerView2.setLayoutParams(lp);
            headerView2.setBackgroundColor(color);

            lp = new AbsListView.LayoutParams(w, height2);
            footerView2 = new View(this);
            footerView2.setLayoutParams(lp);
            footerView2.setBackgroundColor(color);
            topListView.addHeaderView(headerView2);
            topListView.addFooterView(footerView2);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the items of the installed and the recommended languages.
     */
    private void buildLanguageItems() {

        // Installed, selected language packs come first and recommended languages follow, both in
        // the sorted order of languageInfos.
        if (languageInfos != null && !languageInfos.isEmpty()) {
            int N = languageInfos.size();

            String[] keyboardNames = KeyboardTypeManager.getSelectedKeyboards(getApplicationContext());
            String[] mustInstallLangId = KeyboardTypeManager.getRecommendedLanguages(getApplicationContext());
            List<String> installKeyboardList = Arrays.asList(keyboardNames);
            List<String> l = null;
            if (mustInstallLangId != null) {
                l = Arrays.asList(mustInstallLangId);
            }

            for (int i = 0; i < N; i++) {
                KeyboardLanguage languageInfo = languageInfos.get(i);
                if (languageInfo != null) {
                    String keyboardName = languageInfo.getKeyboardName();
                    String langPackMsg = languageInfo.getLangPackPackageName();

                    // A selected keyboard whose pack name has the language pack prefix is ticked
                    // only when it has a dictionary and its package is found; otherwise its
                    // package becomes pending.
                    if (installKeyboardList.contains(keyboardName) && langPackMsg != null
                            && langPackMsg.startsWith("com.nordelor.keyboard.langpack.")) {
                        int checked;
                        if (languageInfo.getPackContext().isHasDict() && languageInfo.isPackageFound()) {
                            checked = 1;
                        } else {
                            pendingPackages.add(langPackMsg);
                            checked = 0;
                        }
                        int defaultViewType = LanguageListAdapter.defaultViewType;
                        // Right-to-left languages get defaultViewTypeCount as their view type
                        // instead of defaultViewType.
                        if (rtlLanguages.contains(keyboardName)) {
                            defaultViewType = LanguageListAdapter.defaultViewTypeCount;
                        }
                        LanguageListAdapter.LanguageItem newItem = new LanguageListAdapter
                                .LanguageItem(
                                defaultViewType, keyboardName, checked, true,
                                languageInfo);
                        allItems.add(newItem);
                        languagePackages.add(keyboardName);
                        // After a removal the next entry shifts into index i, so i is stepped back
                        // and N lowered; for [A, B, C], removing A gives i = -1 and N = 2, and the
                        // next pass reads B at index 0.
                        languageInfos.remove(i--);
                        N--;
                        // Skipping the recommended check keeps a language that is both selected
                        // and recommended from being added twice.
                        continue;
                    }
                    if ((l != null && l.contains(keyboardName))) {
                        int defaultViewType = LanguageListAdapter.defaultViewType;
                        if (rtlLanguages.contains(keyboardName)) {
                            defaultViewType = LanguageListAdapter.defaultViewTypeCount;
                        }
                        int checked = languageInfo.getPackContext().isHasDict()
                                && languageInfo.isPackageFound() ? 1 : 0;
                        LanguageListAdapter.LanguageItem newItem = new LanguageListAdapter
                                .LanguageItem(
                                defaultViewType, keyboardName, checked,
                                false, languageInfo);
                        allItems.add(newItem);
                        languageInfos.remove(i--);
                        N--;
                    }
                }
            }
        }

        // Sets newMark on the last item built so far; when no item was built, nothing is marked.
        int paddingSize = allItems.size();
        if (paddingSize >= 1) {
            allItems.get(paddingSize - 1).newMark = true;
        }
    }

    /**
     * Adds the remaining languages to the items.
     */
    private void addRemainingItems() {
        // Adds every language not taken by buildLanguageItems, ticked only when it has a
        // dictionary and its package is found.
        if (languageInfos != null && !languageInfos.isEmpty()) {
            int N = languageInfos.size();
            for (int i = 0; i < N; i++) {
                KeyboardLanguage languageInfo = languageInfos.get(i);
                if (languageInfo != null) {
                    String keyboardName = languageInfo.getKeyboardName();
                    int defaultViewType = LanguageListAdapter.defaultViewType;
                    if (rtlLanguages.contains(keyboardName)) {
                        defaultViewType = LanguageListAdapter.defaultViewTypeCount;
                    }
                    int checked = languageInfo.getPackContext().isHasDict()
                            && languageInfo.isPackageFound() ? 1 : 0;
                    LanguageListAdapter.LanguageItem newItem = new LanguageListAdapter
                            .LanguageItem(
                            defaultViewType, keyboardName, checked, false,
                            languageInfo);
                    allItems.add(newItem);

                }
            }
            // Sets newMark on the final item only when leftovers existed, since this code runs
            // inside the non-empty check.
            int paddingSize = allItems.size();
            if (paddingSize >= 1) {
                allItems.get(paddingSize - 1).newMark = true;
            }
        }
    }

    @Override
    protected void onStop() {
        // Resets the trace state and saves the selection before the base class stops the activity.
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.activityState = 0;
        }
        isResumed = false;
        saveSelection();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The OK button and the back layout both go through promptOrExit.
        if (v == okButton || v == backLayout) {
            promptOrExit();
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing pending the back key behaves as usual; otherwise it goes through
        // promptOrExit like the OK button.
        int size = pendingPackages.size();
        if (size <= 0) {
            super.onBackPressed();
        } else {
            promptOrExit();
        }
    }

    private void promptOrExit() {
        int size = pendingPackages.size();
        if (size <= 0) {
            finish();
            return;
        }
        // Notes the case where the only pending package is the handwriting package.
        boolean isHandwritePackage = false;
        if (size == 1) {
            String temp = pendingPackages.get(0);
            if (TextUtils.equals(temp, KeyboardConstants.HandwritePackageInfo.packageName)) {
                isHandwritePackage = true;
            }
        }
        //第一次使用时
        if (firstRun && !isHandwritePackage) {
            // On first run the screen closes without a prompt, unless the handwriting package is
            // the only one pending.
            finish();
        } else {
            String lastPackageName = null;
            // Picks the first pending package whose zip name is empty or not downloading; for [a,
            // b] with only a downloading, b is chosen, and when every one is downloading the
            // screen finishes.
            for (int i = 0; i < pendingPackages.size(); i++) {
                String tmpPackage = pendingPackages.get(i);
                String zipName = DownloadStateManager.getZipName(tmpPackage);
                if (TextUtils.isEmpty(zipName) || !DownloadStateManager.getInstance()
                        .isDownloading(zipName)) {
                    lastPackageName = pendingPackages.get(i);
                    break;
                }
            }

            if (TextUtils.isEmpty(lastPackageName)) {
                finish();
                return;
            }
            // Builds a store URI and a web store URI from the chosen package name.
            String marketUrl = "market://details?id=" + lastPackageName;
            String httpUrl = "https://play.google.com/store/apps/details?id=" + lastPackageName;

            // The handwriting package passes false as the sixth argument to promptDownload, and
            // every other package passes true.
            if (KeyboardConstants.HandwritePackageInfo.packageName.equals(lastPackageName)) {
                promptDownload(null, this, "", marketUrl, httpUrl, false, true, lastPackageName);
            } else {
                promptDownload(null, this, "", marketUrl, httpUrl, true, true, lastPackageName);
            }
        }

    }

    /**
     * Saves nothing before loading ends, so the partly built selection from before the background
     * load is never written.
     */
    void saveSelection() {
        if (isLoaded) {
            PreferenceHelper.saveKeyboardFileNames(selectedLanguages, this);
        }
    }

    /**
     * Sets up the list view.
     */
    private void setupListView() {
        // Built on the main thread from the finished allItems; the activity itself receives the
        // adapter's actions.
        secondaryAdapter = new LanguageListAdapter(this, allItems,
                2, false);
        secondaryAdapter.setActionListener(this);
        topListView.setAdapter(secondaryAdapter);
        topListView.setOnItemClickListener(itemClickListener);
        topListView.setVisibility(View.VISIBLE);

    }

}
