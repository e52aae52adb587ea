/*
 * Holds the data of one local theme through setters; among its own fields only the title, preview
 * image name and install time can be read back here.
 */
package com.nordelor.keyboard.store;

import android.content.Context;

import com.nordelor.keyboard.storeplugin.bean.BaseThemeBean;
import com.nordelor.keyboard.theme.pay.PayItem;

/**
 * A keyboard theme on this phone (built in, or an installed theme zip): its title, preview, the
 * zip's context, install time and its purchase state.
 */
public class KeyboardThemeBean extends BaseThemeBean {

    /**
     * The type, the two theme flags, the zip context and the pay info are only written here;
     * nothing in this class reads them.
     */
    private String type;
    private String title;
    private String previewImgName;
    private boolean phoneTheme;
    private boolean fromTheme;
    private long installTime;
    /**
     * Kept exactly as handed to setZipContext.
     */
    private Context zipContext;
    private PayItem payInfoBean;

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviewImgName() {
        return previewImgName;
    }

    public void setPreviewImgName(String previewImgName) {
        this.previewImgName = previewImgName;
    }

    public void setIsPhoneTheme(boolean phoneTheme) {
        this.phoneTheme = phoneTheme;
    }

    public void setIsFromTheme(boolean fromTheme) {
        this.fromTheme = fromTheme;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setZipContext(Context zipContext) {
        this.zipContext = zipContext;
    }

    public void setPayInfoBean(PayItem payInfoBean) {
        this.payInfoBean = payInfoBean;
    }
}
