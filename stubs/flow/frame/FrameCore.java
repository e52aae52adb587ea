// Stands in for flow.frame.FrameCore of the maker's flow.frame library, which no registry serves.
package flow.frame;

import android.app.Application;

/** Holds the host application for the frame's parts. */
public class FrameCore {

    private static final FrameCore INSTANCE = new FrameCore();

    private Application mApplication;

    public static FrameCore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        mApplication = application;
    }
}
