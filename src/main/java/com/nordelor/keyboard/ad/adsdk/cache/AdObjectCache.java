/*
 * Maps each ad position to its AdModule. remove destroys the module it takes out, while put
 * replaces any earlier module without destroying it.
 */
package com.nordelor.keyboard.ad.adsdk.cache;

import com.nordelor.keyboard.ad.adsdk.AdModule;

import java.util.HashMap;

public class AdObjectCache {

    private HashMap<Integer, AdModule> objects = new HashMap<>();

    public void put(int adPosition, AdModule adModule) {
        objects.put(adPosition, adModule);
    }

    public AdModule get(int adPosition) {
        return objects.get(adPosition);
    }

    public AdModule remove(int adPosition) {
        AdModule module = objects.remove(adPosition);
        if (module != null) {
            module.destroy();
        }
        return module;
    }
}
