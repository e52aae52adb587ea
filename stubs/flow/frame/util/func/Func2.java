// Stands in for flow.frame.util.func.Func2 of the maker's flow.frame library, which no registry serves.
package flow.frame.util.func;

/** Maps two values to a result. */
public interface Func2<A, B, R> {
    R call(A a, B b);
}
