/*
 * Sets the feedback screen's content view, keeps a live character count for the message, and
 * handles the back and submit buttons. On submit it needs text or at least one image, then a
 * contact that is not empty and passes the Gmail check, and it posts an event for each failure.
 * Only after both checks pass does it take the image list from the ImgFlowHost piece and hand
 * everything to the FeedbackSubmitter piece.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.bd.luckydog.core.activity.base.ViewFun;
import com.cs.bd.luckydog.core.activity.slot.SlotStats;
import com.cs.bd.luckydog.core.res.Ids;
import com.cs.bd.luckydog.core.res.Layouts;
import com.cs.bd.luckydog.core.res.SlotEvent;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.util.SimpleTextWatcher;

public class FeedbackTextFragment extends ViewFun implements View.OnClickListener {
    private TextView countLabel;
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds the views that the other pieces look up as well.
        setContentView(Layouts.activity_feedback);
        contentEdit = (EditText) findView(Ids.et_content);
        countLabel = (TextView) findView(Ids.tv_content_count);
        contactEdit = (EditText) findView(Ids.et_contact);
        findView(Ids.iv_back).setOnClickListener(this);
        findView(Ids.tv_submit).setOnClickListener(this);

        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length over 200; for example, "hello" shows 5/200. No limit is
                // enforced in this class.
                countLabel.setText(s.length() + "/200");
            }
        });
        // Sets the starting text, because the watcher only fires on a change.
        countLabel.setText("0/200");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.iv_back) {
            getHost().finish();
        } else if (id == Ids.tv_submit) {
            //反馈内容
            final String content = contentEdit.getText().toString().trim();
            final ImgFlowLayout imgLayout = getFun(ImgFlowHost.class).getImgFlowLayout();
            boolean hasContent = !TextUtils.isEmpty(content);
            boolean hasFile = imgLayout.hasFiles();

            // Images alone are enough: empty text with one image passes this check.
            if (!hasContent && !hasFile) {
                SlotStats.SlotAdLoader.getInstance().post(SlotEvent.feedback_content_empty);
                return;
            }
            //Contact
            String contact = contactEdit.getText().toString().trim();
            // The contact is checked after the content, so an empty-content event is posted before
            // any contact event.
            if (!checkContact(contact)) {
                return;
            }

            // getFiles returns a copy, so later changes to the strip do not alter the list being
            // submitted.
            getFun(FeedbackSubmitter.class).submit(content, imgLayout.getFiles(), contact);
        }
    }

    private boolean checkContact(String contact) {
        if (TextUtils.isEmpty(contact)) {
            SlotStats.SlotAdLoader.getInstance().post(SlotEvent.feedback_contact_empty);
            return false;
        }
        // CommonUtils.isGmail decides which contacts are accepted.
        if (!CommonUtils.isGmail(contact)) {
            SlotStats.SlotAdLoader.getInstance().post(SlotEvent.feedback_contact_invalid);
            return false;
        }

        return true;
    }
}
