// Stand-in for the maker's flow.frame library (not served by any registry): the custom server domain of the commerce libraries.
// The domain comes from a saved setting (setCustomDomain) or else the string resource
// cfg_commerce_custom_domain; with neither, getUri() is null and callers use their own server.
package flow.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class DomainConfig {
    private static final Pattern IP = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");
    private static volatile DomainConfig instance;
    private final Context context;

    private DomainConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DomainConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (DomainConfig.class) {
                if (instance == null) {
                    instance = new DomainConfig(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("flow_frame_domain", Context.MODE_PRIVATE);
    }

    public void setCustomDomain(String domain) {
        prefs().edit().putString("cfg_commerce_custom_domain", domain).commit();
    }

    public Uri getUri() {
        String domain = prefs().getString("cfg_commerce_custom_domain", null);
        if (TextUtils.isEmpty(domain)) {
            int id = context.getResources().getIdentifier("cfg_commerce_custom_domain", "string", context.getPackageName());
            domain = id != 0 ? context.getString(id) : null;
        }
        return TextUtils.isEmpty(domain) ? null : Uri.parse(domain);
    }

    public boolean isIpAddress() {
        Uri uri = getUri();
        return uri != null && uri.getHost() != null && IP.matcher(uri.getHost()).matches();
    }
}
