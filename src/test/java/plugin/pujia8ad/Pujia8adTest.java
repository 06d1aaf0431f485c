/*
 * Drives plugin.pujia8ad through the Lua host: the module's function set, init, banner, rewarded
 * and interstitial video, and getDpWidth. Assertions read the events delivered to listener, the
 * lines logged under each module's tag, and the fields of the AdExtensionFragment held by the
 * GameExtManager singleton. Several tests destroy the host and then call again, expecting false
 * once no activity is running.
 */
package plugin.pujia8ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plugin.CoronaHostExample.call;
import static plugin.CoronaHostExample.runTasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import plugin.CoronaHostExample;
import plugin.PluginTestBase;

public class Pujia8adTest extends PluginTestBase {

  @Test
  public void requireGivesTheModuleAndChartboostFollowsTheRuntime() {
    Map<String, Object> ads = requireAndStart(new LuaLoader(), "plugin.pujia8ad");
    assertEquals(new HashSet<>(Arrays.asList("init", "isBannerLoaded", "loadBanner", "showBanner", "hideBanner",
        "isRewardedVideoLoaded", "loadRewardedVideo", "showRewardedVideo", "isInterstitialVideoLoaded",
        "loadInterstitialVideo", "showInterstitialVideo", "getDpWidth")), ads.keySet());

    host.pause().resume();
    call(L, ads, "init", listener);
    // Destroy comes before runTasks, and the expected empty events show that init's event is never
    // delivered; the log keeps onStart and pause, resume, pause, but nothing for stop or destroy.
    host.pause().stop().destroy();
    runTasks();

    assertTrue(events.isEmpty());
    assertEquals(Arrays.asList("onStart", "onPause", "onResume", "onPause"), logs("Chartboost"));
  }

  private static plugin.pujia8ad.extensions.AdExtensionFragment ad() {
    return GameExtManager.getInstance().getAdExtensionFragment();
  }

  @Test
  public void initMakesTheManagerWithItsThreeModulesOnce() {
    Map<String, Object> ads = requireAndStart(new LuaLoader(), "plugin.pujia8ad");
    // A string is not a listener, so init does nothing: no event and no ad module setup.
    call(L, ads, "init", "not a listener");
    runTasks();
    assertTrue(events.isEmpty());
    assertTrue(logs("GWADBox").isEmpty());

    call(L, ads, "init", listener);
    call(L, ads, "init", listener);
    runTasks();
    // Two inits give two init events, yet each setup line below appears once, so the manager and
    // its modules are made only on the first.
    assertEquals(Arrays.asList("init", "init"), phases());
    assertNotNull(host.get().getFragmentManager().findFragmentByTag("GWGameExtManager"));
    assertEquals("taptap", GameExtManager.getInstance().getAnalyticsExtensionFragment().getChannelName());
    // The ad plug-in's init also sets up the payment side, which logs these lines and
    // SetEnvironment.
    assertEquals(Arrays.asList("Initalize CoronaActivity", "EnableDebug false", "FastSafeCheck"), logs("Elysium"));
    assertEquals(Arrays.asList("SetEnvironment"), logs("PaymentController"));
    assertEquals(Arrays.asList("standin"), logs("Game"));
    assertEquals(Arrays.asList("initialize", "setAdListener", "setBannerLayoutGravity " + Gravity.BOTTOM,
        "setBannerListener"), logs("GWADBox"));
    assertEquals(5, ad().InstServerCount);
  }

  @Test
  public void bannerShowsAndHides() {
    Map<String, Object> ads = initializedAds();
    assertEquals(true, call(L, ads, "isBannerLoaded"));
    call(L, ads, "showBanner");
    // showBanner marks the banner as shown and no longer loaded, until the queued main-looper task
    // reports it loaded again.
    assertTrue(ad().isShowBanner);
    assertFalse(ad().isBannerLoaded);
    runTasks();
    assertTrue(ad().isBannerLoaded);
    call(L, ads, "hideBanner");
    assertFalse(ad().isShowBanner);
    host.pause().stop().destroy();
    // Once the host is destroyed, the check returns false instead of a loaded state.
    assertEquals(false, call(L, ads, "isBannerLoaded"));
  }

  @Test
  public void rewardedVideoRewardsOnceWithANetworkAndFailsWithout() {
    Map<String, Object> ads = initializedAds();
    assertEquals(true, call(L, ads, "isRewardedVideoLoaded"));
    call(L, ads, "showRewardedVideo");
    runTasks();
    assertEquals(Arrays.asList("onRewarded", "onAdHidden"), phases());
    // Event 1, onAdHidden, names the unit and the ad type.
    assertEquals(Arrays.asList("111111", "rewardedVideo"), Arrays.asList(events.get(1).get("unitId"),
        events.get(1).get("type")));

    events.clear();
    ConnectivityManager cm = (ConnectivityManager) host.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With every network removed, the video counts as not loaded, and a show gives
    // onAdFailedToShow alone.
    shadowOf(cm).clearAllNetworks();
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(false, call(L, ads, "isRewardedVideoLoaded"));
    call(L, ads, "showRewardedVideo");
    runTasks();
    assertEquals(Arrays.asList("onAdFailedToShow"), phases());

    // A second load of the plug-in, with the manager already made, shows a video before its init.
    events.clear();
    call(L, CoronaHostExample.require(L, new LuaLoader(), "plugin.pujia8ad"), "showRewardedVideo");
    runTasks();
    // The empty list also shows that the first load's listener gets nothing from this call.
    assertTrue(events.isEmpty());
  }

  @Test
  public void interstitialShowsWithoutRewardEvenOverAnOpenVideo() {
    Map<String, Object> ads = initializedAds();
    assertEquals(true, call(L, ads, "isInterstitialVideoLoaded"));
    call(L, ads, "showRewardedVideo");
    // The interstitial is shown over the open rewarded video, and no event reaches the listener,
    // not even the video's reward.
    call(L, ads, "showInterstitialVideo");
    runTasks();
    assertTrue(logs("GWADBox").contains("showInterstitialAd"));
    assertTrue(events.isEmpty());
  }

  @Test
  @Config(qualifiers = "w411dp-xxhdpi")
  public void getDpWidthIsTheScreenWidthInDp() {
    Map<String, Object> ads = requireAndStart(new LuaLoader(), "plugin.pujia8ad");
    // The qualifier makes the screen 411 dp wide, and the width comes back as the number 411.0.
    assertEquals(411.0, call(L, ads, "getDpWidth"));
    host.pause().stop().destroy();
    assertEquals(false, call(L, ads, "getDpWidth"));
  }
}
