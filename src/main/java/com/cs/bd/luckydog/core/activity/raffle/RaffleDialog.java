/*
 * Shows the outcome of a raffle in a full-screen dialog that cannot be cancelled by touching
 * outside or by back; the caller supplies the close action through setCloseListener. showResult
 * picks one of three ResultState subclasses from the awards it gets, and that state fills the
 * shared header, title, ticket rows and content height. A main plus bonus award fills both ticket
 * rows. A lone bonus of type 5 uses its own icon resource. Any other lone bonus shows a dollar
 * image or a generated currency icon. The states reach the dialog's views through the enclosing
 * instance.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.helper.CurrentCreator;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.widget.LuckyFontTextView;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;

/**
 * 抽奖结果界面
 */
public class RaffleDialog extends BaseDialog {

    /**
     * Replaced on each showResult call with the state chosen for that result.
     */
    private ResultState state;

    private TextView closeButton;

    private LuckyFontTextView titleText;
    private ImageView headerImage;
    /**
     * Index 0 is the main or only ticket row; index 1 is the bonus row, used only by
     * PairResultState.
     */
    private LinearLayout[] ticketLayouts = new LinearLayout[2];
    private ImageView[] ticketIcons = new ImageView[2];
    private TextView[] ticketTexts = new TextView[2];

    public RaffleDialog(@NonNull ActivityProxy context) {
        super(context, R.style.raffle_result_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Inflated without a parent, then sized below with explicit layout params.
        View resultView = getLayoutInflater().inflate(R.layout.dialog_raffle_result, null);

        headerImage = (ImageView) resultView.findViewById(R.id.result_header);
        titleText = (LuckyFontTextView) resultView.findViewById(R.id.result_title);
        closeButton = (TextView) resultView.findViewById(R.id.result_close);
        ticketLayouts[0] = (LinearLayout) resultView.findViewById(R.id.result_ticket_layout_1);
        ticketLayouts[1] = (LinearLayout) resultView.findViewById(R.id.result_ticket_layout_2);
        ticketIcons[0] = (ImageView) resultView.findViewById(R.id.result_ticket_icon_1);
        ticketIcons[1] = (ImageView) resultView.findViewById(R.id.result_ticket_icon_2);
        ticketTexts[0] = (TextView) resultView.findViewById(R.id.result_ticket_text_1);
        ticketTexts[1] = (TextView) resultView.findViewById(R.id.result_ticket_text_2);

        DisplayMetrics metrics = proxy.getActivity().getResources()
                .getDisplayMetrics();
        // Uses the display's full width and height in pixels, so the dialog covers the screen.
        setContentView(resultView, new ViewGroup.LayoutParams(metrics.widthPixels
                , metrics.heightPixels));
        getWindow().setDimAmount(0.8188f);
    }

    private void setState(ResultState state) {
        this.state = state;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * bonusResult is read on every path, so it must not be null. A non-null mainResult selects
     * PairResultState whatever the bonus type. Otherwise a bonus of type 5 selects ItemResultState
     * and any other type selects SingleResultState.
     */
    public void showResult(RaffleAward mainResult, RaffleAward bonusResult) {
        if (mainResult != null) {
            setState(new PairResultState());
        } else {
            if (bonusResult.getType() == 5) {
                setState(new ItemResultState());
            } else {
                setState(new SingleResultState());
            }
        }

        state.showResult(mainResult, bonusResult);
    }

    private Drawable loadDrawable(@DrawableRes int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    /**
     * Holds the three content heights, converted from dp when each state object is created, plus
     * the header, title, icon and height helpers shared by the subclasses.
     */
    private abstract class ResultState {

        final int pairHeight = DrawUtils.dip2px(290);
        final int singleHeight = DrawUtils.dip2px(210);
        final int itemHeight = DrawUtils.dip2px(268);

        public abstract void showResult(RaffleAward mainResult, RaffleAward bonusResult);

        /**
         * Builds a drawable showing the given text, used for any currency other than "$"; radius,
         * size and the two colours are passed to CurrentCreator as fixed values.
         */
        Drawable createIcon(String text) {
            final int radius = 27;
            final int width = 42;
            final int height = 42;
            final CurrentCreator.Builder builder = new CurrentCreator.Builder(text).radius(radius)
                    .width(width).height(height)
                    .colors("#ffffff", "#f8d757");
            return CurrentCreator.create(getContext(), builder);
        }

        void setHeaderImage(@DrawableRes int resId) {
            headerImage.setImageResource(resId);
        }

        /**
         * Callers pass either an image resource or a text, with the other null or empty; both are
         * formatted into raffle_result_title together with the fixed title icon.
         */
        void setTitle(Integer resId, String text) {
            String format = getContext().getString(R.string.raffle_result_title);
            titleText.setTextWithImages(format, resId, text, R.drawable.raffle_result_title_icon);
        }

        /**
         * Finds result_content through the dialog, which works only after the constructor's
         * setContentView, and sets its layout height in pixels.
         */
        void setContentHeight(int height) {
            ImageView content = (ImageView) findViewById(R.id.result_content);
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            layoutParams.height = height;
            content.setLayoutParams(layoutParams);
        }

    }

    private class SingleResultState extends ResultState {

        @Override
        public void showResult(RaffleAward mainResult, RaffleAward bonusResult) {
            setHeaderImage(R.drawable.raffle_result_header_single);

            ticketLayouts[0].setVisibility(View.VISIBLE);
            // A "$" currency uses the bundled dollar images. Any other currency string appears as
            // text in the title and is drawn into a generated ticket icon.
            if ("$".equals(bonusResult.getCurrency())) {
                setTitle(R.drawable.raffle_result_title_dollar, null);
                ticketIcons[0].setImageResource(R.drawable.raffle_result_ticket_dollar);
            } else {
                setTitle(null, bonusResult.getCurrency());
                ticketIcons[0].setImageDrawable(createIcon(bonusResult.getCurrency()));
            }
            String amount = CommonUtils.formatAmount(bonusResult);
            // Each ticket text is the formatted amount with an exclamation mark appended.
            ticketTexts[0].setText(String.format("%s!", amount));
            setContentHeight(singleHeight);
        }
    }

    private class PairResultState extends ResultState {

        @Override
        public void showResult(RaffleAward mainResult, RaffleAward bonusResult) {
            setHeaderImage(R.drawable.raffle_result_header_pair);
            // The title shows the dollar image if either award is in "$". Otherwise it shows the
            // main award's currency text, even when the bonus currency differs.
            if ("$".equals(mainResult.getCurrency()) || "$".equals(bonusResult.getCurrency())) {
                setTitle(R.drawable.raffle_result_title_dollar, null);
            } else {
                setTitle(null, mainResult.getCurrency());
            }
            ticketLayouts[0].setVisibility(View.VISIBLE);
            ticketLayouts[1].setVisibility(View.VISIBLE);

            int mainResultType = mainResult.getType();
            Drawable bonusImg;
            // The icon for each award is chosen in this order: type 5 uses the award's own icon
            // resource, then "$" uses the dollar ticket, then a generated icon is made from the
            // currency text. For example, a "$" main award with a type 5 bonus shows the dollar
            // ticket in row 0 and the bonus's own icon in row 1.
            if (bonusResult.getType() == 5) {
                bonusImg = loadDrawable(bonusResult.getIconRes());
            } else if ("$".equals(bonusResult.getCurrency())) {
                bonusImg = loadDrawable(R.drawable.raffle_result_ticket_dollar);
            } else {
                bonusImg = createIcon(bonusResult.getCurrency());
            }

            Drawable mainImg;
            if (mainResultType == 5) {
                mainImg = loadDrawable(mainResult.getIconRes());
            } else if ("$".equals(mainResult.getCurrency())) {
                mainImg = loadDrawable(R.drawable.raffle_result_ticket_dollar);
            } else {
                mainImg = createIcon(mainResult.getCurrency());
            }
            ticketIcons[0].setImageDrawable(mainImg);
            ticketIcons[1].setImageDrawable(bonusImg);

            String mainAmount = CommonUtils.formatAmount(mainResult);
            ticketTexts[0].setText(String.format("%s!", mainAmount));

            String bonusAmount = CommonUtils.formatAmount(bonusResult);
            ticketTexts[1].setText(String.format("%s!", bonusAmount));

            // Both rows share the 268dp itemHeight.
            setContentHeight(itemHeight);
        }
    }

    private class ItemResultState extends ResultState {

        @Override
        public void showResult(RaffleAward mainResult, RaffleAward bonusResult) {
            setHeaderImage(R.drawable.raffle_result_header_item);
            // An item award puts no currency image or text into the title.
            setTitle(null, "");
            ticketLayouts[0].setVisibility(View.VISIBLE);
            // The item's own icon resource is used directly, with no dollar or generated-icon
            // choice.
            ticketIcons[0].setImageResource(bonusResult.getIconRes());
            String amount = CommonUtils.formatAmount(bonusResult);
            ticketTexts[0].setText(String.format("%s!", amount));
            setContentHeight(singleHeight);
        }
    }
}
