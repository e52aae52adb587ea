/*
 * Full-keyboard panel listing greetings text; a tap on a row hands that row's string and position
 * to the CommitListener set by setListener. The list is looked up after inflation, so setAdapter
 * works only once inflation has finished.
 */
package com.nordelor.keyboard.keyboardmanage.viewmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordelor.keyboard.keyboardmanage.controller.GreetingsController;
import com.nordelor.keyboard.theme.KeyboardSize;
import com.nordelor.keyboard.theme.ThemeScale;
import com.lezhuan.luckykeyboard.R;

public class GreetingsSelector extends LinearLayout implements AdapterView.OnItemClickListener {
    private ListView greetingsList;
    private GreetingsController.CommitListener listener;

    public GreetingsSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        greetingsList = findViewById(R.id.greetings_list);
        greetingsList.setOnItemClickListener(this);
        // 取消系统的点击音效。
        greetingsList.setSoundEffectsEnabled(false);
    }

    /**
     * Clears any pressed state left on the list when its content is replaced.
     */
    public void setAdapter(BaseAdapter adapter) {
        greetingsList.setAdapter(adapter);
        greetingsList.setPressed(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener == null || greetingsList == null){
            return;
        }
        final BaseAdapter adapter = (BaseAdapter) greetingsList.getAdapter();
        if(adapter == null){
            return;
        }
        // Positions outside the adapter's range are ignored. Each item is cast to String, so the
        // adapter must supply strings.
        if(position >= 0 && position < adapter.getCount()){
            String item = (String) adapter.getItem(position);
            listener.onCommit(item, position);
        }
    }

    public void setListener(GreetingsController.CommitListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the sizes the parent offers and takes the exact keyboard width and height from
     * ThemeScale, so the panel always covers the keyboard area. The list is then measured with the
     * same exact size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        KeyboardSize keyboardLayout = ThemeScale.getKeyboardLayout(getContext());
        int width = keyboardLayout.width;
        int height = keyboardLayout.height;
        setMeasuredDimension(width, height);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        greetingsList.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
