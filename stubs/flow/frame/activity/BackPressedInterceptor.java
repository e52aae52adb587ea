// Stand-in for the maker's flow.frame library (not served by any registry): decides whether a back press may close the screen (true = may).
package flow.frame.activity;

public interface BackPressedInterceptor {
    boolean onBackPressed();
}
