// Stands in for flow.frame.async.TaskListener of the maker's flow.frame library, which no registry serves.
package flow.frame.async;

/** Hears a task start and finish. */
public interface TaskListener {
    void onTaskStart();

    void onTaskFinish();
}
