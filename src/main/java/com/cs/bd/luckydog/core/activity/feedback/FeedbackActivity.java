/*
 * Hosts the feedback screen as an activity built from pieces: the text, image and data-request
 * pieces are registered in that order and share this one activity. They reach each other through
 * the host's lookup by interface.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import flow.frame.activity.ActivityFun;
import flow.frame.activity.FunActivity;

import java.util.List;

public class FeedbackActivity extends FunActivity {

    /**
     * Builds the intent for this class with the base class helper and starts it from the given
     * context.
     */
    public static void start(Context context) {
        startActivity(context, createIntent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> factories) {
        super.onCreateFuns(activity, context, factories);
        //文字
        factories.add(new FeedbackTextFragment());
        //图片
        factories.add(new FeedbackImgFragment());
        //数据请求
        factories.add(new FeedbackDataFun());
    }
}
