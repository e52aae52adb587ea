/*
 * Shows a custom bottom toast with a short animation of a toggle switch. A hand image fades in,
 * and then the oval knob slides back to its layout position while both gradient views play their
 * color change. Toast, handler and steps are static, so only one animation runs at a time. Showing
 * again cancels the previous toast, and dismissPrivacyToast removes every pending step.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.lezhuan.luckykeyboard.R;

public class PrivacyToastHelper {
    /**
     * Created when the class loads, so steps run on that thread's looper.
     */
    private static Handler handler = new Handler();
    private static Toast toast;
    private static Runnable showToastRunnable;
    private static Runnable handInRunnable;
    private static Runnable slideOutRunnable;
    private static Runnable handOutRunnable;

    public static void showPrivacyToast(Context context) {
        if (toast != null) {
            toast.cancel();
        }
        View toastView = LayoutInflater.from(context).inflate(R.layout.privacy_toast, null);
        toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        View toastContentView = toastView.findViewById(R.id.toastcontent);
        ViewGroup.LayoutParams toastContentViewParams = toastContentView.getLayoutParams();
        // Uses the smaller screen dimension so the content keeps the same width in either
        // orientation.
        int screen_width = ResourceUtils.getMinScreenSize(CoolKeyboardApplication.getAppContext());
        toastContentViewParams.width = screen_width;
        toastContentView.setLayoutParams(toastContentViewParams);
        ColorGradientAnimationView switchOval = (ColorGradientAnimationView) toastView.findViewById(R.id.switch_oval);
        ColorGradientAnimationView switchRectangle = (ColorGradientAnimationView) toastView.findViewById(R.id.switch_rectangle);
        View hand = toastView.findViewById(R.id.hand);
        toast.setView(toastView);
        //initView
        float o = switchOval.getTranslationX();
        // Start offset scales with screen width in integer math. A width of 1080 gives -43 and a
        // width of 720 gives -28.
        switchOval.setTranslationX(- (screen_width*43/1080));
        hand.setTranslationX(-78);
        hand.setAlpha(0.f);

        switchRectangle.setGradientColors(Color.parseColor("#d1d1d1"),Color.parseColor("#ccf0df"));
        switchRectangle.setAnimationDuration(240);
        switchRectangle.setUseGradient(false);
        switchRectangle.prepare();
        switchOval.setGradientColors(Color.parseColor("#ececec"),Color.parseColor("#00b55f"));
        switchOval.setAnimationDuration(240);
        switchOval.prepare();

        showToastRunnable = new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        };
        handInRunnable = new Runnable() {
            @Override
            public void run() {
                // Moves the hand from -78 to -19 while it fades in. The 200 ms run ends exactly
                // when the slide step starts.
                hand.animate().translationX(-19).alpha(1f).setDuration(200).start();
            }
        };
        slideOutRunnable = new Runnable() {
            @Override
            public void run() {
                switchOval.animate().translationX(o).setDuration(240).start();
                hand.animate().translationX(0).setDuration(240).start();
                switchRectangle.playAnimation();
                switchOval.playAnimation();
            }
        };
        handOutRunnable = new Runnable() {
            @Override
            public void run() {
                hand.animate().translationX(19).alpha(0.f).setDuration(120).start();
            }
        };
        // Timeline from the call: the toast appears at 500 ms, the hand enters at 1020 ms and the
        // slide plays at 1220 ms.
        handler.postDelayed(showToastRunnable,500);
        handler.postDelayed(handInRunnable,500+520);
        handler.postDelayed(slideOutRunnable,500+520+200);
    }

    public static void dismissPrivacyToast(){
        // Passing null removes every pending step this helper has posted.
        handler.removeCallbacksAndMessages(null);
        if (toast!=null){
            toast.cancel();
            toast = null;
        }
        showToastRunnable = null;
        handInRunnable = null;
        slideOutRunnable = null;
        handOutRunnable = null;
    }
}
