/*
 * A LinearLayout for one ad's views that, once inflated, finds its child views and records the
 * screen size, and that also acts as its own click listener. A click on the ad-choice badge is
 * reported and then passed on. Any other click first tells the bound ad source, then reports the
 * click through AdSdkApi with the stored ad info, type and unit id, and then passes it on. The
 * optional outer listener in clickListener always runs last, after the ad-side reporting.
 */
package com.nordelor.keyboard.ad.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.util.AdChoiceReporter;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.AdSdkApi;
import com.lezhuan.luckykeyboard.R;
import com.cs.bd.ad.bean.AdInfoBean;

public class CombinationAdLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Computed once when the class loads, so later changes to the debug setting are not seen; true
     * when debug logging is off.
     */
    public final static boolean debugDisabled = !DebugLog.isDebugEnabled();

    protected ImageView bannerImageView;
    private ImageView iconView;
    private TextView summaryText;
    private TextView tipsText;
    private Button rightEnterButton;
    private View choiceView;
    private ImageView facebookIconView;

    private int screenWidth;
    private int screenHeight;

    private AdSource adObject;
    private OnClickListener clickListener;
    private int adType;
    private String adUnitId;

    private AdInfoBean adInfo;

    public CombinationAdLayout(Context context) {
        this(context, null);
    }

    public CombinationAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run here because child views exist only after inflation; an id absent from
        // the inflated layout leaves its field null.
        iconView = findViewById(R.id.icon);
        summaryText = (TextView) findViewById(com.lezhuan.luckykeyboard.R.id.summary);
        tipsText = (TextView) findViewById(com.lezhuan.luckykeyboard.R.id.tips);
        rightEnterButton = (Button) findViewById(com.lezhuan.luckykeyboard.R.id.right_enter);
        choiceView = findViewById(com.lezhuan.luckykeyboard.R.id.choice);
        facebookIconView = (ImageView) findViewById(com.lezhuan.luckykeyboard.R.id.facebook_icon_ad);
        bannerImageView = (ImageView) findViewById(com.lezhuan.luckykeyboard.R.id.banner_image);

        // The size is read once at inflation and is not refreshed if the display later changes,
        // such as on rotation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onClick(View v) {
        // The choice badge only reports the choice event and forwards the click; it neither
        // notifies adObject nor reports an ad click.
        if (v.getId() == com.lezhuan.luckykeyboard.R.id.choice) {
            //广告选择点击
            AdChoiceReporter.report();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        } else {

            //广告数据被点击
            if (adObject != null) {
                // A null adObject skips the source notification, but the SDK click report below
                // still runs with whatever adInfo holds.
                adObject.notifyClicked();
            }

            // 统计数据上报
            AdSdkApi.clickAdvertWithToast(CoolKeyboardApplication.getAppContext(), adInfo, "" + adType,
                    adUnitId, false, false);

            if (clickListener != null) {
                clickListener.onClick(v);
            }

        }
    }
}
