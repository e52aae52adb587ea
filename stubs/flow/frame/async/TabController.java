// Stands in for flow.frame.async.TabController of the maker's flow.frame library, which no registry serves.
package flow.frame.async;

/** Completes with a value or an error. */
public class TabController<T> {

    public void onSuccess(T result) {
    }

    public void onError(Throwable reason) {
    }
}
