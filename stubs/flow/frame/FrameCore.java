// Stand-in for the maker's flow.frame library (not served by any registry): the library's entry point, holding the application.
package flow.frame;

import android.app.Application;

public class FrameCore {
    private static final FrameCore INSTANCE = new FrameCore();
    private volatile Application application;

    public static FrameCore getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
