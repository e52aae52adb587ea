// Stands in for flow.frame.activity.CellActivity of the maker's flow.frame library, which no registry serves.
package flow.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** A {@link FunActivity} whose parts are cells, listed in onCreateCells. */
public class CellActivity extends FunActivity {

    protected void onCreateCells(@NonNull Activity activity, @NonNull Context context, List<ActivityCell> cells) {
    }

    @Override
    protected void onCreateFuns(@NonNull Activity activity, @NonNull Context context, List<ActivityFun> funs) {
        List<ActivityCell> cells = new ArrayList<>();
        onCreateCells(activity, context, cells);
        funs.addAll(cells);
    }
}
