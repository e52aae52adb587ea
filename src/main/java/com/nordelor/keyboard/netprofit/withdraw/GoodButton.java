/*
 * Custom RelativeLayout that inflates good_button_layout into itself, binds its child views with
 * ButterKnife, and shows one redeemable item as a price label, a point label and a lock state. The
 * XML constructor reads four styled attributes by position: lock, selected, showPoint and price
 * text. Code callers instead use the plain constructor and then call setPrice, updateLockState,
 * setIndex and addTipIcon. Both constructors store context before anything else, because
 * updateLockState reads it to load drawables.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class GoodButton extends RelativeLayout {
    @BindView(R.id.price)
    TextView mPrice;
    @BindView(R.id.point)
    TextView mPoint;
    @BindView(R.id.ly)
    LinearLayout ly;
    @BindView(R.id.root)
    RelativeLayout root;

    /**
     * Set only from the XML attribute; when false, the point label is hidden once, at
     * construction.
     */
    boolean showPoint = true;
    /**
     * Position in the caller's list; WithdrawActivity's click listener reads it back as its
     * selected index.
     */
    int index = 0;
    Context context;

    public GoodButton(Context context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.good_button_layout, this);
        // Binding must follow inflation, because the four annotated fields are looked up in the
        // inflated tree and stay null until this call.
        ButterKnife.bind(this, view);
    }

    public GoodButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.good_button_layout, this);
        ButterKnife.bind(this, view);
        // Attributes are read by index, not by name, so their order in
        // StyleableIds.StyleableAttrs.goodButton decides which value lands where.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.goodButton);
        boolean lock = typedArray.getBoolean(0, false);
        // Runs after binding, because it sets backgrounds on ly and root.
        updateLockState(lock);
        setSelected(typedArray.getBoolean(1, false));
        showPoint = typedArray.getBoolean(2, true);
        mPrice.setText(typedArray.getString(3));
        if (!showPoint) {
            mPoint.setVisibility(View.GONE);
        }
        typedArray.recycle();
    }

    /**
     * When locked, ly gets the corner-lock drawable, root gets the lock drawable and the view is
     * disabled, so it delivers no clicks. When unlocked, ly gets the selector drawable, root's
     * background is cleared and the view is enabled.
     */
    public void updateLockState(boolean lock) {
        Drawable drawable = null;
        Drawable rootBackground;
        if (lock) {
            drawable = context.getResources().getDrawable(R.drawable.withdraw_btn_corner_lock);
            rootBackground = context.getResources().getDrawable(R.drawable.withdraw_btn_lock);
            setEnabled(false);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.withdraw_btn_selector);
            setEnabled(true);
            rootBackground = null;
        }
        ly.setBackground(drawable);
        root.setBackground(rootBackground);
    }

    public void addTipIcon() {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.withdraw_btn_icon_tips);
        // LayoutParams here resolves to RelativeLayout.LayoutParams, which is why addRule is
        // available.
        LayoutParams lpBox = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpBox.addRule(ALIGN_RIGHT, R.id.root);
        // Margins are raw pixels; the negative right margin pushes the icon past root's right
        // edge. Each call adds another ImageView.
        lpBox.setMargins(0, 12, -9, 0);
        addView(iv, lpBox);
    }

    public void setPrice(int p) {
        // Integer division drops the remainder: 50000 shows "5" and 25000 shows "2", each followed
        // by the currency suffix, while the point label carries the full 50000 or 25000.
        mPrice.setText(p / 10000 + "元");
        mPoint.setText("售价：" + p + "金币");
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
