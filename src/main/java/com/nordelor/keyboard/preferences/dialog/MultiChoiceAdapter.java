/*
 * Backs a multiple-choice list dialog: the adapter reads titles, icons and the checked-state array
 * from a MultiChoicePreference once at construction, then builds one row per title. Row clicks do
 * not change any state here. Each click passes the checked array, the row's position and the row
 * view to the registered OnItemToggleListener, which decides whether to flip the entry and the
 * row's checkbox. setListener must be called before any row is clicked.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.keyboard.preferences.view.MultiChoicePreference;
import com.lezhuan.luckykeyboard.R;

public class MultiChoiceAdapter extends BaseAdapter {

    /**
     * Holds the array the preference returned, not a copy; toggles write into it in place and
     * getCheckedStates returns this same reference.
     */
    private boolean checkedStates[] = null;
    private CharSequence[] titles;
    private OnItemToggleListener listener;
    private int[] iconIds;
    private boolean enabled;
    private Drawable[] iconDrawables;
    private Context context;

    public final class ViewHolder{

        private ImageView icon;
        private TextView title;
        private CheckBox checkBox;
    }

    /**
     * With a null context or preference every field stays null, so getCount reports 0 and no rows
     * are built.
     */
    public MultiChoiceAdapter(Context context, MultiChoicePreference preference) {
        if (context == null || preference == null){
            return;
        }

        this.context = context;

        titles = preference.getEntries();
        iconIds = preference.getIconIds();
        checkedStates = preference.getCheckedStates();
        enabled = preference.isChoiceEnabled();
        iconDrawables = preference.getIconDrawables();
    }

    public boolean[] getCheckedStates(){
        return checkedStates;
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
    public View getView(final int position, View convertView,ViewGroup parent) {

         ViewHolder holder = null;
        // Inflate and look up the child views only for a fresh row; a recycled row carries its
        // ViewHolder in its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.preference_multidialog_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.desk_setting_dialog_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.desk_setting_dialog_item_text);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.desk_setting_dialog_item_checkbox);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final View itemView = convertView;
        // Registered again on every bind because a recycled row may now show a different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemToggled(getCheckedStates(), position, itemView);
            }
        });

        holder.checkBox.setVisibility(View.VISIBLE);
        if(checkedStates[position]){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        // Made non-clickable so touches fall through to the row's click listener, which keeps all
        // toggling in one place.
        holder.checkBox.setClickable(false);

        // Resource ids win over drawables. Both arrays are fixed at construction, so every row
        // takes the same branch. A position past the array's end leaves the icon as it was, which
        // on a recycled row is the previous image.
        if(iconIds != null && iconIds.length != 0){
            if(position < iconIds.length){
                holder.icon.setImageDrawable(context.getResources().getDrawable(iconIds[position]));
            }
        } else if(iconDrawables != null && iconDrawables.length != 0){
            if(position < iconDrawables.length){
                holder.icon.setImageDrawable(iconDrawables[position]);
            }
        }else{
            holder.icon.setVisibility(View.GONE);
        }

        holder.title.setText(titles[position]);

        return convertView;
    }

    public void setListener(OnItemToggleListener listener) {
        this.listener = listener;
    }

    public interface OnItemToggleListener {
        public void onItemToggled(boolean[] checkedStates, int position, View view);

    }

}
