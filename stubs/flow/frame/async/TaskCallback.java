// Stand-in for the maker's flow.frame library (not served by any registry): the outcome of a task, on the main thread; onDone follows either outcome (null on failure).
package flow.frame.async;

public class TaskCallback<R> {
    public void onSuccess(R result) {
    }

    public void onFailure(Throwable throwable) {
    }

    public void onDone(R result) {
    }
}
