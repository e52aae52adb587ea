/*
 * Builds one OSS client in the constructor, from the given or stored key pair and the stored
 * endpoint. It then starts uploads of local files through that client. Each put returns the SDK's
 * task, and its outcome arrives in the callbacks. upload forwards to asyncPutObject with an
 * untyped callback, and release drops the client.
 */
package com.nordelor.keyboard.oss;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads the app's photos to an OSS bucket through the OSS SDK. The endpoint and, where the caller
 * gives none, the access key pair are settings (shared preferences "oss": "oss_endpoint",
 * "oss_access_key_id", "oss_access_key_secret").
 */
public class OssUploader {
    public static final String PREFS = "oss";
    public static final String KEY_ENDPOINT = "oss_endpoint";
    public static final String KEY_ACCESS_KEY_ID = "oss_access_key_id";
    public static final String KEY_ACCESS_KEY_SECRET = "oss_access_key_secret";
    public static final String DEFAULT_ENDPOINT = "https://oss.example";

    /**
     * Created once in the constructor; the endpoint and keys are read only then, so a later change
     * to the preferences does not reach this client.
     */
    private OSSClient client;

    /**
     * A null or empty argument falls back to the stored value, and to a fixed default string when
     * nothing is stored.
     */
    public OssUploader(Context context, String accessKeyId, String accessKeySecret) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(accessKeyId)) {
            accessKeyId = sp.getString(KEY_ACCESS_KEY_ID, "YOUR_OSS_ACCESS_KEY_ID");
        }
        if (TextUtils.isEmpty(accessKeySecret)) {
            accessKeySecret = sp.getString(KEY_ACCESS_KEY_SECRET, "YOUR_OSS_ACCESS_KEY_SECRET");
        }
        ClientConfiguration conf = new ClientConfiguration();
        // Zero retries: a failed put is reported to the callback at once and is not sent again.
        conf.setMaxErrorRetry(0);
        // The application context keeps the client from holding the caller's Activity.
        client = new OSSClient(context.getApplicationContext(), sp.getString(KEY_ENDPOINT, DEFAULT_ENDPOINT),
                new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret), conf);
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(String bucket, String key, String filePath,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                                        OSSProgressCallback<PutObjectRequest> progress) {
        // filePath names a local file, and key is the object's name inside bucket.
        PutObjectRequest request = new PutObjectRequest(bucket, key, filePath);
        // Progress is optional; without it only the completion callback is set.
        if (progress != null) {
            request.setProgressCallback(progress);
        }
        return client.asyncPutObject(request, callback);
    }

    /**
     * Takes a raw callback and hands it on unchecked to asyncPutObject.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public OSSAsyncTask<PutObjectResult> upload(String bucket, String key, String filePath,
                                                OSSCompletedCallback callback,
                                                OSSProgressCallback<PutObjectRequest> progress) {
        return asyncPutObject(bucket, key, filePath, callback, progress);
    }

    /**
     * Drops the client that asyncPutObject uses, so the uploader is not used for new puts
     * afterwards.
     */
    public void release() {
        client = null;
    }
}
