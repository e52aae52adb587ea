// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: the listener types of a load.
package com.cs.bd.ad.manager;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;

public class AdSdkManager {

    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean isCachedData, AdModuleInfoBean adModuleInfoBean);

        void onAdImageFinish(AdModuleInfoBean adModuleInfoBean);

        void onAdFail(int statusCode);

        void onAdShowed(Object adViewObj);

        void onAdClicked(Object adViewObj);

        void onAdClosed(Object adViewObj);

        /** The video of a video ad played to the end. */
        default void onVideoPlayFinish(Object adViewObj) {
        }
    }

    public interface IAdControlInterceptor {
        boolean isLoadAd(BaseModuleDataItemBean baseModuleDataItemBean);
    }
}
