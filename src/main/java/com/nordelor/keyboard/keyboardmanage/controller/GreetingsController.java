/*
 * Hands out a single phrase selector view, inflated once from greetings_layout with the
 * application context and filled from one shared GreetingsAdapter. showGreetings refills the
 * adapter and rebinds it and the listener on every call. releaseGreetings unbinds both and clears
 * the adapter's data, but keeps both objects for the next call.
 */
package com.nordelor.keyboard.keyboardmanage.controller;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.keyboardmanage.datamanage.GreetingsAdapter;
import com.nordelor.keyboard.keyboardmanage.viewmanage.GreetingsSelector;
import com.lezhuan.luckykeyboard.R;

public class GreetingsController {

    private GreetingsAdapter greetingsData;
    private GreetingsSelector greetingsSelector;

    /**
     * 展示短语选择器
     * @param greetingsContentList  短语内容
     * @param fullMode              全键盘
     * @param listener              选择听处理器
     */
    public GreetingsSelector showGreetings(String[] greetingsContentList, Boolean fullMode, CommitListener listener) {
        if (greetingsSelector == null) {
            greetingsSelector = (GreetingsSelector) LayoutInflater.from(CoolKeyboardApplication.getInstance().getApplicationContext()).inflate(R.layout.greetings_layout, null);
        } else {
            // On reuse, the old listener and adapter are detached before the adapter is refilled
            // and bound again.
            greetingsSelector.setListener((CommitListener) null);
            greetingsSelector.setAdapter((BaseAdapter) null);
        }
        if (greetingsData == null) {
            greetingsData = new GreetingsAdapter();
        }
        // fullMode is unboxed here, so it must not be null.
        greetingsData.setTexts(greetingsContentList, fullMode.booleanValue());
        greetingsSelector.setAdapter(greetingsData);
        greetingsSelector.setListener(listener);
        return greetingsSelector;
    }

    public void releaseGreetings() {
        if (greetingsSelector != null) {
            greetingsSelector.setListener((CommitListener) null);
            greetingsSelector.setAdapter((BaseAdapter) null);
        }
        if (greetingsData != null) {
            greetingsData.clear();
        }
    }

    /**
     * 选择结果处理器
     */
    public interface CommitListener {

        /**
         * 结果处理回调方法
         */
        void onCommit(CharSequence text, int index);
    }
}
