/*
 * Base for the shop dialogs: sets a shared dialog theme, saves no instance state, and shows and
 * dismisses through the state-loss-tolerant transaction calls. It avoids the exceptions those
 * calls raise once the host activity has saved its state.
 */
package com.nordelor.keyboard.shop.sticker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lezhuan.luckykeyboard.R;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
        // Every subclass gets STYLE_NORMAL with FragmentDialogTheme from this constructor.
        setStyle(STYLE_NORMAL, R.style.FragmentDialogTheme);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Sets the two support-library flags by reflection on a newly constructed
            // DialogFragment instance; any failure is only printed, and showing goes on.
            Class superClass = Class.forName("android.support.v4.app.DialogFragment");
            Object instance = superClass.getConstructor().newInstance();
            Field field = superClass.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(instance, false);
            field = superClass.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(instance, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment that is already added is shown again instead of added, since adding the same
        // fragment twice throws.
        if (isAdded()) {
            transaction.show(this);
        } else {
            transaction.add(this, tag);
        }
        // commitAllowingStateLoss lets show run even after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Nothing is dismissed when there is no activity or it is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

}
