/*
 * Bottom-anchored dialog that collects a name and an account string for a withdrawal. initView
 * binds the views, renders the tip resource as HTML and sizes the window. The close view dismisses
 * the dialog. The confirm view checks both fields and passes them to the registered
 * ConfirmListener. The dialog never dismisses itself after a valid confirm, so the listener
 * decides what happens next.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nordelor.keyboard.ui.ResourceUtils;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

public class WithdrawAccountDialog extends BaseDialog {
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.bt_confirm)
    TextView btConfirm;
    @BindView(R.id.tv_tip)
    TextView mTip;
    @BindView(R.id.ly_confirm)
    LinearLayout lyConfirm;
    /**
     * Null until setListener is called; a confirm click without a listener validates the fields
     * and then does nothing.
     */
    protected ConfirmListener listener;

    public WithdrawAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.withdraw_account_dialog_layout;
    }

    @Override
    protected void initView(View contentView) {
        // Must run before mTip is used, since bound fields are null until then.
        ButterKnife.bind(this, contentView);
        String tipStr = String.format(getContext().getResources().getString(R.string.withdraw_account_dialog_tip_item1));
        mTip.setText(Html.fromHtml(tipStr));
        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zeroing the decor padding keeps the content from being inset inside the width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width comes from ResourceUtils.getMinScreenSize; height wraps the content.
        params.width = ResourceUtils.getMinScreenSize(getContext());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @OnClick(R.id.close)
    public void onViewClicked(View view) {
        dismiss();
    }

    @OnClick(R.id.bt_confirm)
    public void onConfirmClicked(View view) {
        String name = etName.getText().toString();
        String account = etAccount.getText().toString();
        // Checks run in order, so when both fields are empty only the name toast shows.
        // TextUtils.isEmpty rejects only null or zero-length text, so a name made of spaces
        // passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext().getText(R.string.withdraw_toast_name_cannot_empty));
            return;
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getContext().getText(R.string.withdraw_toast_account_cannot_empty));
            return;
        }
        if (listener != null) {
            listener.onConfirm(name, account);
        }
    }

    public static interface ConfirmListener {
        void onConfirm(String name, String account);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
