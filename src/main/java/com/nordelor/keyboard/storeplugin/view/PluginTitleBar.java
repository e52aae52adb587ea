/*
 * A title bar that passes clicks from its inflated children to two listener interfaces. Title and
 * menu clicks go to ActionListener, and taps on the back area go to BackListener. onFinishInflate
 * looks up the children by id and attaches the handlers. The other methods use those fields, so
 * they must run after inflation finishes. The right side shows a row of icon buttons built by
 * setActionIcons, or a single mark button with a count badge that can pulse.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.keyboard.store.AnimationFactory;
import com.lezhuan.luckykeyboard.R;

public class PluginTitleBar extends RelativeLayout {

    /**
     * 标题和菜单单击事件
     */
    private ActionListener actionListener;

    /**
     * 返回按钮单击事件
     */
    private BackListener backListener;

    /**
     * 主题大标题
     */
    protected TextView titleView;

    /**
     * 返回按钮
     */
    public ImageView backButton = null;

    /**
     * 返回上层点击效果布局
     */
    public View backEffectLayout = null;

    /**
     * 响应事件布局
     */
    private LinearLayout markLayout;

    /**
     * 菜单栏布局
     */
    protected LinearLayout menuLayout;

    /**
     * 菜单按钮
     */
    protected ImageView menuButton;

    /**
     * 右侧动态活动按钮
     */
    private FrameLayout markButton;

    /**
     * 右侧动态活动按钮icon
     */
    private ImageView markIcon;

    /**
     * 右侧动态活动按钮红点
     */
    private TextView markRedPoint;

    /**
     * 上下文对象
     */
    private Context context;

    public PluginTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is kept so that setActionIcons can create new ImageViews.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.action_bar_back_layout_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The listener receives the back area's current width in pixels as offsetX.
                    int width = backEffectLayout.getWidth();
                    actionListener.onTitleClick(width);
                }
            }
        });

        View titleLayout = findViewById(R.id.action_bar_back_layout_outer);
        backEffectLayout = titleLayout.findViewById(R.id.action_bar_back_effect_layout);
        // The whole back effect area responds to taps, not just the arrow image inside it.
        backEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        });

        // The field is public and looked up inside the back area, so callers can restyle the arrow
        // directly.
        backButton = (ImageView) backEffectLayout.findViewById(R.id.action_bar_back_layout_back);

        markLayout = (LinearLayout) findViewById(R.id.action_bar_mark_layout);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);

        menuButton = (ImageView) findViewById(R.id.action_bar_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMenuClick();
                }
            }
        });

        // The mark button must contain both an icon child and a red-point child, because later
        // methods use them without null checks.
        markButton = (FrameLayout) findViewById(R.id.mark_btn_with_redpoint);
        markIcon = (ImageView) markButton.findViewById(R.id.mark_btn_icon);
        markRedPoint = (TextView) markButton.findViewById(R.id.mark_btn_redpoint);
    }

    /**
     * 设置标题栏事件监听者
     *
     * @param actionListener 标题和菜单单击事件处理监听者
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 返回点击事件处理监听者
     *
     * @param backListener 事件监听者
     */
    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * 显示menu键
     */
    public void showMenuButton() {
        menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏menu键
     */
    public void hideMenuButton() {
        menuButton.setVisibility(View.GONE);
    }

    /**
     * 设置主题大标题名
     *
     * @param title 设置主题标题
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置主题大标题名，资源id形式
     *
     * @param resid 资源id
     */
    public void setTitleRes(int resid) {
        titleView.setText(resid);
    }

    /**
     * 使主题标题无效化
     */
    public void disableTitle() {
        titleView.setCompoundDrawables(null, null, null, null);
        titleView.setEnabled(false);
    }

    /**
     * 对标题有效化
     */
    public void enableTitle() {
        Drawable arrowMenuDrawable = getResources().getDrawable(R.drawable.plugin_icon_arrow_menu);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowMenuDrawable, null);

        titleView.setEnabled(true);
    }

    /**
     * 设定响应icon
     *
     * @param iconRes      图标资源id数组
     * @param hideNum      是否隐藏右侧活动按钮及红点
     * @param clickListener 响应点击事件
     */
    public void setActionIcons(int[] iconRes, boolean hideNum, View.OnClickListener clickListener) {
        // When hideNum is set, the badge and mark button are hidden before the icon list is
        // checked, so this happens even when the list is null or empty.
        if (hideNum) {
            hideRedPoint();
            markButton.setVisibility(View.GONE);
        }
        // A null or empty array just clears any existing icons.
        if (iconRes == null || iconRes.length <= 0) {
            markLayout.removeAllViews();
            return;
        }
        markLayout.removeAllViews();
        // Each icon is given the action bar height as its width and fills the bar's height.
        int height = context.getResources().getDimensionPixelSize(R.dimen.play_actionbar_height);

        for (int i = 0; i < iconRes.length; i++) {
            ImageView icon = new ImageView(context);
            icon.setBackgroundResource(R.drawable.plugin_action_bar_back_selector);
            // Each icon's view id is set to its drawable resource id, so one shared click listener
            // can tell the icons apart with v.getId().
            icon.setId(iconRes[i]);
            icon.setOnClickListener(clickListener);
            icon.setImageResource(iconRes[i]);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, LayoutParams.MATCH_PARENT);
            markLayout.addView(icon, lp);
        }
    }

    /**
     * 设置响应按钮点击监听事件
     *
     * @param resId         资源id
     * @param clickListener 点击事件监听者
     */
    public void setMarkButton(int resId, View.OnClickListener clickListener) {
        // Any icons from setActionIcons are cleared first, whether or not the mark button is then
        // shown.
        markLayout.removeAllViews();
        // A resource id of zero or less hides the mark button and drops its click listener.
        if (resId <= 0) {
            markButton.setOnClickListener(null);
            markButton.setVisibility(View.GONE);
            return;
        }
        markButton.setVisibility(View.VISIBLE);
        markButton.setOnClickListener(clickListener);

        markButton.setId(resId);
        markIcon.setImageResource(resId);
        markIcon.setVisibility(View.VISIBLE);
        // Setting a new icon always hides the badge, and setRedPointCount shows it again.
        markRedPoint.setVisibility(View.GONE);
    }

    /**
     * 设置红点数量
     *
     * @param redPointCount 红点数量
     * @param playAnim      执行操作动画效果
     */
    public void setRedPointCount(int redPointCount, boolean playAnim) {
        // The badge is shown only while the mark button is not GONE. An INVISIBLE button still
        // passes this check.
        if (markButton.getVisibility() == View.GONE) {
            return;
        }

        markRedPoint.setVisibility(View.VISIBLE);
        // A negative count makes the badge visible but keeps its previous text.
        if (redPointCount >= 0) {
            markRedPoint.setText(String.valueOf(redPointCount));
        }

        //执行操作动画
        if (playAnim) {
            playRedPointAnimation();
        }
    }

    /**
     * 隐藏红点
     */
    public void hideRedPoint() {
        // The running animation is cleared before hiding, so the badge does not keep animating
        // while gone.
        markRedPoint.clearAnimation();
        markRedPoint.setText("");
        markRedPoint.setVisibility(View.GONE);
    }

    /**
     * 执行红点动画
     */
    public void playRedPointAnimation() {
        // The animation plays only when both the button and the badge are not GONE.
        if (markButton.getVisibility() == View.GONE
                || markRedPoint.getVisibility() == View.GONE) {
            return;
        }
        Animation scaleAnimation = AnimationFactory.getRedPointAnimation();
        // Resetting makes the animation start from its first frame on every call.
        scaleAnimation.reset();
        markRedPoint.startAnimation(scaleAnimation);
    }

    /**
     * Listener for action
     */
    public interface ActionListener {

        /**
         * 标题单击事件
         *
         * @param offsetX 位置偏移量
         */
        void onTitleClick(int offsetX);

        /**
         * 菜单按钮单击事件
         */
        void onMenuClick();
    }

    /**
     * 返回按钮监听器
     */
    public interface BackListener {

        /**
         * 返回按钮单击事件
         */
        void onBackClick();
    }
}
