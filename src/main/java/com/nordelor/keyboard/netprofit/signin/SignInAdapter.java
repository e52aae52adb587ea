/*
 * Drives a sign-in list made of one tips header followed by one row per day record, with at least
 * seven rows. The constructor fills seven placeholder days from REWARD_AMOUNTS. bindData replaces
 * them with the given records, pads the list to seven and remembers today's record as
 * currentPosition. getItemViewType maps each record's signed state, its position and
 * currentPosition to one of five layouts, and onBindViewHolder fills that layout; the header text
 * also depends on currentPosition. Only the doubling row is clickable, and it reports its day and
 * reward to the SignInListener.
 */
package com.nordelor.keyboard.netprofit.signin;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nordelor.keyboard.netprofit.signin.SignInList.Record;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reward per day slot, indexed by day minus one; the header wraps past the seventh slot with
     * modulo 7.
     */
    public static final int[] REWARD_AMOUNTS = {50, 80, 150, 180, 200, 240, 300};

    private List<Record> items;
    private SignInList signInData;
    private Context context;
    /**
     * Index into items of the record signed today; it stays at 0, or keeps its previous value,
     * when bindData finds no record for today.
     */
    private int currentPosition = 0;
    private SignInListener listener;

    public SignInAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            items.add(new Record(i + 1, REWARD_AMOUNTS[i], 0, 0, false, 0L));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, so the record at index i is shown at adapter position i + 1.
        if (position == 0) {
            return 0; // tips item
        }
        Record day = items.get(position - 1);
        if (!day.isSigned()) {
            // Only position 7 gets the big gift layout, and only while unsigned; once signed it
            // takes the signed or doubling layout like any other day.
            return position == 7 ? 4 : 1; // 1 - normal, 4 - big gift
        }

        // 今天已签到且尚未领取双倍, 则该条目可双倍领取
        if (currentPosition == position - 1 && day.getDoubleReward() == 0) {
            return 2; // 可双倍领取
        }
        return 3; // 已签到
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.sign_in_item_doubled_layout, null);
            return new DoubledViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.sign_in_item_normal_layout, null);
            return new NormalViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.sign_in_item_signed_layout, null);
            return new SignedViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.sign_in_item_big_gift_layout, null);
            return new BigGiftViewHolder(view);
        } else {
            // type == 0
            View view = LayoutInflater.from(context).inflate(R.layout.sign_in_item_title_layout, null);
            return new TipsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Record day;
        try {
            if (holder instanceof TipsViewHolder) {
                // The header describes today's record, not the record at its own position.
                day = items.get(currentPosition);
            } else {
                day = items.get(position - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            // A position with no record leaves the holder unbound rather than throwing.
            return ;
        }

        if (holder instanceof NormalViewHolder) {
            NormalViewHolder nHolder = (NormalViewHolder) holder;
            // The day label equals the adapter position because of the header offset, e.g.
            // position 3 shows day 3.
            nHolder.dayText.setText(String.format(context.getString(R.string.sign_in_item_day), position));
            nHolder.coinText.setText(String.valueOf(day.getReward()));
        } else if (holder instanceof SignedViewHolder) {
            SignedViewHolder sHolder = (SignedViewHolder) holder;
            sHolder.dayText.setText(R.string.sign_in_item_signed);
            sHolder.coinText.setText(String.valueOf(day.getReward()));
        } else if (holder instanceof DoubledViewHolder) {
            DoubledViewHolder dHolder = (DoubledViewHolder) holder;
            Record finalDay = day;
            // The listener is set again on every bind, so a recycled holder always reports the
            // record it currently shows.
            dHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDoubleClick(finalDay.getDay(), finalDay.getReward());
                    }
                }
            });
            dHolder.coinText.setText(String.valueOf(day.getReward()));
        } else if (holder instanceof TipsViewHolder) {
            TipsViewHolder tHolder = (TipsViewHolder) holder;
            String tips;
            // After today's sign-in the header shows the streak and the next slot's reward: with
            // currentPosition 6, (6 + 1) % 7 wraps to index 0, which is 50.
            if (day.isSigned()) {
                tips = String.format(context.getString(R.string.sign_in_consecutively_tips),
                        signInData.getSignDays(), REWARD_AMOUNTS[(currentPosition + 1) % 7]);
            } else {
                // Before signing, the header offers today's slot reward, e.g. currentPosition 2
                // offers 150.
                tips = String.format(context.getString(R.string.sign_in_before_tips), REWARD_AMOUNTS[currentPosition]);
            }
            // The formatted string is parsed as HTML, so any styling markup in the string resource
            // is rendered rather than shown as text.
            tHolder.tipsView.setText(Html.fromHtml(tips));
        } else if (holder instanceof BigGiftViewHolder) {
            BigGiftViewHolder bHolder = (BigGiftViewHolder) holder;
            bHolder.dayText.setText(String.format(context.getString(R.string.sign_in_item_day), position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header row.
        return items != null ? items.size() + 1 : 0;
    }

    public void bindData(SignInList signInData, Date today) {
        // Null input leaves the current rows and currentPosition unchanged.
        if (signInData == null || signInData.getRecords() == null) {
            return ;
        }
        this.signInData = signInData;
        // Records are matched to today by day-of-year number alone, using the device's default
        // time zone.
        int todayOfYear = dayOfYear(today.getTime());
        List<Record> list = signInData.getRecords();
        int size = list.size();
        items.clear();
        for (int i = 0; i < size; i++) {
            Record day = list.get(i);
            items.add(day);
            // If several records share today's day of year, the last one wins.
            if (todayOfYear == dayOfYear(day.getSignTime())) {
                currentPosition = i;
            }
        }

        // Padding continues the reward table from the next index. For example, three records add
        // days 4 to 7 with rewards 180, 200, 240 and 300; more than seven records are kept as
        // given.
        if (size < 7) { // 补齐不够7天的签到数据
            for (int i = size; i < 7; i++) {
                items.add(new Record(i + 1, REWARD_AMOUNTS[i], 0, 0, false, 0L));
            }
        }
        // Every row is rebound, because a change to currentPosition can alter the header and the
        // view types anywhere in the list.
        notifyDataSetChanged();
    }

    private int dayOfYear(long milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milli);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public void setListener(SignInListener mListener) {
        listener = mListener;
    }

    /**
     * Fired only from the doubling row, with that record's day number and its base reward.
     */
    public interface SignInListener {
        void onDoubleClick(int dayNo, int reward);
    }

    /**
     * Each holder looks up its child views once at creation, so binding does no view searches.
     */
    static class TipsViewHolder extends RecyclerView.ViewHolder {

        TextView tipsView;

        TipsViewHolder(View itemView) {
            super(itemView);
            tipsView = itemView.findViewById(R.id.sign_in_dialog_tv_tips);
        }
    }

    static class NormalViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootLayout;
        TextView dayText;
        ImageView coinIcon;
        TextView coinText;

        NormalViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.sign_in_item_csl_root);
            dayText = itemView.findViewById(R.id.sign_in_tv_day);
            coinIcon = itemView.findViewById(R.id.sign_in_iv_coin);
            coinText = itemView.findViewById(R.id.sign_in_tv_coin);
        }
    }

    static class DoubledViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootLayout;
        LottieAnimationView doubleAnimation;
        TextView coinText;

        DoubledViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.sign_in_item_csl_root);
            doubleAnimation = itemView.findViewById(R.id.sign_in_iv_double);
            coinText = itemView.findViewById(R.id.sign_in_tv_coin);
        }
    }

    static class BigGiftViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootLayout;
        TextView dayText;
        LottieAnimationView giftAnimation;

        BigGiftViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.sign_in_item_csl_root);
            dayText = itemView.findViewById(R.id.sign_in_tv_day);
            giftAnimation = itemView.findViewById(R.id.sign_in_iv_gift);
        }
    }

    static class SignedViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootLayout;
        TextView dayText;
        ImageView coinIcon;
        TextView coinText;

        SignedViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.sign_in_item_csl_root);
            dayText = itemView.findViewById(R.id.sign_in_tv_day);
            coinIcon = itemView.findViewById(R.id.sign_in_iv_coin);
            coinText = itemView.findViewById(R.id.sign_in_tv_coin);
        }
    }
}
