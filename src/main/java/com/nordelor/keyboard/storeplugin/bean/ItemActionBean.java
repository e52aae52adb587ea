package com.nordelor.keyboard.storeplugin.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * What a store item or tab does when opened, besides its own page: an action of a type (such as
 * "F_tab" or "F_picture") on a package, with a link.
 */
public class ItemActionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String actionType;
    private String packageName;
    private String actionValue;

    public String getPackageName() {
        return packageName;
    }

    public String getActionValue() {
        return actionValue;
    }

    public boolean isActionType(Context context, String type) {
        return context != null && TextUtils.equals(actionType, type);
    }

    /** Opens the action's link when the action is of the given type; true when it was opened. */
    public boolean execute(Context context, String type) {
        if (!isActionType(context, type) || TextUtils.isEmpty(actionValue)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
