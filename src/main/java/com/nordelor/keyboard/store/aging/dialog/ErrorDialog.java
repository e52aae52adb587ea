/*
 * Shows a failure dialog with an image, a message and a confirm button, using the
 * aging_dialog_load_fail layout. ButterKnife binds the three views in initView, so the chainable
 * setImage, setContent and setContentResId setters work only after that binding, while the fields
 * are still null before it. A press on confirm passes the dialog to the registered
 * ConfirmListener.
 */
package com.nordelor.keyboard.store.aging.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

public class ErrorDialog extends BaseDialog {
    @BindView(R.id.img_content)
    ImageView mImg;

    @BindView(R.id.text_content)
    TextView mContentText;

    @BindView(R.id.btn_confirm)
    Button mConfirmBtn;

    public ErrorDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aging_dialog_load_fail;
    }

    public ErrorDialog setImage(int resId) {
        mImg.setImageResource(resId);
        return this;
    }

    public ErrorDialog setContent(String content){
        mContentText.setText(content);
        return this;
    }

    public ErrorDialog setContentResId(int resId) {
        mContentText.setText(resId);
        return this;
    }

    /**
     * With no listener set the press is ignored; the listener receives this dialog so it can
     * decide what happens next.
     */
    @OnClick(R.id.btn_confirm)
    public void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public interface ConfirmListener {
        void onConfirm(ErrorDialog dialog);
    }

    ConfirmListener listener;

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
