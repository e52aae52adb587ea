/*
 * Uploads feedback pictures and then submits the feedback text, all in one blocking task. The task
 * built by createTask loops over the images and looks up each absolute path in the uploaded map of
 * Params. It uploads through ImageUpload only on a miss and records the url the server answers. It
 * then builds a JSON body and posts it through Submit. The map lives on Params and grows as each
 * upload succeeds, so running the same task again after a failure skips the pictures already sent.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.ActionRequest;
import com.cs.bd.luckydog.core.http.HttpConfig;
import com.cs.bd.luckydog.core.http.entity.ResponseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the user's feedback: first each picture not yet uploaded (POST /api/v1/feedback/image,
 * answering its url), then the text, the contact and the picture urls (POST /api/v1/feedback).
 */
public class FeedbackRequest {

    public static class Params {
        final List<File> images;
        final String content;
        final String contact;
        /**
         * Keyed by absolute file path. The task from createTask adds to this map after each
         * successful upload.
         */
        private Map<String, String> uploadedImages = new HashMap<>();

        public Params(List<File> images, String content, String contact) {
            this.images = images;
            this.content = content;
            this.contact = contact;
        }

        /** Pictures uploaded so far: file path to url. */
        public void setUploadedImages(Map<String, String> uploaded) {
            // Copies the given map, so later changes to the caller's map do not reach this one.
            uploadedImages = new HashMap<>(uploaded);
        }

        public Map<String, String> getUploadedImages() {
            return uploadedImages;
        }
    }

    static class ImageUpload extends LuckyDogApi<String> {
        private final File file;

        ImageUpload(File file) {
            super("FeedbackImage", String.class, "/api/v1/feedback/image");
            this.file = file;
        }

        @Override
        protected String parseResponse(String response) throws Exception {
            // The uploaded picture's url is read from data.url of the server's answer.
            return parseJson(response).getJSONObject("data").getString("url");
        }

        @Override
        protected void addRequestHeaders(Request.Builder builder) throws Exception {
            super.addRequestHeaders(builder);
            builder.header("Content-Type", "image/jpeg");
            builder.post(RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
    }

    static class Submit extends LuckyDogApi<ResponseEntity> {
        private final JSONObject body;

        Submit(JSONObject body) {
            super("FeedbackRequest", ResponseEntity.class, "/api/v1/feedback");
            this.body = body;
        }

        @Override
        protected void addRequestHeaders(Request.Builder builder) throws Exception {
            super.addRequestHeaders(builder);
            builder.post(RequestBody.create(HttpConfig.MEDIA_TYPE, body.toString()));
        }
    }

    public ActionRequest<ResponseEntity> createTask(final Params params) {
        return new ActionRequest<ResponseEntity>() {
            @Override
            public ResponseEntity execute() throws Exception {
                JSONArray urls = new JSONArray();
                for (File file : params.images) {
                    // A picture uploaded in an earlier run of this task reuses its stored url and
                    // is not sent again.
                    String url = params.uploadedImages.get(file.getAbsolutePath());
                    if (url == null) {
                        url = new ImageUpload(file).execute();
                        params.uploadedImages.put(file.getAbsolutePath(), url);
                    }
                    // The urls keep the order of params.images, whatever mix of stored and new
                    // uploads they come from.
                    urls.put(url);
                }
                JSONObject body = new JSONObject();
                body.put("content", params.content);
                body.put("contact", params.contact);
                body.put("images", urls);
                return new Submit(body).execute();
            }
        };
    }
}
