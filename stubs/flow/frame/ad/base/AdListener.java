// Stand-in for the maker's flow.frame library (not served by any registry): events of a shown ad; remembers whether its video played to the end.
package flow.frame.ad.base;

public class AdListener {
    private boolean videoFinished;

    public void onAdShown(BaseAd ad) {
    }

    public void onAdClicked(BaseAd ad) {
    }

    public void onVideoFinished(BaseAd ad) {
        videoFinished = true;
    }

    public void onAdClosed(BaseAd ad) {
    }

    public boolean isVideoFinished() {
        return videoFinished;
    }
}
