// Stands in for flow.frame.activity.BackPressedInterceptor of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

/** Sees a back press before the listeners; true when it consumed it. */
public interface BackPressedInterceptor {
    boolean onBackPressed();
}
