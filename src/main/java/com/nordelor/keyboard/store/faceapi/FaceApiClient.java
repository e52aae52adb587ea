/*
 * Turns a service interface into working calls through a dynamic proxy. Each call turns its first
 * argument into JSON with Gson and returns an Observable. When subscribed, that Observable POSTs
 * the JSON on the io scheduler to the base address plus "/" plus the method name. It then parses
 * the reply into the Observable's type argument. The constructor fixes the address and timeouts,
 * fromSettings reads the address from shared preferences, and the one OkHttpClient and Gson are
 * shared by every proxy this client creates.
 */
package com.nordelor.keyboard.store.faceapi;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the face-detect and aging-report services (what the keyboard helper's
 * getFaceDetectClient()/getFaceGenerateClient() hand out). create(Class) gives an implementation of
 * a service interface whose methods each take one body and return an Observable of the answer.
 * The service address is the setting "face_api_url" (shared preferences "face_api").
 */
public class FaceApiClient {
    public static final String PREFS = "face_api";
    public static final String KEY_URL = "face_api_url";
    public static final String DEFAULT_URL = "https://faceapi.example/api/v1";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String baseUrl;
    private final OkHttpClient httpClient;
    private final Gson gson = new Gson();

    public FaceApiClient(String baseUrl, long timeoutSeconds) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /** A client on the address in the "face_api_url" setting. */
    public static FaceApiClient fromSettings(Context context, long timeoutSeconds) {
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_URL, DEFAULT_URL);
        return new FaceApiClient(url, timeoutSeconds);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                // Object's own methods (toString, equals, hashCode) run on the handler instead of
                // becoming requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The return type must be parameterized, as Observable<FaceDetectRes>; its first
                // type argument is what Gson parses the reply into, and a raw return type fails
                // this cast.
                final Type answerType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                // Only the first argument becomes the body; a method with no arguments sends
                // Gson's serialization of null.
                final String body = gson.toJson(args == null || args.length == 0 ? null : args[0]);
                // fromCallable sends nothing until subscription and sends again on each new
                // subscription; subscribeOn(io) keeps the blocking execute off the subscriber's
                // thread.
                return Observable.fromCallable(() -> post(method.getName(), body, answerType))
                        .subscribeOn(Schedulers.io());
            }
        };
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
    }

    private Object post(String path, String body, Type answerType) throws Exception {
        Request request = new Request.Builder()
                .url(baseUrl + "/" + path)
                .post(RequestBody.create(JSON, body))
                .build();
        // The try-with-resources closes the response, and with it the body, whether parsing works
        // or throws.
        try (Response response = httpClient.newCall(request).execute()) {
            // A status outside 2xx is thrown, which the Observable delivers to its subscriber as
            // onError.
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code() + " " + path);
            }
            return gson.fromJson(response.body().string(), answerType);
        }
    }
}
