/*
 * Shows a full-screen image dialog that closes on a tap of its close button or a touch outside the
 * content; it exposes no callbacks.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.bd.luckydog.core.R;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;

/**
 * 纯图片可关闭对话框
 */

public class ImageCloseDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;

    public ImageCloseDialog(@NonNull ActivityProxy context) {
        super(context, R.style.LuckyDialog);
        setCanceledOnTouchOutside(true);

        View v = getLayoutInflater().inflate(R.layout.image_close_dialog, null);

        // 初始化按钮
        closeButton = (ImageView) v.findViewById(R.id.image_close_button);

        // Content is sized to the full display in pixels rather than wrapping.
        DisplayMetrics dm = activityProxy.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(v, layoutParams);

        // 添加监听
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view that reaches this listener is ignored.
        if (v == closeButton) {
            dismiss();
        }
    }
}
