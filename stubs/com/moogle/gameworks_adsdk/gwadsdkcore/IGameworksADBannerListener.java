// Stand-in for the ad SDK's banner listener.
package com.moogle.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
    void onBannerLoaded(String s);

    void onBannerShow(String s);

    void onBannerClose(String s);

    void onBannerError(String s);
}
