/*
 * Shows a credit amount as two text labels plus a currency icon, and forwards taps to a primary
 * and a secondary callback. onFinishInflate looks up the child views by id and wires their click
 * listeners, so the inflated layout must contain those ids, and bind needs the lookups done first.
 * bind shows "--" for a missing credit. For a "$" currency it uses a fixed drawable; for any other
 * currency it uses an icon generated once and then cached.
 */
package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.luckydog.core.helper.CurrentCreator;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.res.Drawables;
import com.cs.bd.luckydog.core.res.Ids;

import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Callbacks;

public class CreditBar extends LinearLayout {

    private TextView primaryText;
    private TextView secondaryText;
    private ImageView iconView;

    private Callback<CreditBar> onPrimaryClickListener;
    private Callback<CreditBar> onSecondaryClickListener;

    private Drawable cachedIcon;

    public CreditBar(@NonNull Context context) {
        this(context, null);
    }

    public CreditBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        primaryText = (TextView) findViewById(Ids.credit_primary_text);
        secondaryText = (TextView) findViewById(Ids.credit_secondary_text);
        iconView = (ImageView) findViewById(Ids.credit_icon);

        // Only the primary button reports primary clicks.
        findViewById(Ids.credit_primary_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callbacks.call(onPrimaryClickListener, CreditBar.this);
            }
        });

        // One listener is shared by both secondary areas, so a tap on either reaches the same
        // callback.
        OnClickListener secClk = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callbacks.call(onSecondaryClickListener, CreditBar.this);
            }
        };

        findViewById(Ids.credit_secondary_area).setOnClickListener(secClk);
        findViewById(Ids.credit_secondary_extra_area).setOnClickListener(secClk);
    }

    public void setOnPrimaryClickListener(Callback<CreditBar> onPrimaryClickListener) {
        this.onPrimaryClickListener = onPrimaryClickListener;
    }

    public void setOnSecondaryClickListener(Callback<CreditBar> onSecondaryClickListener) {
        this.onSecondaryClickListener = onSecondaryClickListener;
    }

    public void bind(@Nullable CreditInfo credit) {
        // A null credit shows "--" in both labels.
        primaryText.setText(credit != null ? credit.getPrimaryText() : "--");
        secondaryText.setText(credit != null ? credit.getSecondaryText() : "--");
        // With a null credit the icon is not touched and keeps whatever it showed before.
        if (credit != null) {
            // Calling equals on the literal means a null currency takes the generated-icon branch
            // instead of failing here.
            if ("$".equals(credit.getCurrency())) {
                iconView.setImageResource(Drawables.ic_dollar);
            } else {
                iconView.setImageDrawable(createCurrencyIcon(credit.getCurrency()));
            }
        }
    }

    public Drawable createCurrencyIcon(String currency) {
        // The icon is built from the first currency passed in. Later calls return the same
        // drawable whatever currency they pass.
        if (cachedIcon == null) {
            CurrentCreator.Builder creator = new CurrentCreator.Builder(currency)
                    .textSize(19F)
                    .width(29F)
                    .height(31.66F)
                    .colors("#efac1c", "#fffc89", "#efac1c");
            cachedIcon = CurrentCreator.create(getContext(), creator);
        }
        return cachedIcon;
    }
}
