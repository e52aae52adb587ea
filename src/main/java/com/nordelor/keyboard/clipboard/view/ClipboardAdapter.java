/*
 * Shows clipboard entries in a list, one row per entry. The adapter keeps its own list, which
 * setEntries replaces before it refreshes the view. getView reuses rows through a ViewHolder kept
 * in the row's tag, shows a pin marker for sticky entries, and stores the row position in tags
 * keyed by view id. onClick reads that position back and sends a row tap or a more-button tap to
 * AdapterListener.
 */
package com.nordelor.keyboard.clipboard.view;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.clipboard.data.ClipboardStore;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClipboardAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Owned by the adapter; setEntries copies items into it, so later changes to the caller's
     * collection are not seen until the next call.
     */
    private List<ClipboardStore.ClipItem> entries;
    private AdapterListener listener;

    public ClipboardAdapter(AdapterListener listener) {
        this.listener = listener;
        entries = new ArrayList<>();
    }

    public void setEntries(Collection<ClipboardStore.ClipItem> items) {
        entries.clear();
        entries.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position is clamped to 0, which still requires the list to be non-empty.
        int pos = position < 0 || position >= entries.size() ? 0 : position;
        return entries.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position < 0 || position >= entries.size() ? 0 : position;
        ClipboardStore.ClipItem item = entries.get(pos);
        ViewHolder holder;
        // A recycled view is reused only if its tag holds a ViewHolder; otherwise a fresh row is
        // inflated and tagged.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(CoolKeyboardApplication.getAppContext());
            convertView = inflater.inflate(R.layout.clipboard_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset before binding, because a recycled row may still show the previous entry's pin
        // state.
        holder.stickyStatus.setVisibility(View.INVISIBLE);
        holder.textView.setTextColor(CoolKeyboardApplication.getAppContext().getResources().getColor(R.color.clipboard_text_color));
        holder.textView.setText(item.text);
        if (item.isSticky()) {
            holder.stickyStatus.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(CoolKeyboardApplication.getAppContext().getResources().getColor(R.color.clipboard_text_color));
        }
        // onClick reads the tag stored under the clicked view's own id, so a row tap resolves only
        // if the inflated row root has the id item_content.
        convertView.setTag(R.id.item_content, pos);
        holder.moreButton.setTag(R.id.more, pos);

        convertView.setOnClickListener(this);
        holder.moreButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v != null && v.getTag(v.getId()) instanceof Integer) {
            int id = v.getId();
            int pos = (int) v.getTag(id);
            // Checked again because the list may have been replaced since this row was bound.
            if (pos < 0 || pos >= entries.size()) {
                return;
            }
            if (id == R.id.item_content) {
                listener.onItemClick(entries.get(pos));
            } else if (id == R.id.more) {
                listener.onMoreClick(entries.get(pos));
            }
        }
    }


    interface AdapterListener {
        void onMoreClick(ClipboardStore.ClipItem item);

        void onItemClick(ClipboardStore.ClipItem item);
    }

    class ViewHolder {
        TextView textView;
        View moreButton;
        View stickyStatus;

        public ViewHolder(View view) {
            stickyStatus = view.findViewById(R.id.sticky_status);
            textView = (TextView) view.findViewById(R.id.clipboard_text);
            moreButton = view.findViewById(R.id.more);
            // On API level 17 and below the text is also set to end with an ellipsis in code.
            if (Build.VERSION.SDK_INT <= 17) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
}
