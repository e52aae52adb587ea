package com.nordelor.keyboard.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge (the red point) drawn over the top-right corner of a target view. The target is
 * wrapped in a FrameLayout that also holds the badge, so the badge follows the target's layout.
 */
public class BadgeView extends TextView {

    /** Where the badge belongs: the top menu's logo button or one of its theme entry buttons. */
    public enum ShowPosition {
        TOPMENU_GO, TOPMENU_THEME
    }

    /** Badge styles: 1 shows the text, 2 is a plain point. */
    public static final int STYLE_TEXT = 1;
    public static final int STYLE_POINT = 2;

    private final ShowPosition showPosition;
    private View target;
    private FrameLayout container;
    private int horizontalMargin;
    private int verticalMargin;
    private int badgeStyle = STYLE_TEXT;
    private boolean shown;

    public BadgeView(Context context, View target, ShowPosition showPosition) {
        super(context);
        this.showPosition = showPosition;
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        applyTo(target);
    }

    private void applyTo(View target) {
        this.target = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            // The target already sits in a badge container: share it.
            container = (FrameLayout) parent;
        } else {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            container = new FrameLayout(getContext());
            container.setTag(BadgeView.class);
            container.setId(View.NO_ID);
            parent.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, badgeParams());
    }

    private FrameLayout.LayoutParams badgeParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.rightMargin = horizontalMargin;
        lp.topMargin = verticalMargin;
        return lp;
    }

    public ShowPosition getShowPosition() {
        return showPosition;
    }

    /** Moves the badge to another target view (the entry buttons are swapped when the menu changes). */
    public void resetTarget(View newTarget) {
        if (newTarget == null || newTarget == target) {
            return;
        }
        applyTo(newTarget);
    }

    public void setBadgeStyle(int style) {
        this.badgeStyle = style;
        if (style == STYLE_POINT) {
            setText("");
        }
    }

    public int getBadgeStyle() {
        return badgeStyle;
    }

    /** Sets the distance from the target's right edge and top edge. */
    public void setMargins(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
        if (getParent() != null) {
            setLayoutParams(badgeParams());
        }
    }

    /** Moves the badge: {@code top} from the top edge and {@code right} from the right edge. */
    public void updatePosition(int top, int right) {
        setMargins(right, top);
    }

    public void show() {
        shown = true;
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        shown = false;
        setVisibility(View.GONE);
    }

    public void toggle() {
        if (shown) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    public View getTarget() {
        return target;
    }
}
