// Stand-in for the ad SDK's listener of full-screen ads (video and interstitial).
package com.moogle.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onShowSuccess(String s);

    void onShowFailed(String s, String s1);

    void onADClick(String s);

    void onADClose(String s);

    void onADComplete(String s);
}
