/*
 * Shows a 16 sp TextView with 16 dp padding as its content and exposes the base class's OK and
 * Cancel setters under positive and negative names. Text set before the content view exists is
 * kept and applied when createContentView runs; text set later goes straight to the view.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

/**
 * A message with OK and Cancel buttons.
 */
public class ConfirmDialog extends PreferenceBaseDialog {

    private TextView contentView;
    /**
     * Holds the message so that text set before createContentView still appears.
     */
    private CharSequence content;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        contentView = new TextView(getContext());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setText(content);
        return contentView;
    }

    public void setContentText(CharSequence text) {
        content = text;
        // Before the view is built, the text is only stored.
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    public void setContentText(int resId) {
        // Resolves the resource through getText, so styled text in the resource keeps its spans.
        setContentText(getContext().getText(resId));
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setOkButton(text, listener);
    }

    public void setPositiveButton(int textResId, View.OnClickListener listener) {
        setOkButton(textResId, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    /**
     * Fits the dialog to the new screen size after a rotation.
     */
    public void refreshLayout() {
        // contentContainer is null until the base class has built the content, and a call made
        // before then does nothing.
        if (contentContainer != null) {
            adjustContentWidth(contentContainer, getContext());
            contentContainer.requestLayout();
        }
    }
}
