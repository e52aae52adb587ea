// Stand-in for the maker's flow.frame library (not served by any registry): callback types the lucky-dog SDK uses.
package flow.frame.util.callback;

public interface ResultCallback<T, R> {
    R onCall(T t);
}
