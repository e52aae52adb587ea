/*
 * A view part that replaces the activity's content with a scrolling text view and shows whatever
 * text another part hands it.
 */
package com.cs.bd.luckydog.core.activity.base;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A screen part that shows lines of text the data part gives it.
 */
public class InfoViewFun extends ViewFun {
    private TextView text;

    /**
     * The text view exists only once this has run, so show and getText must not be called before
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(getContext());
        text = new TextView(getContext());
        scroll.addView(text);
        getActivity().setContentView(scroll);
    }

    public void show(CharSequence lines) {
        text.setText(lines);
    }

    public CharSequence getText() {
        return text.getText();
    }
}
