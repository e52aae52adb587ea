/*
 * Sends user feedback to a remote server as a single in-flight request, through a process-wide
 * instance that holds the application context. submitFeedback checks connectivity and a busy flag,
 * encrypts the contact text and queues a Volley request. That request's parameters carry the
 * feedback, fixed product fields and an encrypted device report. Either response listener clears
 * the busy flag and forwards the result to the caller's callback. Encryption goes through
 * encryptSafe, which turns any failure into null, so encrypted fields can be null.
 */
package com.nordelor.keyboard.rateguide;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.base.security.SecurityEncoder;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.crashreport.ErrorReporter;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.data.DataRequest;
import com.sylario.coolkeyboard.base.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class RateGuideController {
    /** Setting that points the feedback form at another server. */
    public static final String FEEDBACK_URL_KEY = "feedback_server_url";
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static RateGuideController instance;
    /**
     * Always the application context, so the long-lived singleton does not keep an activity alive.
     */
    private Context appContext;
    /**
     * Busy flag. It is set before a request is queued and cleared only in the success or error
     * listener, so every further submit returns false while a request is pending.
     */
    private boolean requesting;

    private RateGuideController(Context context) {
        appContext = context;
    }

    public static synchronized RateGuideController getInstance(Context context) {
        if (instance == null) {
            // Stores getApplicationContext() rather than the passed context. Later calls ignore
            // their argument and return this first instance.
            instance = new RateGuideController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds a newline-separated report, mostly key=value lines: build fields, screen density,
     * package name, memory figures, heap limit, Goid and country. It returns the report encrypted,
     * or null if encryption fails.
     */
    private String buildDeviceInfo() {
        String deviceInfo = "";
        deviceInfo += Build.PRODUCT;
        deviceInfo += "\nPhoneModel=" + Build.MODEL;

        deviceInfo += "\n" + ErrorReporter.getTotalMemSize();

        deviceInfo += "\n" + "Board=" + Build.BOARD;
        deviceInfo += "\n" + "Device=" + Build.DEVICE;

        float density = appContext.getResources().getDisplayMetrics().density;
        deviceInfo += "\n" + "Density=" + density;

        deviceInfo += "\n" + "PackageName=" + appContext.getPackageName();
        deviceInfo += "\n" + "AndroidVersion=" + Build.VERSION.RELEASE;
        deviceInfo += "\n" + "TotalMemSize=" + ErrorReporter.getTotalMemSize();
        deviceInfo += "\n" + "FreeMemSize=" + ErrorReporter.getFreeMemSize();
        // maxMemory is in bytes; dividing twice by 1024 gives whole megabytes, e.g. 268435456
        // bytes becomes 256.
        int jvmmem = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        deviceInfo += "\n" + "Rom App Heap Size=" + jvmmem + "";
        String goid = AppUtils.getGoid(appContext);
        deviceInfo += "\n" + "Goid=" + goid;
        deviceInfo += "\n" + "Country=" + NetworkUtils.getCountry(appContext);
        return encryptSafe(deviceInfo);
    }

    /**
     * Both methods are called from the Volley listeners after the busy flag has been cleared.
     */
    public interface FeedbackCallback {
        void onSuccess(String response);

        void onError(String e);
    }

    /**
     * Returns false without queuing anything when there is no network or a request is already
     * pending. It returns true as soon as the request is added to the queue, before any response.
     * The result arrives later through callback, which may be null.
     */
    public boolean submitFeedback(String contactInfo, final String feedback,
            final FeedbackCallback callback) {
        // 判断当前是否有网络连接
        if (!NetworkUtils.isNetworkAvailable(appContext.getApplicationContext())) {
            if (!LogUtils.isDisabled()) {
                LogUtils.log("RateGuideController", "requestData: 当前无网络，不发起网络请求");
            }
            return false;
        }
        // 判断当前是否正在请求数据
        if (requesting) {
            if (!LogUtils.isDisabled()) {
                LogUtils.log("RateGuideController", "requestData: 正在请求数据，不发起网络请求");
            }
            return false;
        }
        // Set before the request is built, so a second call made before the response arrives is
        // rejected.
        requesting = true;

        // Encrypted once here and captured by getParams; it is null if encryption failed.
        String encryptedContact = encryptSafe(contactInfo);
        // The endpoint comes from default shared preferences under FEEDBACK_URL_KEY, falling back
        // to the built-in address when the setting is absent.
        DataRequest request = new DataRequest(
                PreferenceManager.getDefaultSharedPreferences(appContext).getString(FEEDBACK_URL_KEY,
                        "https://fb.feedback.example/userfeedback/interface/clientfeedbackdes.jsp"),
                Request.Method.GET,
                new DataRequest.RequestParamsProvider() {
                    @Override
                    public Response parseNetworkResponse(NetworkResponse response) {
                        // Decodes the body bytes with the platform default charset and keeps the
                        // cache headers parsed from the response.
                        String parsed = new String(response.data);
                        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    public Map<String, String> getParams() {
                        // Only contact and devinfo are encrypted; detail carries the feedback text
                        // as given, and the other fields are fixed values. devinfo is rebuilt each
                        // time this method is called.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("pid", "203");
                        params.put("contact", encryptedContact);
                        params.put("detail", feedback);
                        params.put("versionname", "1.00");
                        params.put("versioncode", "2");
                        params.put("type", "1");
                        params.put("devinfo", buildDeviceInfo());
                        params.put("module", "0");
                        params.put("adatas", "");
                        return params;
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // Cleared before calling back, so the callback can submit again right
                        // away.
                        requesting = false;
                        LogUtils.log("RateGuideController", "onResponse data = " + data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As on success, the busy flag is reset first. The callback gets the
                        // error's message, which can be null, while the log records its cause.
                        requesting = false;
                        LogUtils.log("RateGuideController", "onErrorResponse msg = "
                                + error.getCause());
                        if (callback != null) {
                            callback.onError(error.getMessage());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces whatever headers the base request would supply with an empty map.
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // The plugin manager is initialised with the application context before its request queue
        // is taken; the request then runs asynchronously.
        StorePluginManager mgr = StorePluginManager.getInstance();
        mgr.init(CoolKeyboardApplication.getAppContext());
        mgr.getRequestQueue().add(request);
        return true;
    }

    /**
     * 使用DES加密法加密
     *
     * @param plainText 需要加密的字符串
     * @throws NoSuchAlgorithmException 指定的加密算法不可用时,抛出异常
     * @throws InvalidKeyException 如果密钥不可用时,抛出异常
     * @throws InvalidKeySpecException 密钥生成失败时抛出异常
     * @throws NoSuchPaddingException 填充方式无效,引出异常
     * @throws BadPaddingException 输入密钥错误时,引出异常
     * @throws IllegalBlockSizeException block的长度不对,引出异常
     * @throws UnsupportedEncodingException 当编码不支持时,抛出异常
     * @return 加密后的字符串
     */
    private static String encryptDes(String plainText) throws NoSuchAlgorithmException,
            InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        DESKeySpec keySpec = new DESKeySpec("".getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        // With only "DES" named, the provider's default mode and padding apply.
        Cipher cipher = Cipher.getInstance("DES"); // 生成加密对象
        cipher.init(Cipher.ENCRYPT_MODE, secretKey); // 初始化为加密模式
        // The text is encoded as UTF-8 before encryption, and SecurityEncoder turns the cipher
        // bytes into the returned string.
        return SecurityEncoder.encode(cipher.doFinal(plainText.getBytes("utf-8")));
    }

    /**
     * Wraps encryptDes and catches every Throwable, logging it and returning null. Callers never
     * see an exception but must accept a null result.
     */
    private static String encryptSafe(String plainText) {
        String result = null;
        try {
            result = encryptDes(plainText);
        } catch (Throwable e) {
            Log.d("DesUtil", "encryptSafe-> ", e);
        }
        return result;
    }
}
