// Stand-in for the maker's flow.frame library (not served by any registry): a bean whose text form is its JSON (Gson).
package flow.frame.util;

public class BaseBean {
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
