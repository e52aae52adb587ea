/*
 * Shows a full-screen yes/no prompt whose two buttons each run their own callback and then close
 * the dialog. Callers chain setConfirmCallback and setCancelCallback before showing it. Touching
 * outside and the back key do not close it, so the dialog closes itself only through a button
 * press.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;
import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Callbacks;

/**
 * 二次确认对话框
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private LuckyFontTextView confirmButton;
    private LuckyFontTextView cancelButton;
    private Callback<Void> confirmCallback;
    private Callback<Void> cancelCallback;

    /**
     * Wires the two buttons to this listener and turns off both kinds of cancel, so a click is the
     * only path to onClick and dismiss.
     */
    public ConfirmDialog(@NonNull ActivityProxy context) {
        super(context, R.style.LuckyDialog);
        setCanceledOnTouchOutside(false);

        View v = getLayoutInflater().inflate(R.layout.confirm_dialog, null);

        // 初始化按钮
        confirmButton = (LuckyFontTextView) v.findViewById(R.id.confirm_button);
        cancelButton = (LuckyFontTextView) v.findViewById(R.id.cancel_button);

        blockBackKey();

        // The content view gets the display's full width and height in pixels instead of wrapping
        // its content.
        DisplayMetrics dm = activityProxy.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(v, layoutParams);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // 添加监听
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 设置按键监听，不消费任何按键
     */
    private void blockBackKey() {
        // The listener returns false for every key, so keys go on to default handling; back still
        // does not close the dialog because setCancelable(false) is set in the constructor.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    public ConfirmDialog setConfirmCallback(Callback<Void> confirmCallback) {
        this.confirmCallback = confirmCallback;
        return this;
    }

    public ConfirmDialog setCancelCallback(Callback<Void> cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity, so each click runs only that button's callback; dismiss
        // follows any click routed here.
        if (v == confirmButton) {
            Callbacks.call(confirmCallback);
        } else if (v == cancelButton) {
            Callbacks.call(cancelCallback);
        }
        dismiss();
    }
}
