// Stands in for flow.frame.util.function.Predicate (also imported from flow.frame.util.func) of the maker's flow.frame library, which no registry serves.
package flow.frame.util.function;

/** Maps a value to a result, e.g. a validity verdict or a text. */
public interface Predicate<T, R> {
    R apply(T t);
}
