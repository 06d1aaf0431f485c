/*
 * Wraps the ad SDK for the host manager. bind stores the manager and activity and must come first,
 * because initialize uses both. initialize starts the SDK, registers show and banner listeners,
 * docks banners at the bottom, then fetches a remote config that sets InstServerCount. Rewarded
 * video works as a handshake: showVideoAd stores a callback and raises isInMovieAd, and the SDK's
 * later close or show-failed event reports to that callback and clears the flag. Lifecycle calls
 * are forwarded to the SDK once an activity is bound.
 */
package plugin.pujia8ad.extensions;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;

import com.moogle.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.moogle.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.moogle.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.moogle.gameworks_adsdk.utils.GLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.pujia8ad.GameExtManager;

public class AdExtensionFragment implements IExtensionFragment {
	public static final  String TAG ="AdExtensionFragment";
	private GameExtManager parent;
	private Activity currentActivity;
	/**
	 * Records the last show or hide request made here, not whether the SDK actually displayed a
	 * banner.
	 */
	public  boolean isShowBanner = false;
	/**
	 * Set true by the banner-loaded event and never reset in this class.
	 */
	public  boolean isBannerLoaded = false;
	/**
	 * True only between showVideoAd and the next close or show-failed event, so that events from
	 * interstitials are not reported as video results.
	 */
	private boolean isInMovieAd = false;
	private IMovieRewardCallback moviecallback;

	/**
	 * Defaults to 5 until the fetched config supplies cfg_show_rate; if the fetch fails, the old
	 * value stays.
	 */
	public int InstServerCount = 5;

	@Override
	public void bind(GameExtManager parent, Activity currentActivity) {
		this.parent = parent;
		this.currentActivity = currentActivity;

	}

	@Override
	public void initialize() {

		GWADBox.initialize(currentActivity);

		GWADBox.setAdListener(new IGameworksADShowListener() {
			@Override
			public void onShowSuccess(String s) {
				onGWADShowSuccessCallback(s);
			}

			@Override
			public void onShowFailed(String s, String s1) {
				onGWADShowFailedCallback(s, s1);
			}

			@Override
			public void onADClick(String s) {
				onGWADADClickCallback(s);
			}

			@Override
			public void onADClose(String s) {
				onGWADADCloseCallback(s);
			}

			@Override
			public void onADComplete(String s) {
			}
		});

		// Bottom is the initial placement; setBannerLayoutGravity can change it later.
		GWADBox.setBannerLayoutGravity(Gravity.BOTTOM);
		GWADBox.setBannerListener(new IGameworksADBannerListener() {
			@Override
			public void onBannerLoaded(String s) {
				Log.d("pujia8ad",s);
				isBannerLoaded = true;
			}

			@Override
			public void onBannerShow(String s) {
				Log.d("pujia8ad",s);
			}

			@Override
			public void onBannerClose(String s) {
				Log.d("pujia8ad",s);
			}

			@Override
			public void onBannerError(String s) {
				Log.d("pujia8ad",s);
			}
		});

		// Runs last so the listeners are in place first. It reads the analytics fragment's channel
		// name, which is still its default until that fragment's config has been read.
		fetchAdConfig();

	}


	@Override
	public void onStart() {
		// Lifecycle calls made before bind do nothing because of this guard.
		if (currentActivity != null)
			GWADBox.onStart(currentActivity);

	}

	@Override
	public void onStop() {
		if (currentActivity != null)
			GWADBox.onStop(currentActivity);


	}

	@Override
	public void onPause() {
		if (currentActivity != null)
			GWADBox.onPause(currentActivity);

	}

	@Override
	public void onResume() {
		if (currentActivity != null)
			GWADBox.onResume(currentActivity);

	}

	@Override
	public void onDestory() {
		if (currentActivity != null)
			GWADBox.onDestroy(currentActivity);
	}

	@Override
	public String getExtensionName() {
		return TAG;
	}

	public void loadAd() {
	}

	public void setBannerLayoutGravity(int gravity) {

		GWADBox.setBannerLayoutGravity(gravity);
	}

	public void showBannerAd() {

		GWADBox.showBannerAd(currentActivity);
		// The flag is raised as soon as the request is made, whatever the SDK's outcome.
		isShowBanner = true;

	}

	public void hideBannerAd() {
		GWADBox.hideBannerAd(currentActivity);
		isShowBanner = false;
	}

	public void showInterstitial() {
		// Clearing the flag keeps an interstitial's close event from triggering the video
		// callback.
		isInMovieAd = false;
		GWADBox.showInterstitialAd(currentActivity);


	}

	/**
	 * The callback stays stored after the result and is replaced on the next call.
	 */
	public void showVideoAd(IMovieRewardCallback callback) {
		moviecallback = callback;
		isInMovieAd = true;
		GWADBox.showVideoAd(currentActivity);


	}


	// Reports whether any network connection is currently up
	public boolean isRewardPrepared() {
		// Readiness here depends only on connectivity, not on whether the SDK has a video loaded.
		// A null manager or null info array yields false.
		ConnectivityManager cm = (ConnectivityManager)
				currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}
		}

		return false;
	}

	private void onGWADBannerShowCallback(String s) {

		GLog.Log("onBannerShowCallback:" + s);

	}

	private void onGWADBannerCloseCallback(String s) {

		GLog.Log("onBannerCloseCallback:" + s);

	}

	private void onGWADBannerErrorCallback(String s) {

		GLog.Log("onBannerErrorCallback:" + s);

	}

	private void onGWADShowSuccessCallback(String s) {

		GLog.Log("onShowSuccessCallback:" + s);

	}

	private void onGWADShowFailedCallback(String s, String s1) {


		GLog.Log("onShowFailedCallback:" + s + "," + s1);

		// The flag is cleared even when no callback was stored, so a later unrelated event cannot
		// report twice.
		if (isInMovieAd)
			if (moviecallback != null)
				moviecallback.onShowFail();
		isInMovieAd = false;

	}

	private void onGWADADClickCallback(String s) {
	}

	private void onGWADADCloseCallback(String s) {

		GLog.Log("onShowSuccessCallback:" + s);

		// The reward counts as earned on close, since onADComplete is ignored. A video closed
		// early is reported as success too.
		if (isInMovieAd)
			if (moviecallback != null)
				moviecallback.onShowSuccess();
		isInMovieAd = false;

	}

	private void fetchAdConfig(){
		// Query values are the platform "android", the package name and the channel name, in that
		// order. Failures are ignored, so the default show rate remains.
		GameExtManager.getUrlRequest(String.format("https://ads.example/ads/?p=%s&b=%s&f=json&c=%s","android",
				this.currentActivity.getPackageName(),
				this.parent.getAnalyticsExtensionFragment().getChannelName()), new INetworkFetchCallback() {

			@Override
			public void OnSuccess(Map<String, String> result) {
				// The response body arrives under the "result" key of the callback map.
				String jstring = result.get("result");
				onAdConfigFetched(jstring);
			}

			@Override
			public void OnFail(Map<String, String> map) {
			}
		});
	}

	private void onAdConfigFetched(String jstring){
		try {
			JSONObject o = new JSONObject(jstring);
			// A missing key throws JSONException, which is caught, leaving InstServerCount
			// unchanged. For example, {"cfg_show_rate":"3"} sets it to 3.
			String sInstCount = o.getString("cfg_show_rate");
			GLog.Log(String.format("[fetch ad config] cfg_show_rate, %s",sInstCount));
			InstServerCount = Integer.parseInt(sInstCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
