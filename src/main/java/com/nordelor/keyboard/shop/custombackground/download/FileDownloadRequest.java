/*
 * Downloads a URL with Volley, stores the response body as a file at a fixed path and delivers
 * that File to the listener. Parsing runs under one static lock, so across all instances only one
 * response is written at a time. A file that already exists at the path is returned as it is and
 * not overwritten.
 */
package com.nordelor.keyboard.shop.custombackground.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.utils.ByteArrayUtil;

import java.io.File;

/**
 * 下载文件请求
 */
public class FileDownloadRequest extends Request<File> {
    private static final Object LOCK = new Object();
    private final Response.Listener<File> listener;
    private String filePath;

    public FileDownloadRequest(String url, String filePath, Response.Listener<File> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Volley grows the timeout by the multiplier on each of two retries: 1000 ms, then 3000
        // ms, then 9000 ms.
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2f));
        this.listener = listener;
        this.filePath = filePath;
        // Bodies are written to disk here, so Volley's own response cache is bypassed.
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(File response) {
        this.deliverFile(response);
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }


    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        synchronized (LOCK) {
            try {
                return parseFileResponse(response);
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(new VolleyError("ParseError FileRequest parseNetworkResponse OutOfMemoryError", e)));
            }
        }
    }

    private Response<File> parseFileResponse(NetworkResponse response) {
        File file = new File(filePath);
        // An existing file wins: the new body is discarded and the old file delivered.
        if (file.exists()) {
            return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
        }

        File dir = file.getParentFile();
        if (dir != null) {
            // Parent folders are created before any write; the result of mkdirs is not checked,
            // and a failed write below reports the error.
            dir.mkdirs();
        }

        // A missing or empty body is reported as a ParseError, so no empty file gets written.
        if (response == null || ByteArrayUtil.isEmpty(response.data)) {
            return Response.error(new ParseError(response));
        }

        boolean success = FileUtil.writeFileBytes(filePath, response.data);
        if (!success) {
            return Response.error(new ParseError(response));
        }

        return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverFile(File response) {
        listener.onResponse(response);
    }
}
