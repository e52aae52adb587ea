// Stands in for flow.frame.util.InstanceCache of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import flow.frame.util.func.Func2;

import java.util.HashMap;
import java.util.Map;

/** Instances made once per key by a creator and kept. */
public class InstanceCache<T, K> {

    private final Map<K, T> mCache = new HashMap<>();
    private Func2<Class<? extends T>, K, T> mCreator;

    public InstanceCache<T, K> setCreator(Func2<Class<? extends T>, K, T> creator) {
        mCreator = creator;
        return this;
    }

    public synchronized T get(Class<? extends T> cls, K key) {
        T value = mCache.get(key);
        if (value == null && mCreator != null) {
            value = mCreator.call(cls, key);
            if (value != null) {
                mCache.put(key, value);
            }
        }
        return value;
    }
}
