/*
 * Base for preference dialogs. onCreate inflates a shared frame with a title, a body and an
 * OK/Cancel bar, then asks the subclass for the body through createContentView, wires both buttons
 * and sizes the frame from the screen and its orientation. The click wrappers read the listener
 * fields at click time, so a listener may be set before or after show. Text and visibility setters
 * only act once onCreate has found the views. After a listener runs, the dialog dismisses itself
 * only if canDismiss still accepts its context, and the window's attach and detach register and
 * unregister it with DialogRegistry.
 */
package com.nordelor.keyboard.preferences.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.preferences.view.RippleView;
import com.lezhuan.luckykeyboard.R;

public abstract class PreferenceBaseDialog extends Dialog implements WindowAttachListener {

    protected TextView titleView;
    protected RippleView okButton;
    protected RippleView cancelButton;
    protected ViewGroup contentContainer;
    protected LinearLayout bottomLayout;
    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;
    /**
     * Context passed to the constructor; canDismiss decides by its type, and adjustContentWidth
     * reads its dimension from the context argument it is given.
     */
    protected Context context;

    public PreferenceBaseDialog(Context context) {
        this(context, R.style.PreferenceDialog);
        this.context = context;
    }

    public PreferenceBaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_base_dialog_layout);

        titleView = (TextView) findViewById(R.id.dialog_title);
        okButton = (RippleView) findViewById(R.id.dialog_ok);
        cancelButton = (RippleView) findViewById(R.id.dialog_cancel);
        contentContainer = (ViewGroup) findViewById(R.id.dialog_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.base_dialog_content_layout);

        // Subclasses must return a non-null view; null aborts onCreate with a RuntimeException
        // before any button is wired.
        View contentView = createContentView();
        if (contentView == null) {
            throw new RuntimeException("Dialog content view must not null!");
        }

        contentLayout.addView(contentView);

        bindButtonClicks();

        adjustContentWidth(contentContainer, getContext());

        // 上下边距各取屏幕尺寸的5%
        int windowHeight = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                (int) (ScreenUtil.getScreenHeight(getContext()) * 0.1F) :
                (int) (ScreenUtil.getScreenWidth(getContext()) * 0.1F);

        // The cast requires contentContainer's parent to be a LinearLayout. The params are changed
        // in place and take effect because onCreate runs before the first layout pass; e.g. a
        // portrait screen 1920 px high gives 192, and the shift halves that to 96 px top and
        // bottom.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        params.topMargin = params.bottomMargin = windowHeight >> 1;

    }

    /**
     * 适配窗口尺寸
     */
    protected void adjustContentWidth(View layout, Context context) {
        // Portrait keeps a fixed gap on each side, e.g. width 1080 with a 48 px dimension gives
        // 1080 - 96 = 984. Landscape takes 65% of the width, e.g. 1920 gives 1248. Screen size and
        // orientation come from getContext().
        if (layout == null) {
            return;
        }
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        int offsetWidthDimen = (int) context.getResources().getDimension(R.dimen.preference_dialog_padding_width);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout.getLayoutParams().width = screenWidth - 2 * offsetWidthDimen;
        } else {
            layout.getLayoutParams().width = (int) (screenWidth * 0.65F);
        }

    }

    /**
     * 设置显示标题
     */
    public void setTitleText(String title) {
        // Before onCreate titleView is still null, so a title set then is dropped rather than kept
        // for later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Replaces Dialog's window title handling without calling super, so only the custom title view
     * changes.
     */
    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    /**
     * 设置标题显示
     */
    public void setTitleVisibility(int visibility) {
        if (titleView != null)
            titleView.setVisibility(visibility);
    }

    /**
     * 设置确定按钮显示
     */
    public void setOkVisibility(int visibility) {
        if (okButton != null)
            okButton.setVisibility(visibility);
    }

    /**
     * 设置取消按钮显示
     */
    public void setCancelVisibility(int visibility) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
    }

    /**
     * 设置确定按钮信息
     */
    public void setOkButton(CharSequence text, View.OnClickListener listener) {
        if (okButton != null) {
            if (text != null) {
                okButton.setText(text);
            }
        }
        // A null text keeps the current label, but the listener is always replaced, even by
        // null, and is kept before onCreate has found the button.
        okListener = listener;
    }

    /**
     * Unlike the CharSequence overload this always sets the text, and an unknown resource id makes
     * getText throw.
     */
    public void setOkButton(int textResId, View.OnClickListener listener) {
        if (okButton != null) {
            okButton.setText(getContext().getText(textResId));
        }
        okListener = listener;
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        if (cancelButton != null) {
            if (text != null) {
                cancelButton.setText(text);
            }
        }
        cancelListener = listener;
    }

    public void setCancelButton(int textResId, View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setText(getContext().getText(textResId));
        }
        cancelListener = listener;
    }

    /**
     * Each wrapper calls the stored listener, if any, and then dismisses when canDismiss allows.
     * Later set*Button calls need no rebinding because the field is read on each click. The
     * buttons are null before onCreate, so an earlier call does nothing.
     */
    public void bindButtonClicks() {
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }

                    if (canDismiss())
                        dismiss();
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }

                    if (canDismiss())
                        dismiss();
                }
            });
        }
    }

    public abstract View createContentView();

    /**
     * Only valid after onCreate, since bottomLayout is assigned there and is not null-checked
     * here.
     */
    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pairs with onAttachedToWindow, so the registry drops this dialog once its window goes away.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        DialogRegistry.getInstance().unregister(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DialogRegistry.getInstance().register(this);
    }

    /**
     * Any exception from Dialog's touch handling is swallowed, and the event is reported as not
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    public void setContentBackground(Drawable drawable) {
        if (contentContainer != null) {
            contentContainer.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 检查dialog是否可以dismiss
     *
     * @return true:可以 false:不可以
     */
    public boolean canDismiss() {
        // An Activity counts only while it is not finishing, and an Application only while the
        // window token's binder is alive. Any other context, such as a wrapper, gives false, as
        // does a finishing Activity, so the buttons then leave the dialog open.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return true;
        } else if (context instanceof Application) {
            Window window = this.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                return lp != null && lp.token != null && lp.token.isBinderAlive();
            }
        }
        return false;
    }

}
