// Stands in for flow.frame.util.JsonUtil of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/** JSON through Gson and org.json. */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /** Null for null input; malformed JSON throws JsonSyntaxException. */
    public static <T> T fromJson(String json, Class<T> cls) {
        return json == null ? null : GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    /** The parsed object, or null when the text is not a JSON object. */
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
