/*
 * Shows a full-width dialog with an ad container and three buttons. Each button reports a
 * quit-action code through ThemeStatistic and dismisses the dialog, and only confirm also finishes
 * the host activity. initView sizes the window and binds the annotated views through ButterKnife,
 * which also routes the three clicks to onViewClicked.
 */
package com.nordelor.keyboard.ad.exit_ad;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

public class ExitAdDialog extends BaseDialog {


    /**
     * Kept so confirm can finish the activity after closing the dialog.
     */
    private Activity activity;

    @BindView(R.id.ic_close)
    ImageView icClose;
    @BindView(R.id.ad_container)
    FrameLayout adContainer;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.confirm)
    TextView confirm;

    @Override
    protected void initView(View inflate) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Back presses and outside touches do not close the dialog, so it ends only through one of
        // its three buttons.
        setCancelable(false);
        // Fills the four bound view fields and wires their clicks to onViewClicked through the
        // generated binding.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_exit_ad;
    }

    /**
     * The dialog runs in the given activity, which confirm finishes.
     */
    protected ExitAdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @OnClick({R.id.ic_close, R.id.cancel, R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ic_close:
                ThemeStatistic.sendQuitAction("3");
                dismiss();
                break;
            case R.id.cancel:
                ThemeStatistic.sendQuitAction("2");
                dismiss();
                break;
            // Dismiss runs before finish so the dialog is closed before its activity goes away.
            case R.id.confirm:
                ThemeStatistic.sendQuitAction("1");
                dismiss();
                activity.finish();
                break;
        }
    }
}
