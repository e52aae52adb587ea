// Stands in for flow.frame.util.callback.ResultCallback of the maker's flow.frame library, which no registry serves.
package flow.frame.util.callback;

/** Receives a value and answers with a result. */
public interface ResultCallback<T, R> {
    R onCall(T t);
}
