/*
 * Settings row that opens a choice dialog when clicked. The constructor reads a dialog type: 0
 * builds a SingleChoicePreference, 1 a MultiChoicePreference, and any other value throws. A
 * throttled click notifies the optional item click listener. Unless a dialog is already showing,
 * it then has DialogFactory build one 250 ms later. The view acts as the dialog's DialogHost, so
 * confirm and close come back to onDialogConfirm and onDialogClose, which forward to the selection
 * listener. A configuration change rebuilds a dialog that is showing.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.nordelor.keyboard.preferences.dialog.BasePreferenceDialog;
import com.nordelor.keyboard.preferences.dialog.DialogFactory;
import com.nordelor.keyboard.preferences.dialog.DialogHost;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;

/**
 * 带有列表选择弹框的Item View
 * 列表、可选的列表
 * 单选、多选功能
 *
 */

public class PreferenceItemListView extends PreferenceItemBaseView implements DialogHost {

    private Context context = null;
    /**
     * Its own handler, separate from the base row's private one.
     */
    private Handler handler = new Handler();
    private PreferenceChangeListener selectionListener = null;
    private OnClickListener itemClickListener = null;
    private BasePreferenceDialog dialog = null;
    /**
     * Exactly one of listDialogData and checkDialogData is non-null after construction, matching
     * dialogType.
     */
    private SingleChoicePreference listDialogData = null; // 单选（列表）
    private MultiChoicePreference checkDialogData = null; // 可选的多选
    /**
     * When true, the text handed back on confirm becomes the summary.
     */
    private boolean updateSummary = true;
    private int dialogType; // 偏好的类型


    public PreferenceItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableAttrs.PreferenceItem);
        // The same default value, entry texts and entry values are copied into whichever data
        // object the type selects.
        String defaultValue = t.getString(35);
        CharSequence[] displayTexts = t.getTextArray(33);
        CharSequence[] confirmtexts = t.getTextArray(31);
        updateSummary = t.getBoolean(30, true);

        // for SingleChoice
        boolean switchToSetting = t.getBoolean(32, true);
        // The default is -1, so leaving out the type attribute makes construction fail below.
        dialogType = t.getInt(34, -1);

        if (dialogType == 0) {
            listDialogData = new SingleChoicePreference();
            listDialogData.setEntryTexts(displayTexts);
            listDialogData.setEntryValues(confirmtexts);
            listDialogData.setDefaultValue(defaultValue);
            listDialogData.setSwitchToSetting(switchToSetting);
        } else if (dialogType == 1) {
            checkDialogData = new MultiChoicePreference();
            checkDialogData.setDefaultValue(defaultValue);
            checkDialogData.setEntryTexts(displayTexts);
            checkDialogData.setEntryValues(confirmtexts);
        } else {
            // Any type other than 0 or 1, including the missing -1, stops construction.
            throw new IllegalArgumentException("Dialog type can't be none");
        }
        t.recycle();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickThrottle.isFastClick()) {
            // 快速点击进行拦截
            return;
        }

        // Runs on every click that passes the throttle, even when a dialog is already open and no
        // new one appears.
        if (itemClickListener != null) {
            itemClickListener.onClick(this);
        }

        // 弹框已显示时不重复弹出
        if (dialog != null &&
                dialog.isShowing()) {
            return;
        }
        // The dialog is built only when the runnable runs, so the data setters take effect on the
        // next dialog shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        }, 250);

    }

    /**
     * 弹框
     */
    private void showDialog() {
        // Builds a new dialog on every call from the current data object and replaces the field.
        // canShow then decides whether it appears.
        if (dialogType == 0) {
            dialog = DialogFactory.createDialog(context, listDialogData, this);
        } else if (dialogType == 1) {
            dialog = DialogFactory.createDialog(context, checkDialogData, this);
        }

        if (dialog != null && dialog.canShow()) {
            dialog.show();
        }

    }

    /**
     * Function refreshDialogOnConfigChange(), when config changed refresh dialog to adept new configuration.
     *
     * @param newConfig new configuration.
     */
    public void refreshDialogOnConfigChange(Configuration newConfig) {
        // Only a dialog that is currently showing is rebuilt. newConfig is not read, because the
        // rebuilt dialog comes from the current data.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            showDialog();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 横竖屏切换的时候要重新适配弹框
        refreshDialogOnConfigChange(newConfig);
    }

    /**
     * 弹框在点击确定的时候触发
     *
     * @param data       在confirm时传出的数据
     * @param summaryObj 更新summary的对象
     */
    @Override
    public boolean onDialogConfirm(Object data, Object summaryObj) {
        // 单选或者多选
        if (selectionListener != null) {
            // The listener receives summaryObj, while the summary text comes from data.
            selectionListener.onItemChanged(this, summaryObj);
        }

        // 判断是否更新默认的summary文本
        if (updateSummary) {
            // data is cast to CharSequence, so while updateSummary is true it must be a
            // CharSequence or null; null hides the summary.
            setSummary((CharSequence) data);
        }
        return false;
    }

    /**
     * 关闭弹框
     */
    @Override
    public boolean onDialogClose(Object value) {
        if (selectionListener != null) {
            // Closing is reported through onItemClicked, not onItemChanged, so listeners can tell
            // the two apart.
            selectionListener.onItemClicked(this, value);
        }
        return false;
    }

    /******************
     * 自定义事件反馈
     *************************/

    public void setSelectionListener(PreferenceChangeListener l) {
        this.selectionListener = l;
    }

    public void setItemClickListener(OnClickListener l) {
        this.itemClickListener = l;
    }

    /******************
     * 可自定义的弹框属性
     *************************/

    /**
     * 设置默认的选项
     */
    public void setDefaultValue(String defaultValue) {
        // Only the single-choice data has a selected value; multi-choice rows ignore this call.
        if (listDialogData != null) {
            listDialogData.setSelectedValue(defaultValue);
        }
    }

    public void setEntryTexts(CharSequence[] texts) {
        // Each entry setter routes by dialogType to the one data object that exists. Other types
        // do nothing.
        switch (dialogType) {
            case 0:
                if (listDialogData != null) {
                    listDialogData.setEntryTexts(texts);
                }
                break;
            case 1:
                if (checkDialogData != null) {
                    checkDialogData.setEntryTexts(texts);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 可选择的选项
     */
    public void setEntryKeys(String[] keys) {
        switch (dialogType) {
            case 0:
                if (listDialogData != null) {
                    listDialogData.setEntryKeys(keys);
                }
                break;
            case 1:
                if (checkDialogData != null) {
                    checkDialogData.setEntryKeys(keys);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 点击确定时返回的内容
     */
    public void setEntryValues(String[] values) {

        switch (dialogType) {
            case 0:
                if (listDialogData != null) {
                    listDialogData.setEntryValues(values);
                }
                break;
            case 1:
                if (checkDialogData != null) {
                    checkDialogData.setEntryValues(values);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Checked values and states exist only for multi-choice data; single-choice rows ignore these
     * setters.
     */
    public void setCheckedValues(String[] values) {
        if (checkDialogData != null) {
            checkDialogData.setCheckedValues(values);
        }

    }

    /**
     * 设置选中的状态
     */
    public void setCheckedStates(boolean[] states) {
        if (checkDialogData != null) {
            checkDialogData.setCheckedStates(states);
        }
    }


    public void setCheckedState(boolean state) {
        // 单项目选择状态
        if (checkDialogData != null) {
            checkDialogData.setCheckedState(state);
        }
    }


}
