/*
 * Shows a MultiChoicePreference as a checkbox list dialog and reports every change to the
 * DialogHost. createContentView snapshots the preference's checked states into savedChecked,
 * builds a MultiChoiceAdapter and registers itself as its toggle listener. Each toggle edits the
 * adapter's array in place and is sent to the host straight away. Cancel and the back key copy the
 * snapshot back into that array and send it again, while OK first overwrites the snapshot with the
 * current states. savedChecked must have at least as many entries as the adapter's array, or those
 * copy loops index out of range.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.nordelor.keyboard.preferences.view.MultiChoicePreference;
import com.lezhuan.luckykeyboard.R;

public class MultiChoiceDialog extends BasePreferenceDialog implements DialogInterface.OnKeyListener, MultiChoiceAdapter.OnItemToggleListener {

    public View dialogView;
    public ListView listView;
    public MultiChoiceAdapter adapter;
    private boolean savedChecked[] = null;
    /**
     * Read from the preference in createContentView; when false, the last checked item cannot be
     * unchecked.
     */
    private boolean allowEmpty = true;

    public MultiChoiceDialog(Context context, MultiChoicePreference preference, DialogHost host) {
        super(context, preference, host);
        // Listens for keys so the back key can restore the snapshot while the dialog's own back
        // handling still runs.
        setOnKeyListener(this);
    }

    @Override
    public View createContentView() {
        dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preference_list_for_dialog, null);

        final MultiChoicePreference pref = (MultiChoicePreference) preference;
        // Copied element by element so later toggles, which write into the adapter's array, leave
        // this snapshot unchanged.
        boolean[] checked = pref.getCheckedStates();
        if (checked != null) {
            savedChecked = new boolean[checked.length];
            for (int p = 0; p < checked.length; p++) {
                savedChecked[p] = checked[p];
            }
        }
        pref.getEntryValues();
        String name = pref.getTitleText();
        allowEmpty = pref.isAllowEmpty();
        titleView.setText(name);

        listView = (ListView) dialogView.findViewById(R.id.desk_setting_dialog_singleormulti_list);
        adapter = new MultiChoiceAdapter(context, pref);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        setOkButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null){
                    return;
                }
                // The snapshot is updated first, so a later back press restores the confirmed
                // states rather than the ones from opening.
                boolean result[] = adapter.getCheckedStates();
                for (int p = 0; p < result.length; p++) {
                    savedChecked[p] = result[p];
                }
                // Whenever the array has any entries, the host gets the states and the dialog
                // closes. A zero-length array instead shows the tip toast and keeps the dialog
                // open.
                if (result.length > 0) {
                    host.onDialogConfirm("", result);
                    dismiss();
                } else {
                    String promptStr = context.getResources().getString(R.string.desk_setting_multi_select_tips);
                    Toast.makeText(context, promptStr, Toast.LENGTH_SHORT).show();
                }
            }
        });
        setCancelButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null){
                    return;
                }
                // restore the states saved when the dialog was opened
                boolean result[] = adapter.getCheckedStates();
                for (int p = 0; p < result.length; p++) {
                    result[p] = savedChecked[p];
                }
                // The restored array goes to the host through the same confirm call that OK uses.
                host.onDialogConfirm("", result);
            }
        });

        return dialogView;

    }

    // an item may be unchecked if an empty selection is allowed or more than one item stays checked
    protected boolean canClear(boolean[] states) {
        return allowEmpty || countChecked(states) > 1;
    }

    private int countChecked(boolean[] checkedStates) {
        int count = 0;
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Matching only ACTION_UP runs the restore once per press instead of on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (adapter == null  || savedChecked == null){
                return false;
            }
            boolean result[] = adapter.getCheckedStates();
            if (result == null){
                return false;
            }
            for (int p = 0; p < result.length; p++) {
                result[p] = savedChecked[p];
            }
            host.onDialogConfirm("", result);
        }
        // Returning false leaves the event unconsumed, so the dialog's default back handling still
        // runs.
        return false;
    }

    @Override
    public void onItemToggled(boolean[] checkedStates, int position, View view) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.desk_setting_dialog_item_checkbox);
        boolean checked = cb.isChecked();

        // Example: with allowEmpty false and states {true, false}, tapping row 0 finds one checked
        // item, so canClear fails and the row stays checked. Tapping row 1 always checks it.
        if (!checked) {
            cb.setChecked(true);
            checkedStates[position] = true;
        } else if (canClear(checkedStates)) {
            cb.setChecked(false);
            checkedStates[position] = false;
        }

        // Sent after every tap, even when nothing changed, so the host always sees the current
        // array.
        host.onDialogConfirm("", checkedStates);
    }

}
