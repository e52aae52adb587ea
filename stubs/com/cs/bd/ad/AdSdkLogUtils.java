// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: words for its failure codes.
package com.cs.bd.ad;

public class AdSdkLogUtils {
    public static String getFailStatusDescription(int status) {
        switch (status) {
            case AdSdkApi.FAIL_NOT_LOADED: return "not loaded (" + status + ")";
            case AdSdkApi.FAIL_UNSUPPORTED: return "ad kind not supported (" + status + ")";
            case AdSdkApi.FAIL_INTERCEPTED: return "intercepted by the app (" + status + ")";
            case AdSdkApi.FAIL_FILTERED: return "ad source filtered out (" + status + ")";
            default: return "error " + status;
        }
    }
}
