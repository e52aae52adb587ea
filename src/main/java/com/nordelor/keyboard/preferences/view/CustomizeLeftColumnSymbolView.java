/*
 * Keeps its own copy of the column's symbols. Every edit (a drag move, a long-press removal or an
 * add) changes that copy and then goes through changed(), which refreshes the adapter and passes
 * settingType and the list to the activity's saveSymbols. inflateHeader must run before
 * setSymbols, because setSymbols sets the adapter on the list view that inflateHeader finds.
 * Without a settings activity, edits are shown but not saved, and settingType stays 0 until it is
 * set.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.common.drag.listview.DragSortListView;
import com.nordelor.keyboard.preferences.DragShadowController;
import com.nordelor.keyboard.preferences.KeyboardSettingCustomizeLeftColumnActivity;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the left-column customizing: the symbols of the column in their order. A row is
 * dragged by its handle to another place, a long press removes it, and the header adds a symbol.
 * Every change is saved at once through the settings page.
 */
public class CustomizeLeftColumnSymbolView extends LinearLayout implements DragSortListView.DragListener {

    public interface OnCloseListener {
        void onClose();
    }

    private KeyboardSettingCustomizeLeftColumnActivity activity;
    private OnCloseListener closeListener;
    /**
     * setSymbols refills this list instead of keeping the caller's list, so later edits leave the
     * caller's list unchanged.
     */
    private final List<InputMethod.AssistSymbol> symbols = new ArrayList<>();
    private AssistSymbolAdapter adapter;
    private DragSortListView listView;
    private View header;
    private EditText input;
    private int settingType;

    public CustomizeLeftColumnSymbolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSettingsActivity(KeyboardSettingCustomizeLeftColumnActivity activity) {
        this.activity = activity;
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Binds the add header (hidden until the page's add button shows it) and the list.
     */
    public void inflateHeader() {
        header = findViewById(R.id.customize_left_column_header);
        input = (EditText) findViewById(R.id.customize_left_column_input);
        findViewById(R.id.customize_left_column_add_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addSymbol();
            }
        });
        findViewById(R.id.customize_left_column_header_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        listView = (DragSortListView) findViewById(R.id.customize_left_column_list);
        // A drag can only start on the row's handle. The same controller serves as the drag
        // controller and the touch listener.
        DragShadowController controller = new DragShadowController(listView);
        controller.setDragHandleId(R.id.customize_left_column_icon);
        listView.setDragController(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setDragListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A column always keeps at least one symbol. Returning false leaves the long press
                // unhandled.
                if (symbols.size() <= 1) {
                    return false;
                }
                symbols.remove(position);
                changed();
                return true;
            }
        });
    }

    public void setSymbols(List<InputMethod.AssistSymbol> list) {
        symbols.clear();
        if (list != null) {
            symbols.addAll(list);
        }
        // A new adapter is made on every call, so repeated calls fully replace what is shown.
        adapter = new AssistSymbolAdapter(getContext(), symbols);
        listView.setAdapter(adapter);
    }

    /** Which column this page edits: 0 the Latin one, 1 the Chinese one. */
    public void setSettingType(int type) {
        this.settingType = type;
    }

    public void setHeaderVisibility(int visibility) {
        if (header != null) {
            header.setVisibility(visibility);
        }
    }

    /** Fits the page to a new screen size. */
    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public void onItemMoved(int from, int to) {
        // to indexes the list after the removal. For example, moving index 0 to 2 in [a, b, c]
        // gives [b, c] and then [b, c, a].
        InputMethod.AssistSymbol symbol = symbols.remove(from);
        symbols.add(to, symbol);
        changed();
    }

    private void addSymbol() {
        String text = input.getText().toString().trim();
        // The text is trimmed first, so " ab " is added as "ab". Empty text, or text with an inner
        // space such as "a b", is dropped silently and left in the field.
        if (TextUtils.isEmpty(text) || text.contains(" ")) {
            return;
        }
        InputMethod.AssistSymbol symbol = new InputMethod.AssistSymbol();
        symbol.symbol = text;
        symbol.displayStr = text;
        symbols.add(symbol);
        input.setText("");
        changed();
    }

    private void changed() {
        // The adapter must already exist, so setSymbols has to have run before any edit.
        adapter.notifyDataSetChanged();
        if (activity != null) {
            activity.saveSymbols(settingType, symbols);
        }
    }
}
