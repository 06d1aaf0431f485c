package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays Corona's part, as a game's main.lua would use both plug-ins, and prints every
 * event and returned value. Not a test; run it with `mvn -q test -Dtest=CoronaHostExample`. The
 * tests use its helpers to play host the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaHostExample {

  /** Creates the host activity, whose runtime is loaded and not yet started. */
  public static ActivityController<CoronaActivity> createHost() {
    return Robolectric.buildActivity(CoronaActivity.class).create();
  }

  public static LuaState lua(ActivityController<CoronaActivity> host) {
    return host.get().getRuntime().getLuaState();
  }

  /** require(name): Corona calls the plug-in's loader with the module name at index 1. */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> require(LuaState L, JavaFunction loader, String name) {
    return (Map<String, Object>) call(L, loader, name);
  }

  /** module.function(args...), returning its first result or null. */
  public static Object call(LuaState L, Map<String, Object> module, String function, Object... args) {
    return call(L, (JavaFunction) module.get(function), args);
  }

  private static Object call(LuaState L, JavaFunction function, Object... args) {
    L.pushJavaFunction(function);
    for (Object arg : args) {
      L.pushJavaObject(arg);
    }
    L.call(args.length, 1);
    Object result = L.toJavaObject(-1, Object.class);
    L.pop(1);
    return result;
  }

  /** A Lua table of the key-value pairs given. */
  public static Map<String, Object> table(Object... pairs) {
    Map<String, Object> table = new LinkedHashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      table.put((String) pairs[i], pairs[i + 1]);
    }
    return table;
  }

  /** A Lua listener function that adds each event it gets to events. */
  public static JavaFunction listener(final List<Map<String, Object>> events) {
    return new JavaFunction() {
      @SuppressWarnings("unchecked")
      @Override
      public int invoke(LuaState L) {
        events.add(L.toJavaObject(1, Map.class));
        return 0;
      }
    };
  }

  /** Runs what waits on the main looper: runtime tasks and the ad SDK's reports. */
  public static void runTasks() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void run() {
    ActivityController<CoronaActivity> host = createHost();
    LuaState L = lua(host);
    Map<String, Object> ads = require(L, new plugin.pujia8ad.LuaLoader(), "plugin.pujia8ad");
    Map<String, Object> payment = require(L, new plugin.china_payment.LuaLoader(), "plugin.china_payment");
    System.out.println("require plugin.pujia8ad -> " + ads.keySet());
    System.out.println("require plugin.china_payment -> " + payment.keySet());
    host.start().resume();

    List<Map<String, Object>> events = new ArrayList<Map<String, Object>>() {
      @Override
      public boolean add(Map<String, Object> event) {
        System.out.println("  event " + event);
        return super.add(event);
      }
    };
    JavaFunction listener = listener(events);

    // pujia8ad goes first: its channel module gives the payment controller a callback of its own.
    print(L, ads, "init", listener);
    for (String function : Arrays.asList("isBannerLoaded", "loadBanner", "showBanner", "hideBanner",
        "isRewardedVideoLoaded", "loadRewardedVideo", "showRewardedVideo", "isInterstitialVideoLoaded",
        "loadInterstitialVideo", "showInterstitialVideo", "getDpWidth")) {
      print(L, ads, function);
    }

    print(L, payment, "init", listener, table("isDebug", true));
    print(L, payment, "purchase", table("purchaseId", "gem01", "itemName", "Gem", "itemDesc", "A gem",
        "isConsumable", true));
    print(L, payment, "loadProducts");
    print(L, payment, "restore");

    host.pause().resume().pause().stop().destroy();
    System.out.println("activity destroyed");
  }

  private static void print(LuaState L, Map<String, Object> module, String function, Object... args) {
    Object result = call(L, module, function, args);
    System.out.println(function + "(" + args.length + " args) -> " + (result == null ? "nothing" : result));
    runTasks();
  }
}
