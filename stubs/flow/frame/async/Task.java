// Stands in for flow.frame.async.Task of the maker's flow.frame library, which no registry serves.
package flow.frame.async;

import android.app.Activity;

import flow.frame.activity.ActivityProxy;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: {@link #execute(Object)} runs on a worker thread, and the outcome goes to the
 * callbacks on the main thread (or the executor given to callbackOn). A task bound to an
 * activity with cancel set drops its outcome once the activity is finishing.
 */
public abstract class Task<P, R> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** The work, on a worker thread. */
    public abstract R execute(P param) throws Exception;

    public Runner prepare() {
        return new Runner();
    }

    public Runner builder() {
        return new Runner();
    }

    /** Configures and starts one run of the task. */
    public class Runner {
        private ActivityProxy mProxy;
        private boolean mCancelWithHost;
        private TaskListener mListener;
        private TaskCallback<R> mCallback;
        private TabController<R> mController;
        private Executor mCallbackExecutor;

        public Runner bind(ActivityProxy proxy, boolean cancelWithHost) {
            mProxy = proxy;
            mCancelWithHost = cancelWithHost;
            return this;
        }

        public Runner bindLifecycle(ActivityProxy proxy, boolean cancelWithHost) {
            return bind(proxy, cancelWithHost);
        }

        public Runner setListener(TaskListener listener) {
            mListener = listener;
            return this;
        }

        public Runner setCallback(TaskCallback<R> callback) {
            mCallback = callback;
            return this;
        }

        public Runner callback(TabController<R> controller) {
            mController = controller;
            return this;
        }

        public Runner callbackOn(Executor executor) {
            mCallbackExecutor = executor;
            return this;
        }

        /** Runs the task on the first parameter (or null). */
        @SafeVarargs
        public final void execute(P... params) {
            final P param = params == null || params.length == 0 ? null : params[0];
            if (mListener != null) {
                mListener.onTaskStart();
            }
            WORKERS.execute(new Runnable() {
                @Override
                public void run() {
                    R result = null;
                    Throwable error = null;
                    try {
                        result = Task.this.execute(param);
                    } catch (Throwable t) {
                        error = t;
                    }
                    deliver(result, error);
                }
            });
        }

        private void deliver(final R result, final Throwable error) {
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    if (mCancelWithHost && mProxy != null) {
                        Activity activity = mProxy.getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                    }
                    if (mListener != null) {
                        mListener.onTaskFinish();
                    }
                    if (error == null) {
                        if (mCallback != null) {
                            mCallback.onSuccess(result);
                        }
                        if (mController != null) {
                            mController.onSuccess(result);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onFailure(error);
                        }
                        if (mController != null) {
                            mController.onError(error);
                        }
                    }
                    if (mCallback != null) {
                        mCallback.onDone(error == null ? result : null);
                    }
                }
            };
            if (mCallbackExecutor != null) {
                mCallbackExecutor.execute(delivery);
            } else {
                HandlerUtil.getMainHandler().post(delivery);
            }
        }
    }
}
