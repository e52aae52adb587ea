/*
 * A dialog with a title, a message and OK/cancel buttons. newInstance3 stores the texts and click
 * listeners in plain fields, and onViewCreated copies them onto the views and sizes the content
 * and button areas to a common width. setTitle and setOkText only change fields, so they take
 * effect only before the view is created. onAttach and onDetach attach and remove the button
 * listeners when the views already exist.
 */
package com.nordelor.keyboard.shop.sticker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

// 内部底部会有两个按钮的弹出框
public class AlertDialogFragment extends BaseDialogFragment {

    private String okText;
    private String title;
    private String text;
    private OnClickListener okListener;
    private OnClickListener cancelListener;
    private TextView titleView;
    private TextView textView;
    private TextView okButton;
    private View cancelButton;
    private View contentView;
    private View buttonLayout;

    /**
     * Values go straight into fields rather than an arguments Bundle.
     */
    public static AlertDialogFragment newInstance3(String title, String text, OnClickListener okListener,
            OnClickListener cancelListener) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.title = title;
        fragment.text = text;
        fragment.okListener = okListener;
        fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_dialog, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        contentView = view.findViewById(R.id.alert_dialog_content);
        titleView = (TextView)contentView.findViewById(R.id.alertdialog_title);
        titleView.setText(title);
        textView = (TextView)contentView.findViewById(R.id.alertdialog_text);
        textView.setText(text);
        buttonLayout = view.findViewById(R.id.alert_dialog_button);
        okButton = (TextView)buttonLayout.findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(okListener);
        // With no OK text set, the button keeps the label from the layout.
        if (okText != null) {
            okButton.setText(okText);
        }
        cancelButton = buttonLayout.findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(cancelListener);

        adjustDialogWidth();
    }
    
    /**
     * Width is the smaller of 310 dp and screen width minus 50 dp. If those convert to 620 px and
     * 100 px, a 600 px screen gives min(620, 500) = 500, so narrow screens keep a side margin.
     */
    private void adjustDialogWidth() {
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int max = ScreenUtil.dp2px(310.0f);
        int destWidth = Math.min(max, screenWidth - ScreenUtil.dp2px(50.0f));
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = destWidth;
        contentView.setLayoutParams(params);
        // The button bar gets the same width so it lines up with the content above it.
        params = buttonLayout.getLayoutParams();
        params.width = destWidth;
        buttonLayout.setLayoutParams(params);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The views are null on the first attach; this only re-binds listeners when the fragment
        // is attached again with its views kept.
        if (okButton != null) {
            okButton.setOnClickListener(okListener);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        if (okButton != null) {
            // Removing the listeners keeps the buttons from running callbacks after the fragment
            // is detached.
            okButton.setOnClickListener(null);            
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
    }
    
    /**
     * titleView is not updated here, so a title set after onViewCreated does not appear.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setOkText(String text) {
        okText = text;
    }

}
