// Stands in for flow.frame.util.DomainConfig of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The custom server domain of the commerce libraries: the preference
 * {@link #KEY} in the preferences file {@link #PREFS} when set, else the app's string resource
 * of the same name, else none.
 */
public class DomainConfig {

    public static final String PREFS = "flow_frame_domain";
    public static final String KEY = "cfg_commerce_custom_domain";

    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");

    private final Context mContext;

    private DomainConfig(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DomainConfig getInstance(Context context) {
        return new DomainConfig(context);
    }

    private String readDomain() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = sp.getString(KEY, null);
        if (TextUtils.isEmpty(value)) {
            int id = mContext.getResources().getIdentifier(KEY, "string", mContext.getPackageName());
            if (id != 0) {
                value = mContext.getString(id);
            }
        }
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    /** The configured domain as a Uri; a bare host is read as http://host. Null when unset. */
    public Uri getUri() {
        String domain = readDomain();
        if (domain == null) {
            return null;
        }
        if (!domain.contains("://")) {
            domain = "http://" + domain;
        }
        return Uri.parse(domain);
    }

    /** True when the configured domain's host is an IPv4 address. */
    public boolean isIpAddress() {
        Uri uri = getUri();
        return uri != null && uri.getHost() != null && IPV4.matcher(uri.getHost()).matches();
    }
}
