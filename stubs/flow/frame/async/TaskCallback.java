// Stands in for flow.frame.async.TaskCallback of the maker's flow.frame library, which no registry serves.
package flow.frame.async;

/** A task's outcome: onSuccess or onFailure, then onDone with the result (null on failure). */
public class TaskCallback<T> {

    public void onSuccess(T result) {
    }

    public void onFailure(Throwable throwable) {
    }

    public void onDone(T result) {
    }
}
