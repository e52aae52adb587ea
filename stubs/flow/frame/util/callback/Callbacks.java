// Stand-in for the maker's flow.frame library (not served by any registry): callback types the lucky-dog SDK uses.
package flow.frame.util.callback;

/** Null-safe calls of the callbacks. */
public final class Callbacks {
    private Callbacks() {
    }

    public static void call(Callback<Void> callback) {
        if (callback != null) {
            callback.onCall(null);
        }
    }

    public static <T> void call(Callback<T> callback, T t) {
        if (callback != null) {
            callback.onCall(t);
        }
    }

    public static <A, B> void call(BiCallback<A, B> callback, A a, B b) {
        if (callback != null) {
            callback.onCall(a, b);
        }
    }
}
