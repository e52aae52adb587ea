// Stand-in for the maker's flow.frame library (not served by any registry): callback types the lucky-dog SDK uses.
package flow.frame.util.callback;

public interface Func2<A, B, R> {
    R call(A a, B b);
}
