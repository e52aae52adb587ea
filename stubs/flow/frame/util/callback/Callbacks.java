// Stands in for flow.frame.util.callback.Callbacks (also imported from flow.frame.util.func) of the maker's flow.frame library, which no registry serves.
package flow.frame.util.callback;

/** Calls a callback that may be unset. */
public final class Callbacks {

    private Callbacks() {
    }

    public static void call(Callback<Void> callback) {
        if (callback != null) {
            callback.onCall(null);
        }
    }

    public static <T> void call(Callback<T> callback, T value) {
        if (callback != null) {
            callback.onCall(value);
        }
    }

    public static <A, B> void call(BiCallback<A, B> callback, A a, B b) {
        if (callback != null) {
            callback.onCall(a, b);
        }
    }
}
