package com.nordelor.keyboard.res;

/** Marks the package of the app's resource classes, which the push SDK is given by name. */
public final class ResourcePackage {

    private ResourcePackage() {
    }
}
