/*
 * Settings row that adds a MaterialToggleView to the base layout's checkbox container. A row click
 * passes the throttle, then gives way to a ClickInterceptor if one is set. Otherwise it may flip
 * the toggle and reports the new state to the PreferenceChangeListener. A tap on the toggle itself
 * takes a similar path. The constructor must read useButtonWidth before initCheckBox uses it, and
 * must create the toggle before bindToggleClick attaches a listener to it.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.lezhuan.luckykeyboard.R;

/**
 * 带有checkbox的Item View
 */
public class PreferenceItemCheckBoxNewView extends PreferenceItemBaseView {

    private Context context;
    private MaterialToggleView toggleView;
    private PreferenceChangeListener checkedChangeListener;
    private ClickInterceptor clickInterceptor;
    private boolean useButtonWidth;
    private boolean toggleOnClick;

    public PreferenceItemCheckBoxNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableAttrs.PreferenceItem);
        // toggleOnClick defaults to true, so a row click flips the toggle unless the attribute
        // turns this off.
        useButtonWidth = t.getBoolean(9, false);
        toggleOnClick = t.getBoolean(29, true);
        t.recycle();
        initCheckBox();
        setOnClickListener(this);
        bindToggleClick();
    }

    public void initCheckBox() {
        // The side comes from a resource boolean, so it can differ by configuration; the padding
        // goes on the same side as the toggle.
        boolean checkboxOnLeft = getContext().getResources().getBoolean(R.bool.checkbox_on_left);
        int width;
        int paddingRight;
        // Button-width mode uses its own width and drops the padding entirely.
        if (useButtonWidth) {
            width = (int) getResources().getDimension(R.dimen.preference_checkbox_button_width);
            paddingRight = 0;
        } else {
            width = (int) context.getResources().getDimension(R.dimen.preference_checkbox_width);
            paddingRight = (int) context.getResources().getDimension(R.dimen.preference_checkbox_padding_right);
        }
        LayoutParams cbParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

        LinearLayout layout = (LinearLayout) findViewById(R.id.checkbox_layout);
        layout.setVisibility(VISIBLE);
        if (checkboxOnLeft) {
            layout.setPadding(paddingRight, 0, 0, 0);
        } else {
            layout.setPadding(0, 0, paddingRight, 0);
        }
        toggleView = new MaterialToggleView(context);
        layout.addView(toggleView, cbParams);
        // bindToggleClick later sets a click listener on the toggle, and View.setOnClickListener
        // makes a view clickable again.
        toggleView.setClickable(false);
    }

    public void bindToggleClick() {
        if (toggleView != null) {
            toggleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An interceptor takes priority. When one is set, the toggle is never changed
                    // and the change listener is not called.
                    if (clickInterceptor != null) {
                        clickInterceptor.intercept();
                        return;
                    }

                    // Without a change listener a toggle tap does nothing. With one, the toggle
                    // flips first and the listener then receives the new value.
                    if (checkedChangeListener != null) {
                        boolean checked = !toggleView.isChecked();
                        toggleView.setChecked(checked);
                        checkedChangeListener.onItemChanged(PreferenceItemCheckBoxNewView.this, checked);
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        // Uses the throttle's no-argument check, in place of the base row's 650 ms check that this
        // override replaces.
        if (clickThrottle.isFastClick()) {
            // 点击过快, 不予响应
            return;
        }

        if (clickInterceptor != null) {
            clickInterceptor.intercept();
            return;
        }

        // The state is read before any flip, so the listener always gets the opposite of the old
        // value. Example: the toggle is checked and toggleOnClick is false, so it stays checked
        // while the listener receives false.
        boolean isChecked = toggleView.isChecked();
        if (toggleOnClick) {
            toggleView.setChecked(!isChecked);
        }

        if (checkedChangeListener != null) {
            checkedChangeListener.onItemChanged(this, !isChecked);
        }
    }

    public void setChecked(boolean isChecked) {
        if (toggleView != null) {
            toggleView.setChecked(isChecked);
        }
    }

    public void setCheckedDirect(boolean isChecked) {
        toggleView.setChecked(isChecked);
    }

    /**
     * Reports false when no toggle exists rather than failing.
     */
    public boolean isChecked() {
        if (toggleView == null) {
            return false;
        }
        return toggleView.isChecked();
    }

    public void setOnCheckChangedListener(PreferenceChangeListener l) {
        this.checkedChangeListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toggleView.setEnabled(enabled);

        // Only a checked toggle in a disabled row gets the setUnEnable look. Every other
        // combination gets setEnable.
        if (toggleView.isChecked() && !enabled) {
            toggleView.setUnEnable();
        } else {
            toggleView.setEnable();
        }


    }

    @Override
    public void setClickable(boolean clickable) {
        // Keeps the toggle's clickability in step with the row's.
        super.setClickable(clickable);
        if (toggleView != null) {
            toggleView.setClickable(clickable);
        }
    }

    public void setClickInterceptor(ClickInterceptor interceptor) {
        this.clickInterceptor = interceptor;
    }


    /**
     * 点击事件拦截
     */
    public interface ClickInterceptor {
        /**
         * Runs in place of the normal toggle behavior whenever an interceptor is set, for both row
         * clicks and toggle taps.
         */
        void intercept();
    }

}
