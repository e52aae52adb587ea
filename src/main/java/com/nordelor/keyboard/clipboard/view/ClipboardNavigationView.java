/*
 * Navigation bar with back and delete buttons that sends taps to a NavigationListener. Holding
 * delete starts repeated deletes: a message sent on touch-down fires after 400ms, calls the delete
 * callback and sends itself again every 50ms. Touch-up or cancel removes any pending messages and
 * stops the repeat.
 */
package com.nordelor.keyboard.clipboard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lezhuan.luckykeyboard.R;

/**
 * 剪切板导航，用来切换剪切板的关闭
 */
public class ClipboardNavigationView extends RelativeLayout implements View.OnClickListener {

    private View               deleteBtn;
    private View               backBtn;
    private NavigationListener listener;

    public ClipboardNavigationView(Context context) {
        super(context);
    }

    public ClipboardNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * The return value tells the repeat loop whether to continue; with no listener it stops after
     * the first message.
     */
    private boolean onDeleteRequested() {
        if (listener != null) {
            listener.onDeleteRequested();
            return true;
        }
        return false;
    }

    /**
     * Message 33 drives the repeat loop; each run deletes once and sends a new message 50ms later
     * as long as a listener is set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 33 && onDeleteRequested()) {
                Message newMsg = Message.obtain(this, 33);
                sendMessageDelayed(newMsg, 50);
            }
        }
    };

    private void bindViews() {
        deleteBtn = findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        deleteBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Values 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
                    // Returning false leaves normal click handling in place, so releasing the
                    // button also fires onClick and its one delete.
                    case 0:
                        Message msg = handler.obtainMessage(33);
                        handler.sendMessageDelayed(msg, 400);
                        break;
                    case 3:
                    case 1:
                        handler.removeMessages(33);
                        break;
                }
                return false;
            }
        });
        // Click sounds are turned off for both buttons.
        deleteBtn.setSoundEffectsEnabled(false);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        backBtn.setSoundEffectsEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v != null) {
            int id = v.getId();
            if (id == R.id.back_btn) {
                listener.onBackRequested();
            } else if (id == R.id.delete_btn) {
                listener.onDeleteRequested();
            }
        }
    }

    interface NavigationListener {
        void onDeleteRequested();
        void onBackRequested();
    }
}
