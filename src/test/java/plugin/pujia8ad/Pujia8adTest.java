package plugin.pujia8ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plugin.CoronaHostExample.call;
import static plugin.CoronaHostExample.runTasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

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
    host.pause().stop().destroy();
    runTasks();

    assertTrue(events.isEmpty());
    assertEquals(Arrays.asList("onStart", "onPause", "onResume", "onPause"), logs("Chartboost"));
  }
}
