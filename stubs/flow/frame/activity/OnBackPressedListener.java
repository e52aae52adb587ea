// Stands in for flow.frame.activity.OnBackPressedListener of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

/** Hears back presses; true when it consumed one. */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
