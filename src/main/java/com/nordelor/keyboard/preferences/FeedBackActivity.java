/*
 * Collects a contact and a feedback message and submits them through RateGuideController, showing
 * a loading view while the request runs. On creation it inflates the layout, styles the title bar,
 * pre-fills the contact field with the first email-shaped account name when the accounts
 * permission is held, and stores the entrance code from the launch intent. The send action checks
 * both fields, hides the soft keyboard and submits. The result comes back to a static listener
 * that holds the activity weakly and checks the finished flag set in onDestroy before touching any
 * view.
 */
package com.nordelor.keyboard.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nordelor.keyboard.base.BaseAppCompatActivity;
import com.nordelor.keyboard.rateguide.RateGuideController;
import com.nordelor.keyboard.rateguide.RateGuideController.FeedbackCallback;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.sylario.coolkeyboard.base.utils.ViewStyler;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseAppCompatActivity implements View.OnClickListener, PluginTitleBar.BackListener {
    private PluginTitleBar titleBar;
    private EditText contactEdit;
    private EditText detailEdit;
    private View loadingView;

    /**
     * Passed to every submit call. As a static nested class holding only a weak reference, a
     * pending request does not keep a destroyed activity alive.
     */
    private FeedbackCallback feedbackListener = new ActivityFeedbackListener(this);
    /**
     * Entrance code from the launch intent. 0, which is also the default when the extra is absent,
     * means no grade_submit event is sent.
     */
    private int entrance;
    /**
     * Set only in onDestroy. The callbacks check it so that a reply arriving after destruction
     * does nothing.
     */
    private boolean finished;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        readIntent(getIntent());
    }

    private void initViews() {
        titleBar = (PluginTitleBar) findViewById(R.id.home_title_bar);
        titleBar.setTitleRes(R.string.rate_guide_btn_feedback);
        titleBar.setActionIcons(new int[]{R.drawable.icn_feedback_send}, true, this);
        titleBar.setBackListener(this);

        ViewStyler.applyWindowStyle(this);
        ViewStyler.applyWindowFlags(this);
        ViewStyler.applyTitleBarStyle(getBaseContext(), titleBar);

        // Adds the status bar height to the title bar's layout height so the bar also covers that
        // strip. For example, a 56 px bar with a 24 px status bar becomes 80 px.
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        layoutParams.height += DensityUtils.getStatusBarHeight(this);
        titleBar.setLayoutParams(layoutParams);

        contactEdit = (EditText) findViewById(R.id.et_contact);
        detailEdit = (EditText) findViewById(R.id.et_detail);

        String userEmail = getUserEmail();
        // When an address is pre-filled, focus moves straight to the message field.
        if (userEmail != null) {
            contactEdit.setText(userEmail);
            detailEdit.requestFocus();
        }

        loadingView = findViewById(R.id.loading_view);
    }

    private void readIntent(Intent intent) {
        entrance = intent.getIntExtra("entrance", 0);
    }

    /**
     * Returns the first account name that matches the platform email pattern. Returns null when
     * GET_ACCOUNTS is not granted, when no account matches, or when the account lookup throws.
     */
    private String getUserEmail() {
        if (!AndPermission.hasPermissions(this, "android.permission.GET_ACCOUNTS")) {
            return null;
        }
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The send action is recognised by comparing the clicked view's id with the drawable
        // passed to setActionIcons in initViews.
        if (id == R.drawable.icn_feedback_send) {
            String contact = contactEdit.getText().toString();
            // An empty field stops the submit with a toast. The contact is checked first, so when
            // both fields are empty only the contact message shows.
            if (TextUtils.isEmpty(contact)) {
                Toast.makeText(this, R.string.feedback_contact_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            String detail = detailEdit.getText().toString();
            if (TextUtils.isEmpty(detail)) {
                Toast.makeText(this, R.string.feedback_detail_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            FeedBackActivity.hideKeyboard(this, this);
            // On a false return only the network error toast shows. On true the loading view stays
            // visible until onSuccess or onError hides it.
            boolean isSuccess = RateGuideController.getInstance(this).submitFeedback(contact, detail, feedbackListener);
            if (isSuccess) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.voice_network_error, Toast.LENGTH_SHORT).show();
            }
            // The event is sent after every submit attempt, whether or not the request started, as
            // long as a non-zero entrance was given.
            if (entrance != 0) {
                StatisticsManager2.getInstance().sendEvent("grade_submit", entrance);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field does not detach the listener already handed to the controller. The
        // finished flag is what stops its callbacks.
        feedbackListener = null;
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling, which may finish the activity.
        FeedBackActivity.hideKeyboard(this, this);
        super.onBackPressed();
    }

    private static class ActivityFeedbackListener implements FeedbackCallback {

        private final WeakReference<FeedBackActivity> activityRef;

        public ActivityFeedbackListener(FeedBackActivity activity) {
            this.activityRef = new WeakReference<FeedBackActivity>(activity);
        }

        @Override
        public void onSuccess(String message) {
            FeedBackActivity activity = activityRef.get();
            // Skips all UI work if the activity was collected, is finishing or has already been
            // destroyed.
            if (activity == null || activity.isFinishing() || activity.finished) {
                return;
            }
            activity.loadingView.setVisibility(View.GONE);
            Toast.makeText(activity.getApplicationContext(), R.string.feedback_send_success, Toast.LENGTH_SHORT).show();
            // Only success closes the page. onError leaves it open with the typed text intact, so
            // the user can send again.
            activity.finish();
        }

        @Override
        public void onError(String message) {
            FeedBackActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.finished) {
                return;
            }
            activity.loadingView.setVisibility(View.GONE);
            Toast.makeText(activity.getApplicationContext(), R.string.feedback_send_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the page with the entrance code that readIntent later stores. Passing 0 suppresses
     * the grade_submit event.
     */
    public static void start(Context context, int entrance) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra("entrance", entrance);
        context.startActivity(intent);
    }

    /**
     * Does nothing unless an input method is active and the activity has a focused view, whose
     * window token is needed to hide the keyboard. HIDE_NOT_ALWAYS leaves a keyboard that was
     * shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context context, Activity activity) {
        if (isInputMethodActive(context)) {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns false instead of throwing when the input method service is unavailable.
     */
    public static boolean isInputMethodActive(Context context) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return (mInputMethodManager != null) && mInputMethodManager.isActive();

    }
}
