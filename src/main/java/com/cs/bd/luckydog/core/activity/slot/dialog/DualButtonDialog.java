/*
 * Shows a two-button dialog whose buttons the caller wires directly with setFirstClickListener and
 * setSecondClickListener. The dialog never dismisses itself on a click and swallows the back key,
 * so a listener has to dismiss it when that is wanted.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;

/**
 * 两个按钮的对话框
 */
public class DualButtonDialog extends BaseDialog {

    private LuckyFontTextView firstButton, secondButton;

    public DualButtonDialog(@NonNull ActivityProxy context) {
        super(context, R.style.LuckyDialog);
        setCanceledOnTouchOutside(false);

        View v = getLayoutInflater().inflate(R.layout.dual_button_dialog, null);

        firstButton = (LuckyFontTextView) v.findViewById(R.id.first_button);
        secondButton = (LuckyFontTextView) v.findViewById(R.id.second_button);

        setupBackKey();

        // The view is set without explicit layout params, so its size comes from the inflated
        // layout and the dialog style.
        setContentView(v);
    }

    /**
     * 禁用返回键
     */
    private void setupBackKey() {
        // Returning true for KEYCODE_BACK consumes both its down and up events, so back never
        // reaches the default cancel; other keys pass through.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void setFirstClickListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    public void setSecondClickListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }

}
