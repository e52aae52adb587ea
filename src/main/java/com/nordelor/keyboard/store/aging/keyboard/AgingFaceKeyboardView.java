/*
 * Keyboard panel whose entry button starts the aging feature. After inflation it finds the
 * aging_enter child and listens for its clicks. On a click it asks PermissionGuideHelper for a
 * guide dialog tied to this view's window token. If a dialog comes back, it goes with the token to
 * the keyboard's KeyboardViewController, with every link of the application, keyboard and
 * controller chain checked for null; otherwise AgingActivity is launched directly.
 */
package com.nordelor.keyboard.store.aging.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.store.aging.AgingActivity;
import com.nordelor.keyboard.xiaomiguide.PermissionGuideHelper;
import com.lezhuan.luckykeyboard.R;

/**
 * <p> Describe：老化主页。
 */

public class AgingFaceKeyboardView extends RelativeLayout implements View.OnClickListener{
    View enterView;

    public AgingFaceKeyboardView(Context context) {
        this(context, null);
    }

    public AgingFaceKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgingFaceKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AgingFaceKeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only once inflation finishes, which is why the lookup is here and not in
        // the constructors; a layout without aging_enter would throw NullPointerException on the
        // next line.
        enterView = findViewById(R.id.aging_enter);
        enterView.setOnClickListener(this);
    }

    @Override
    public void onClick(View clickView) {
        IBinder windowToken = getWindowToken();
        Dialog guideDialog = PermissionGuideHelper.show(getContext(), windowToken, 5);
        if(guideDialog != null) {
            if(CoolKeyboardApplication.getInstance() != null) {
                CoolKeyboard coolKeyboard = CoolKeyboardApplication.getInstance().getCoolKeyboard();
                if (coolKeyboard != null) {
                    KeyboardViewController keyboardViewController = coolKeyboard.getKeyboardController();
                    if(keyboardViewController != null) {
                        keyboardViewController.setDialog(guideDialog, windowToken);
                    }
                }
            }
        }else {
            // Reached only when no guide dialog was returned.
            AgingActivity.launch(getContext(), "1");
        }
    }

}
