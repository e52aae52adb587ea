/*
 * Formats BigDecimal amounts for display, finds and caches the current process name, runs a
 * Callable on the main looper thread while the caller blocks for its result, and checks strings
 * against email patterns and file names against the platform MIME table. The shared DecimalFormat
 * instances back the formatting methods, and the process name sits in a static field reused by
 * later calls.
 */
package com.cs.bd.luckydog.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.luckydog.core.http.bean.Amount;

import java.math.BigDecimal;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Exactly two fraction digits are forced but no integer digit is required, so values below one
     * come out with no leading zero, which formatWithDecimals patches.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#,###.00");

    private static final DecimalFormat integerFormat = new DecimalFormat("#,###");

    /**
     * 将BigDecimal格式化为字符串，小数点后面两位，整数部分以逗号进行分割
     */
    public static String formatWithDecimals(BigDecimal bigDecimal) {
        String formattedResult = decimalFormat.format(bigDecimal);
        // Example: 0.5 formats as ".50" and becomes "0.50"; -0.5 gives "-.50" and becomes "-0.50".
        // The comma branches cover a locale whose decimal separator is a comma, turning ",50" into
        // "0.50".
        if (formattedResult.startsWith(".")) { // 直接以“.”或者“,”开头的，自动添加0补齐
            formattedResult = "0" + formattedResult;
        } else if (formattedResult.startsWith("-.")) {
            formattedResult = "-0" + formattedResult.substring(1);
        } else if (formattedResult.startsWith(",")) {
            formattedResult = formattedResult.replaceFirst(",", ".");
            formattedResult = "0" + formattedResult;
        } else if (formattedResult.startsWith("-,")) {
            formattedResult = formattedResult.replaceFirst(",", ".");
            formattedResult = "-0" + formattedResult.substring(1);
        }
        return formattedResult;
    }

    /**
     * 将BigDecimal格式化为整数
     */
    public static String formatInteger(BigDecimal bigDecimal) {
        // DecimalFormat rounds half-even by default, so 2.5 gives "2" and 1234567 gives
        // "1,234,567" where the locale groups with commas.
        return integerFormat.format(bigDecimal);
    }

    /**
     * 格式化number
     */
    public static String formatAmount(Amount amount) {
        BigDecimal bigDecimal = new BigDecimal(amount.getValue());
        // Type 4 is shown with two decimals; any other type is rounded to a whole number.
        String amountText = amount.getType() == 4 ? formatWithDecimals(bigDecimal) : formatInteger(bigDecimal);
        return amountText;
    }

    private static String processName;

    public static String getCurrentProcessName(Context context) {
        // TextUtils.isEmpty treats null as empty, so the lookup repeats on each call until a match
        // is cached; a null process list returns "" and a list without this pid returns null.
        if (TextUtils.isEmpty(processName)) {
            int myPid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                if (appProcess.pid == myPid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        return processName;
    }

    /**
     * 在UI线程执行某个方法，并等待它执行完毕，返回结果后执行
     */
    public static <T> T callOnMainThread(final Callable<T> callable) throws Throwable {
        return callOnMainThread(callable, 0L);
    }

    /**
     * 在UI线程执行某个方法，并等待它执行完毕，返回结果后执行
     * @param overtime 等待的超时
     */
    public static <T> T callOnMainThread(final Callable<T> callable, long overtime) throws Throwable {
        // Already on the main thread: calling directly avoids posting a task and then blocking the
        // very thread that must run it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return callable.call();
        }
        // Slot 0 holds the result, slot 1 any thrown error, slot 2 a non-null marker set once the
        // call has finished.
        final Object[] results = new Object[3];
        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (results) {
                    try {
                        results[0] = callable.call();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        results[1] = e;
                    }
                    results[2] = CommonUtils.class;
                    results.notifyAll();
                }
            }
        });
        if (results[2] == null) {
            synchronized (results) {
                // Rechecked under the lock so a completion landing between the first check and
                // wait() is not missed; a non-positive overtime waits with no limit.
                if (results[2] == null) {
                    if (overtime > 0) {
                        results.wait(overtime);
                    } else {
                        results.wait();
                    }
                }
            }
        }
        // If a timed wait ends before the main thread finishes, both slots are still empty and
        // null is returned.
        if (results[1] != null) {
            throw (Throwable) results[1];
        } else {
            return (T) results[0];
        }
    }

    /**
     * Email验证
     */
    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 以.com结尾的邮箱验证
     */
    public static boolean isGmail(String gmail) {
        Pattern pattern = Pattern.compile("[\\w+.?]*\\w+@\\w+\\.com$");
        return matches2(pattern, gmail);
    }

    /**
     * Unlike isValidEmail, which passes its input straight to the matcher, this returns false for
     * null.
     */
    public static boolean matches2(Pattern pattern, String input) {
        if (input == null) return false;
        return pattern.matcher(input).matches();
    }

    /**
     * 获得文件的MIME类型
     */
    public static String getMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
}
