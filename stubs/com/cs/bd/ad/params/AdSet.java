// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: a set of ad kinds (ad source and online ad type), to allow or to filter out.
package com.cs.bd.ad.params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdSet {

    public static class AdType {
        private final int adSourceType;
        private final int onlineAdvType;

        public AdType(int adSourceType, int onlineAdvType) {
            this.adSourceType = adSourceType;
            this.onlineAdvType = onlineAdvType;
        }

        public int getAdSourceType() { return adSourceType; }
        public int getOnlineAdvType() { return onlineAdvType; }

        public boolean matches(int source, int advType) {
            return adSourceType == source && (onlineAdvType <= 0 || onlineAdvType == advType);
        }
    }

    private final List<AdType> types = new ArrayList<>();

    public AdSet add(AdType type) {
        types.add(type);
        return this;
    }

    public List<AdType> getTypes() {
        return Collections.unmodifiableList(types);
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    public boolean contains(int source, int advType) {
        for (AdType type : types) {
            if (type.matches(source, advType)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final AdSet set = new AdSet();

        public Builder add(AdType type) {
            set.add(type);
            return this;
        }

        public AdSet build() {
            return set;
        }
    }
}
