// Stand-in for the ad SDK: no ad is fetched or drawn. Every call logs under the tag "GWADBox", and
// each show reports to the listeners later on the main looper, as an SDK reports after the ad:
// a banner reports loaded (the first time) and shown, a hidden banner closed; a video or an
// interstitial reports success, complete and close with a connected network, failed without one.
package com.moogle.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class GWADBox {
    private static final String TAG = "GWADBox";
    private static IGameworksADShowListener adListener;
    private static IGameworksADBannerListener bannerListener;
    private static boolean bannerLoaded;

    private GWADBox() {
    }

    private static void later(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static void initialize(Activity activity) {
        Log.d(TAG, "initialize");
        bannerLoaded = false;
    }

    public static void setAdListener(IGameworksADShowListener listener) {
        Log.d(TAG, "setAdListener");
        adListener = listener;
    }

    public static void setBannerListener(IGameworksADBannerListener listener) {
        Log.d(TAG, "setBannerListener");
        bannerListener = listener;
    }

    public static void setBannerLayoutGravity(int gravity) {
        Log.d(TAG, "setBannerLayoutGravity " + gravity);
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void showBannerAd(Activity activity) {
        Log.d(TAG, "showBannerAd");
        later(new Runnable() {
            @Override
            public void run() {
                if (!bannerLoaded) {
                    bannerLoaded = true;
                    bannerListener.onBannerLoaded("banner");
                }
                bannerListener.onBannerShow("banner");
            }
        });
    }

    public static void hideBannerAd(Activity activity) {
        Log.d(TAG, "hideBannerAd");
        later(new Runnable() {
            @Override
            public void run() {
                bannerListener.onBannerClose("banner");
            }
        });
    }

    public static void showInterstitialAd(Activity activity) {
        Log.d(TAG, "showInterstitialAd");
        showFullScreen(activity, "interstitial");
    }

    public static void showVideoAd(Activity activity) {
        Log.d(TAG, "showVideoAd");
        showFullScreen(activity, "video");
    }

    private static void showFullScreen(Activity activity, final String ad) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        later(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    adListener.onShowFailed(ad, "no network");
                    return;
                }
                adListener.onShowSuccess(ad);
                adListener.onADComplete(ad);
                adListener.onADClose(ad);
            }
        });
    }
}
