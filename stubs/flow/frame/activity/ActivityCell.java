// Stands in for flow.frame.activity.ActivityCell of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

/** One part of a {@link CellActivity}. */
public class ActivityCell extends ActivityFun {
}
