// Stands in for flow.frame.util.StateMachine of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import flow.frame.util.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one state at a time. States are made from their class (no-argument constructor) once
 * each and handed to the creation callback; switching stops the current state and starts the
 * next with a parameter.
 */
public class StateMachine<S extends StateMachine.State> {

    /** A state: started with a parameter, stopped when another takes over. */
    public static class State {
        public void onStart(Object param) {
        }

        public void onStop() {
        }
    }

    private final Callback<S> mOnCreate;
    private final Map<Class<? extends S>, S> mStates = new HashMap<>();
    private S mCurrent;

    public StateMachine(Callback<S> onCreate) {
        mOnCreate = onCreate;
    }

    public void start(Class<? extends S> stateClass, Object param) {
        switchState(stateClass, param);
    }

    public void switchState(Class<? extends S> stateClass, Object param) {
        S next = mStates.get(stateClass);
        if (next == null) {
            try {
                next = stateClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Unable to create state " + stateClass, e);
            }
            mStates.put(stateClass, next);
            if (mOnCreate != null) {
                mOnCreate.onCall(next);
            }
        }
        if (mCurrent != null) {
            mCurrent.onStop();
        }
        mCurrent = next;
        next.onStart(param);
    }

    public S getCurrentState() {
        return mCurrent;
    }
}
