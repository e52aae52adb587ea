// Stands in for flow.frame.util.callback.Callback of the maker's flow.frame library, which no registry serves.
package flow.frame.util.callback;

/** Receives one value. */
public interface Callback<T> {
    void onCall(T t);
}
