// Stand-in for the maker's flow.frame library (not served by any registry): a back-press listener; true when it consumed the press.
package flow.frame.activity;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
