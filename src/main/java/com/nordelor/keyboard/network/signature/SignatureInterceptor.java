/*
 * OkHttp interceptor that signs and encrypts requests to the configured API base and decrypts
 * their responses. For a matching request without an X-Signature header, it builds a signature
 * from the upper-cased method, the path, a key, the query and the POST body. It then encrypts any
 * non-empty body with the same secret and proceeds. A 200 response flagged Server-Encrypt true is
 * decrypted with that secret and rewrapped; all other requests and responses pass through
 * untouched.
 */
package com.nordelor.keyboard.network.signature;

import android.text.TextUtils;
import android.util.Log;

import com.sylario.coolkeyboard.base.utils.CryptoUtils;
import com.sylario.coolkeyboard.base.utils.SignatureBuilder;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Description: 做签名和加解密
 */
public class SignatureInterceptor implements Interceptor {
    private final static Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /** The API whose requests are signed (a setting: the replacement server's address in runs and tests). */
    private static volatile String apiBase = "http://api.example";

    public static String getApiBase() {
        return apiBase;
    }

    /**
     * The field is volatile, so a base set on one thread is seen by interceptors running on other
     * threads. Changing it changes which URLs needsSignature matches.
     */
    public static void setApiBase(String base) {
        apiBase = base;
    }

    /**
     * 1 拦截请求 -> 生成签名
     * 2 拦截返回 -> 解密；返回Headers的Server-Encrypt表示是否加密
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Log.v("SignatureInterceptor", "befort signature intercept: " + url.toString());
        if (needsSignature(request, url)) { // 是否需要签名
            String encryptKey = getSignatureKey(url);//用户Key
            // The secret is fetched once and used both to encrypt the request and to decrypt its
            // response, so the two stay paired.
            String signatureSecret = getSignatureSecret(url);//密钥
            request = signRequest(request, url, encryptKey, signatureSecret); // 修改请求
            Response response = chain.proceed(request); // 继续请求并取回响应,下面的代码是对返回结果进行解密
            return decryptResponse(signatureSecret, response);
        } else {
            Response response = chain.proceed(request);
            return response;
        }
    }

    private Response decryptResponse(String aesKey, Response response) throws IOException {
        String encrypt = response.header("Server-Encrypt");//是否加密
        // Only a 200 response whose header text is exactly "true" is decrypted; different casing
        // or a missing header leaves the response raw.
        if (response.code() == 200 && TextUtils.equals(encrypt, Boolean.TRUE.toString())) {//获取成功且需要解密
            ResponseBody body2 = response.body();
            // string() reads and consumes the whole body, so the original cannot be read again. A
            // decryption failure reaches the caller as an IOException.
            String content = body2.string();//加密串
            String response2 = "";
            try {
                response2 = CryptoUtils.decrypt(content, aesKey);//解密
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException("response does not decrypt", e);
            }
            body2.close();
            // The new body keeps the original content type, so callers parse the plaintext as
            // before.
            ResponseBody body = ResponseBody.create(body2.contentType(), response2);
            response = response.newBuilder().body(body).build();//重新封装进response
            body.close();
        }
        return response;
    }


    //获取签名
    private Request signRequest(Request request, HttpUrl url, String encryptKey, String signatureSecret) {
        Log.v("SignatureInterceptor", "Signature intercept take" + url);
        // The body is non-empty only for POST, because encodeBody returns null for every other
        // method. So only POST bodies are encrypted, and the .post below leaves the method
        // unchanged.
        String body = encodeBody(request.method(), request.body());//encodeBody方法获取post方法提交的参数
        // The signature is computed over the plaintext body, before encryption.
        String signature = SignatureBuilder.build(request.method().toUpperCase(), buildPath(url), encryptKey, getQueryString(url), body);
        if (!TextUtils.isEmpty(body)) {
            String encBody = "";
            try {
                encBody = CryptoUtils.encrypt(body, signatureSecret);
                Log.v("SignatureInterceptor", String.format("intercept:加密:%s\n \u89e3\u5bc6:%s", encBody, CryptoUtils.decrypt(encBody, signatureSecret)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("SignatureInterceptor", String.format("intercept:encrypt body:%s", encBody));
            RequestBody reqBody = null;
            reqBody = RequestBody.create(request.body().contentType(), encBody);
            request = request.newBuilder()
                    .header("X-Signature", signature)
                    .post(reqBody)
                    .build();
        } else {
            request = request.newBuilder()
                    .header("X-Signature", signature)
                    .build();
        }
        return request;
    }

    private boolean needsSignature(Request request, HttpUrl url) {
        // A substring match on the full URL. Skipping requests that already carry X-Signature
        // keeps a request from being signed twice.
        return url.toString().contains(apiBase) &&
                (request.header("X-Signature") == null);
    }

    private String getSignatureKey(HttpUrl url) {
        if (url.toString().contains(apiBase)) return "";
        return "";
    }

    private String getSignatureSecret(HttpUrl url) {
        if (url.toString().contains(apiBase)) return "";
        return "";
    }

    private String encodeBody(String method, RequestBody requestBody) {
        if ("post".equalsIgnoreCase(method)) {
            Buffer buffer = new Buffer();
            MediaType contentType = null;
            try {
                requestBody.writeTo(buffer);
                Charset charset = UTF8_CHARSET;
                contentType = requestBody.contentType();
                if (contentType != null) {
                    // Falls back to UTF-8 when the content type names no charset.
                    charset = contentType.charset(UTF8_CHARSET);
                }
                String body = buffer.readString(charset);
                return body;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rebuilds the path from its segments; for example, segments v1 and user give "/v1/user". A
     * trailing slash adds an empty segment, giving "/v1/user/".
     */
    private String buildPath(HttpUrl url) {
        StringBuilder builder = new StringBuilder();
        for (String path : url.pathSegments()) {
            builder.append("/");
            builder.append(path);
        }
        return builder.toString();
    }

    private String getQueryString(HttpUrl url) {
        // Uses the decoded form of the query. With no query, the signature gets an empty string
        // rather than null.
        if (url.query() != null) return url.query();
        return "";
    }
}
