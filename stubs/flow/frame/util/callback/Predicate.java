// Stands in for flow.frame.util.callback.Predicate of the maker's flow.frame library, which no registry serves.
package flow.frame.util.callback;

/** Tests a value; the result tells what the caller does next. */
public interface Predicate<T, R> {
    R test(T t);
}
