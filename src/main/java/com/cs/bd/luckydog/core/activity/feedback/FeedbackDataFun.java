/*
 * Sends the feedback text, chosen images and contact as one feedback request. On success it posts
 * a success event and closes the screen; on failure it posts a failure event and keeps the
 * request's record of uploaded images. A later submit hands that record to the new request, so
 * upload state carries over between attempts on the same screen.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import android.text.TextUtils;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.activity.base.DataFun;
import com.cs.bd.luckydog.core.activity.slot.SlotStats;
import com.cs.bd.luckydog.core.http.api.FeedbackRequest;
import com.cs.bd.luckydog.core.http.entity.ResponseEntity;
import com.cs.bd.luckydog.core.res.SlotEvent;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.callback.Callback;
import flow.frame.util.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackDataFun extends DataFun implements FeedbackSubmitter {
    /**
     * Upload state kept from failed attempts. It is only added to, in the error callback, and is
     * passed to every new request.
     */
    private final Map<String, String> pendingImages = new HashMap<>();

    @Override
    public void submit(String content, List<File> imgFiles, String contact) {
        String apiKey = LuckyDogSdk.getInstance().getSetupParams().getApiKey();
        String apiSecret = LuckyDogSdk.getInstance().getSetupParams().getApiSecret();
        // If either credential is empty, the images are dropped and only text and contact are
        // sent; for example, an empty secret with three files submits an empty list.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
            SdkLogger.debug("FeedbackDataFun", "submitFeedback: apiKey或者apiSecret为空，不上传图片");
            imgFiles = new ArrayList<>();
        }

        final FeedbackRequest.Params param = new FeedbackRequest.Params(imgFiles, content, contact);
        // The map itself is passed in, so the request's upload record starts from what earlier
        // attempts saved.
        param.setUploadedImages(pendingImages);
        execute(new FeedbackRequest().createTask(param), new Callback<ResponseEntity>() {
            @Override
            public void onCall(ResponseEntity entity) {
                SlotStats.SlotAdLoader.getInstance().post(SlotEvent.feedback_submit_success);
                // The screen closes only after a successful response, so the user can retry after
                // a failure.
                FeedbackDataFun.this.getHost().finish();
            }
        }, new ResultCallback<Throwable, Boolean>() {
            @Override
            public Boolean onCall(Throwable error) {
                SlotStats.SlotAdLoader.getInstance().post(SlotEvent.feedback_submit_failed);
                SdkLogger.debug("FeedbackDataFun", "onCall: 图片上传失败，当前已上传图片：" + param.getUploadedImages().keySet());
                //返回的param.getUploadedImages()里面包含图片上传的状态，这部分数据要保存下来
                pendingImages.putAll(param.getUploadedImages());
                return null;
            }
        });

    }
}
