/*
 * Builds the rows of a language list from LanguageItem objects. Each row shows a title, a check
 * box, a divider, and one of the dictionary download displays. getView binds the item to the row
 * as a tag and wires the row's download button to the listener, passing the item and the row.
 * updateItemView chooses the display from downloadInfo.state, and showState is the one place that
 * switches the button, progress bar and state text on or off. setDownloadProgress reads the tag to
 * write the progress back into the item, so a row bound again later shows the same percentage.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardLanguage;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

/**
 * The rows of the input-language lists: the language, whether it is chosen, and the download of
 * its dictionary (button, progress, state). Each row view carries its item as the tag
 * R.integer.KEY_VIEW_DOWNLOAD_TAG.
 */
public class LanguageListAdapter extends BaseAdapter {

    /** Row type of a language in a group. */
    public static int defaultViewType = 0;
    /** Row type of the last language of a group (drawn without the divider). */
    public static int defaultViewTypeCount = 1;

    /** Dictionary state of a row: ready to download. */
    public static final int STATE_READY = 0;
    /** Dictionary state of a row: in place. */
    public static final int STATE_DOWNLOADED = 1;
    /** Dictionary state of a row: download asked for. */
    public static final int STATE_WAITING = 2;
    /** Dictionary state of a row: downloading. */
    public static final int STATE_DOWNLOADING = 3;
    /** Dictionary state of a row: the last download failed. */
    public static final int STATE_FAILED = 4;

    public interface OnDownloadActionListener {
        void onDownloadButtonClick(LanguageItem item, View view);
    }

    public static class DownloadInfo {
        public int state;
        public String configKey;
        public String id;
        public int progress;
    }

    public static class ZipInfo {
        public int state;
        public String zipName;
        public String version;
        public int progress;
    }

    public static class LanguageItem {
        public final int viewType;
        public final String keyboardName;
        public final String title;
        public boolean checked;
        /** Marks the last language of a group (its divider is not drawn). */
        public boolean newMark;
        public final boolean added;
        public final KeyboardLanguage language;
        public final DownloadInfo downloadInfo = new DownloadInfo();
        public final ZipInfo zipInfo = new ZipInfo();
        private int level;

        /**
         * @param checked 1 when the language is chosen
         */
        public LanguageItem(int viewType, String keyboardName, int checked, boolean added, KeyboardLanguage language) {
            this.viewType = viewType;
            this.keyboardName = keyboardName;
            this.title = keyboardName;
            // Only 1 counts as checked; 0 or any other int leaves the row unchecked.
            this.checked = checked == 1;
            this.added = added;
            this.language = language;
            // This is null when there is no language or no pack context.
            String localLang = language == null || language.getPackContext() == null ? null
                    : language.getPackContext().getLocalLang();
            downloadInfo.configKey = keyboardName;
            downloadInfo.id = localLang;
            zipInfo.zipName = localLang;
            // A row with no local language id counts as installed and never offers a download.
            // Otherwise the package must be found and its pack must report a dictionary. The left
            // side is true whenever language is null, so language is never dereferenced in that
            // case.
            boolean installed = TextUtils.isEmpty(localLang)
                    || (language.isPackageFound() && language.getPackContext().isHasDict());
            downloadInfo.state = installed ? STATE_DOWNLOADED : STATE_READY;
            // The zip state starts equal to the download state; a later change to one does not
            // carry over to the other.
            zipInfo.state = downloadInfo.state;
        }

        /** The dictionary version that the download brings. */
        public void setLevel(int level) {
            this.level = level;
            // The version is the level as text, so level 3 gives "3".
            zipInfo.version = String.valueOf(level);
        }
    }

    private final Context context;
    private final List<LanguageItem> items;
    private final int mode;
    private final boolean showDownload;
    private OnDownloadActionListener actionListener;

    /**
     * @param mode         1 the language settings list, 2 the first-start list
     * @param showDownload whether rows offer the dictionary download
     */
    public LanguageListAdapter(Context context, List<LanguageItem> items, int mode, boolean showDownload) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.showDownload = showDownload;
    }

    public void setActionListener(OnDownloadActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public LanguageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType == defaultViewTypeCount ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflation happens only when no recycled view is offered.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.preference_language_item, parent, false);
        }
        final LanguageItem item = getItem(position);
        // The tag is set again on every bind, so a recycled row always points at its current item;
        // setDownloadProgress depends on this.
        view.setTag(R.integer.KEY_VIEW_DOWNLOAD_TAG, item);
        final View row = view;
        // A new listener is set on each bind, so the click passes this position's item rather than
        // the item the recycled view held before.
        view.findViewById(R.id.language_item_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDownloadButtonClick(item, row);
                }
            }
        });
        updateItemView(view, item);
        return view;
    }

    public void updateItemView(View view, LanguageItem item) {
        ((TextView) view.findViewById(R.id.language_item_title)).setText(item.title);
        ((CheckBox) view.findViewById(R.id.language_setting_listview_item_checkbox)).setChecked(item.checked);
        // The divider is hidden for a newMark item or for the last-of-group view type.
        view.findViewById(R.id.language_item_divider).setVisibility(item.newMark || item.viewType == defaultViewTypeCount
                ? View.GONE : View.VISIBLE);
        // STATE_READY and STATE_FAILED both reach the default branch; showDownloadReady then tells
        // them apart by adding the failed text.
        switch (item.downloadInfo.state) {
            case STATE_DOWNLOADED:
                showDownloaded(view, item);
                break;
            case STATE_WAITING:
                showPaused(view);
                break;
            case STATE_DOWNLOADING:
                setDownloadProgress(view, item.downloadInfo.progress);
                break;
            default:
                showDownloadReady(view, item);
                break;
        }
    }

    /** The download is asked for and waits to start. */
    public void showPaused(View view) {
        // Waiting shows no button and a visible progress bar at 0, with the waiting text.
        showState(view, false, true, R.string.language_download_waiting);
        ((ProgressBar) view.findViewById(R.id.language_item_progress)).setProgress(0);
    }

    public void setDownloadProgress(View view, int progress) {
        Object tag = view.getTag(R.integer.KEY_VIEW_DOWNLOAD_TAG);
        if (tag instanceof LanguageItem) {
            ((LanguageItem) tag).downloadInfo.progress = progress;
        }
        // A stateText of 0 with progress on keeps the state text visible for the percentage set
        // next; progress 45 shows "45%" and a bar at 45.
        showState(view, false, true, 0);
        ((TextView) view.findViewById(R.id.language_item_state)).setText(progress + "%");
        ((ProgressBar) view.findViewById(R.id.language_item_progress)).setProgress(progress);
    }

    public void showDownloaded(View view, LanguageItem item) {
        // The done text appears only when downloads are offered and the item has a language id;
        // otherwise the state text is hidden.
        showState(view, false, false, showDownload && !TextUtils.isEmpty(item.downloadInfo.id)
                ? R.string.language_download_done : 0);
    }

    public void showDownloadReady(View view, LanguageItem item) {
        // The button shows only when showDownload is set, in both the ready and the failed state.
        showState(view, showDownload, false, item.downloadInfo.state == STATE_FAILED ? R.string.language_download_failed : 0);
    }

    private void showState(View view, boolean button, boolean progress, int stateText) {
        ImageView download = (ImageView) view.findViewById(R.id.language_item_download);
        download.setVisibility(button ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.language_item_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
        TextView state = (TextView) view.findViewById(R.id.language_item_state);
        // A value of 0 means no text resource: the text is cleared and stays visible only while
        // progress is shown, which keeps room for the percentage.
        if (stateText != 0) {
            state.setText(stateText);
            state.setVisibility(View.VISIBLE);
        } else {
            state.setText("");
            state.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }
}
