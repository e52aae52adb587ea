// Stand-in for the maker's flow.frame library (not served by any registry): shows that a task is running (a loading view).
package flow.frame.async;

public interface TaskListener {
    void onTaskStart();

    void onTaskFinish();
}
