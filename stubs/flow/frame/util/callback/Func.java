// Stands in for flow.frame.util.callback.Func of the maker's flow.frame library, which no registry serves.
package flow.frame.util.callback;

/** Maps a value to a result. */
public interface Func<T, R> {
    R apply(T t);
}
