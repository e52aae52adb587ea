/*
 * A row whose children are a label and a check image, both looked up in onFinishInflate, so
 * setLabel and setChecked work only after inflation has finished. setChecked shows the on or off
 * drawable and keeps no flag of its own.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private TextView label;
    private ImageView checkBox;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout; if one is missing, the field stays null and
        // the matching setter fails.
        this.checkBox = (ImageView) findViewById(R.id.choose_dialog_checkbox);
        this.label = (TextView) findViewById(R.id.choose_dialog_tv);
    }

    public void setLabel(String text) {
        this.label.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        // Each call loads a fresh drawable from resources, so calling it repeatedly with the same
        // value just sets an equal image again.
        if (checked) {
            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.choose_check_bg_on));
        } else {
            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.choose_check_bg_off));
        }
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void toggle() {
    }
}
