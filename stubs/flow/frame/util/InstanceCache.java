// Stand-in for the maker's flow.frame library (not served by any registry): a cache of instances made by a creator, one per key.
package flow.frame.util;

import flow.frame.util.callback.Func2;

import java.util.HashMap;
import java.util.Map;

public class InstanceCache<T, K> {
    private final Map<K, T> cache = new HashMap<>();
    private Func2<Class<? extends T>, K, T> creator;

    public InstanceCache<T, K> setCreator(Func2<Class<? extends T>, K, T> creator) {
        this.creator = creator;
        return this;
    }

    public synchronized T get(Class<? extends T> cls, K key) {
        T t = cache.get(key);
        if (t == null && creator != null) {
            t = creator.call(cls, key);
            if (t != null) {
                cache.put(key, t);
            }
        }
        return t;
    }
}
