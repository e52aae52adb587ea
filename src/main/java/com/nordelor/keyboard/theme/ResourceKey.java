/*
 * Pairs a type code with a name as a value-based map key: two keys are equal when both parts
 * match, and a null name equals only another null name.
 */
package com.nordelor.keyboard.theme;

/**
 * Cache key of ThemeResourceLoader: a resource type code and a resource name.
 */
public class ResourceKey {
    private final int type;
    private final String name;

    public ResourceKey(int type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceKey)) {
            return false;
        }
        ResourceKey other = (ResourceKey) o;
        return type == other.type && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal keys hash alike; a null name
        // adds 0.
        return 31 * type + (name == null ? 0 : name.hashCode());
    }
}
