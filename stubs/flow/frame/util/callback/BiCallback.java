// Stands in for flow.frame.util.callback.BiCallback of the maker's flow.frame library, which no registry serves.
package flow.frame.util.callback;

/** Receives two values. */
public interface BiCallback<A, B> {
    void onCall(A a, B b);
}
