/*
 * Backs a single-choice list dialog: the adapter copies entries, values, labels and icon data from
 * a ListPreference2 at construction and renders one radio-button row per entry. A row click
 * records that entry's value as the owning SingleChoicePreference's pending value, marks the row
 * as selected and tells the OnItemSelectedListener the position. Each row's radio state comes only
 * from selectedPosition during getView.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelor.keyboard.preferences.view.ListPreference2;
import com.nordelor.keyboard.preferences.view.SingleChoicePreference;
import com.lezhuan.luckykeyboard.R;

public class SingleChoiceAdapter extends BaseAdapter {

    private CharSequence[] titles;
    private CharSequence[] values;
    /**
     * Display labels; when present they replace the titles as row text and must be at least as
     * long as titles.
     */
    private String[] subtitles;
    /**
     * -1 matches no row, so no radio button is checked until a position is set.
     */
    private int selectedPosition = -1;
    private SingleChoicePreference owner;
    private OnItemSelectedListener listener;
    private CharSequence[] extraTexts;
    private Drawable[] iconDrawables;
    private int[] iconIds;
    private int indicatorVisibility = View.VISIBLE;

    private Context context;

    public final class ViewHolder {

        private ImageView icon;
        private TextView title;
        private RadioButton radioButton;
    }

    /**
     * With a null context or preference every field stays null and getCount reports 0.
     */
    public SingleChoiceAdapter(Context context, ListPreference2 preference) {
        if (context == null || preference == null) {
            return;
        }

        this.context = context;

        titles = preference.getEntries();
        values = preference.getEntryValues();
        subtitles = preference.getEntryLabels();

        // The preference must also be a SingleChoicePreference, otherwise this cast throws
        // ClassCastException.
        owner = (SingleChoicePreference) preference;
        extraTexts = preference.getExtraTexts();
        iconDrawables = preference.getIconDrawables();
        iconIds = preference.getIconIds();
        indicatorVisibility = preference.getIndicatorVisibility();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return titles != null ? titles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.preference_dialog_item_view, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.desk_setting_dialog_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.desk_setting_dialog_item_text);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.desk_setting_dialog_item_radiobtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Registered again on every bind because a recycled row may be showing a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // values needs an entry for every title, since the row count comes from the
                // titles' length.
                String value = values[position].toString();
                owner.setPendingValue(value);
                setSelectedPosition(position);
                // Only selectedPosition changes here; rows already on screen keep their radio
                // state until they are bound again.
                listener.onItemSelected(position);
            }
        });

        if (selectedPosition == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        // Visibility comes from the preference, so the indicator can be hidden for every row.
        // Making it non-clickable keeps taps on the row's listener.
        holder.radioButton.setVisibility(indicatorVisibility);
        holder.radioButton.setClickable(false);

        // Resource ids win over drawables. A position past the array's end leaves the icon
        // unchanged, so a recycled row keeps its previous image.
        if (iconIds != null && iconIds.length != 0) {
            if (position < iconIds.length) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(iconIds[position]));
            }
        } else if (iconDrawables != null && iconDrawables.length != 0) {
            if (position < iconDrawables.length) {
                holder.icon.setImageDrawable(iconDrawables[position]);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (subtitles != null) {
            holder.title.setText(subtitles[position]);
        } else {
            holder.title.setText(titles[position]);
        }

        // Both extra images in the row layout are hidden for every row.
        ImageView image = (ImageView) convertView.findViewById(R.id.desk_setting_dialog_item_prime_image);
        ImageView newImage = (ImageView) convertView.findViewById(R.id.new_image);
        newImage.setVisibility(View.GONE);
        image.setVisibility(View.GONE);

        return convertView;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);

    }

}
