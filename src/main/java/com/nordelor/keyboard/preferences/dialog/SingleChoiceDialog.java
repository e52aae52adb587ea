/*
 * Shows a SingleChoicePreference as a radio list dialog whose adapter reports taps back through
 * onItemSelected. When the preference closes on select, the OK button is hidden. A tap then
 * commits the value, sends the entry text and value to the DialogHost and dismisses. Otherwise OK
 * stays visible and each tap only passes the value to the host's close callback.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nordelor.keyboard.preferences.view.SingleChoicePreference;
import com.lezhuan.luckykeyboard.R;

public class SingleChoiceDialog extends BasePreferenceDialog implements SingleChoiceAdapter.OnItemSelectedListener {

    public View dialogView;
    public ListView listView;
    public int selectedIndex = -1;
    private boolean closeOnSelect = true;

    public SingleChoiceDialog(Context context, SingleChoicePreference preference, DialogHost host) {
        super(context, preference, host);
    }

    /**
     * Subclasses can return another layout, which must still contain the list with id
     * desk_setting_dialog_singleormulti_list.
     */
    protected View inflateLayout(){
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preference_list_for_dialog, null);
    }

    @Override
    public View createContentView() {
        
        dialogView = inflateLayout();
        final SingleChoicePreference pref = (SingleChoicePreference) preference;

        pref.getEntryValues();
        pref.getEntries();
        String name = pref.getTitleText();
        // Handed to the adapter so the stored choice shows as checked when the list opens.
        selectedIndex = pref.getSelectedIndex();
        titleView.setText(name);
        listView = (ListView) dialogView.findViewById(R.id.desk_setting_dialog_singleormulti_list);

        closeOnSelect = pref.isCloseOnSelect();
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(getContext(), preference);
        adapter.setSelectedPosition(selectedIndex);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        if (closeOnSelect) {
            setOkVisibility(View.GONE);
        } else {
            setOkVisibility(View.VISIBLE);
        }

        return dialogView;

    }

    @Override
    public void onItemSelected(final int position) {
        final SingleChoicePreference pref = (SingleChoicePreference) preference;
        CharSequence entryvalues[] = pref.getEntryValues();
        CharSequence entries[] = pref.getEntries();
        String value = entryvalues[position].toString();
        if (closeOnSelect) {
            pref.commitValue(value);
            String v = entries[position].toString();
            host.onDialogConfirm(v, value);
            dismiss();
        } else {
            // The adapter has already stored this value as the preference's pending value before
            // calling here.
            host.onDialogClose(value);
        }
    }

}
