/*
 * Base for dialogs that build their content from a layout resource: the constructor inflates the
 * subclass's layout, installs it as the content view, then passes it to initView for binding.
 */
package com.sylario.coolkeyboard.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.base.ui.res.values.Style;

public abstract class BaseDialog extends Dialog {
    public Context context;

    public BaseDialog(Context context) {
        this(context, Style.DialogTheme);
    }

    /**
     * getLayoutId and initView are called from this constructor, before a subclass constructor
     * body or its field initializers have run, so they must not rely on subclass fields.
     */
    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View inflate = this.inflateLayout(this.getLayoutInflater());
        this.setContentView(inflate);
        this.initView(inflate);
    }

    private View inflateLayout(LayoutInflater inflater) {
        View inflate = inflater.inflate(this.getLayoutId(), null, false);
        return inflate;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);
}
