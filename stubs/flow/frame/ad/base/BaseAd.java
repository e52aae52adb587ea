// Stand-in for the maker's flow.frame library (not served by any registry): a loaded ad of the maker's ad SDK.
package flow.frame.ad.base;

public class BaseAd {
    private final String adId;

    public BaseAd(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
