/*
 * Shows a full-screen one-button dialog where both the button and the back key run the button
 * callback and then dismiss. Touches outside the content are ignored.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cs.bd.luckydog.core.R;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;
import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Callbacks;

/**
 * 带一个按钮的对话框
 */
public class SingleButtonDialog extends BaseDialog implements View.OnClickListener {

    private Button okButton;
    private Callback<Void> buttonCallback;

    public SingleButtonDialog(@NonNull ActivityProxy context) {
        super(context, R.style.LuckyDialog);

        setCanceledOnTouchOutside(false);

        View v = getLayoutInflater().inflate(R.layout.single_button_dialog, null);

        okButton = (Button) v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        setupBackKey();

        // The content view gets the display's full width and height in pixels.
        DisplayMetrics dm = activityProxy.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(v, layoutParams);
    }

    /**
     * 返回键等同于点击按钮
     */
    private void setupBackKey() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Every back key event is consumed and handled like a button press; other keys
                // fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Callbacks.call(buttonCallback);
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Set this before showing so that both the button and the back key run the same callback.
     */
    public SingleButtonDialog setButtonCallback(Callback<Void> okCallback) {
        this.buttonCallback = okCallback;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view routed here still dismiss, but only the OK button runs the
        // callback.
        if (v == okButton) {
            Callbacks.call(buttonCallback);
        }
        dismiss();
    }
}
