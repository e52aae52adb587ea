// Stand-in for the maker's flow.frame library (not served by any registry): JSON helpers over Gson and org.json.
package flow.frame.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return json == null ? null : GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** Null when the text is not a JSON object. */
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
