// Stand-in for the maker's flow.frame library (not served by any registry): a machine of states made by class, one current at a time.
package flow.frame.util;

import flow.frame.util.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class StateMachine<S extends StateMachine.State> {
    private final Callback<S> onCreated;
    private final Map<Class<? extends S>, S> states = new HashMap<>();
    private S current;

    public StateMachine(Callback<S> onCreated) {
        this.onCreated = onCreated;
    }

    public void start(Class<? extends S> cls, Object param) {
        switchState(cls, param);
    }

    public void switchState(Class<? extends S> cls, Object param) {
        S next = states.get(cls);
        if (next == null) {
            try {
                java.lang.reflect.Constructor<? extends S> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                next = c.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            states.put(cls, next);
            if (onCreated != null) {
                onCreated.onCall(next);
            }
        }
        if (current != null) {
            current.onStop();
        }
        current = next;
        next.onStart(param);
    }

    public S getCurrentState() {
        return current;
    }

    public static class State {
        public void onStart(Object param) {
        }

        public void onStop() {
        }
    }
}
