/*
 * A task row that shows a name, a description, a "+N" reward and one trigger button whose look
 * follows a status code. Every constructor funnels into init, which inflates the layout into this
 * view and binds the fields. init then applies any XML attributes, draws the initial state, and
 * only then listens on the button. Callers change the status later through setState, and each
 * button tap is forwarded with the current status to the OnTaskClickListener, which decides what
 * to do.
 */
package com.nordelor.keyboard.netprofit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

public class TaskItemView extends RelativeLayout implements View.OnClickListener {

    @BindView(R.id.tv_task_name)
    TextView mTaskName;

    @BindView(R.id.tv_task_desc)
    TextView mTaskDesc;

    @BindView(R.id.tv_task_reward)
    TextView mTaskReward;

    @BindView(R.id.btn_task_trigger)
    TextView mBtnTrigger;

    /**
     * Label for the status-1 button, read only from XML; without that attribute it stays null and
     * the button shows no text in that state.
     */
    String triggerText;
    /**
     * Defaults to 1 so a newly inflated row shows the trigger text.
     */
    int status = 1;

    OnTaskClickListener clickListener;

    public TaskItemView(Context context) {
        this(context, null);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.netprofit_task_item_view, this);
        // Binding must follow inflation so the child views exist to be found.
        ButterKnife.bind(this);

        // Attributes are read by position in this styleable array, and each setter runs only when
        // the XML supplies that attribute.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.TaskItemView, defStyleAttr, 0);
        if (a.hasValue(2)) {
            int index = R.styleable.TaskItemView_tiTriggerText;
            triggerText = a.getString(index);
        }

        if (a.hasValue(0)) {
            int index = 0;
            setTaskName(a.getString(index));
        }

        if (a.hasValue(1)) {
            int index = 1;
            setDescription(a.getString(index));
        }

        if (a.hasValue(3)) {
            int index = 3;
            // With no reward attribute the reward text stays as the layout defines it.
            setTaskReward(a.getInt(index, 0));
        }
        a.recycle();

        // The state is drawn after triggerText is read, since status 1 displays that text.
        refreshState();
        mBtnTrigger.setOnClickListener(this);
    }

    public void setTaskName(String taskName) {
        mTaskName.setText(taskName);
    }

    public void setDescription(String desc) {
        mTaskDesc.setText(desc);
    }

    public void setTaskReward(int reward) {
        // Shown with a leading plus sign, e.g. 120 becomes "+120".
        mTaskReward.setText("+" + reward);
    }

    public void setState(int status) {
        this.status = status;
        refreshState();
    }

    public void setOnItemClickListener(OnTaskClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Restyles only the button; a status other than 1, 2 or 3 leaves it exactly as it was.
     */
    public void refreshState() {
        switch (status) {
            case 1: // not completed
                mBtnTrigger.setClickable(true);
                mBtnTrigger.setText(triggerText);
                mBtnTrigger.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_netprofit_task_uncomplete));
                mBtnTrigger.setTextColor(Color.WHITE);
                break;
            case 2: // completed, reward not picked
                mBtnTrigger.setClickable(true);
                mBtnTrigger.setText(R.string.money_goto_receive);
                mBtnTrigger.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_netprofit_task_pick));
                mBtnTrigger.setTextColor(Color.WHITE);
                break;
            case 3: // finished
                // A finished task turns the button unclickable, so taps stop reaching onClick.
                mBtnTrigger.setClickable(false);
                mBtnTrigger.setText(R.string.money_finished);
                mBtnTrigger.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_netprofit_task_finish));
                mBtnTrigger.setTextColor(Color.parseColor("#9A9DAE"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The listener gets the status at tap time, so one handler can tell a start request
            // from a reward pick.
            clickListener.onClick(status, this);
        }
    }

    public interface OnTaskClickListener {
        void onClick(int status, TaskItemView taskView);
    }
}
