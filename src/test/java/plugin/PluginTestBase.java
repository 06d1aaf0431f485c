/*
 * Gives every test a fresh Corona host and shared helpers. Before each test, newHost drops the
 * static singletons of Payment, GameExtManager and ChannelStoreManager. It then builds a host
 * activity that is created but not started, so subclasses call requireAndStart and require runs
 * before the runtime's first start. The listener appends each Lua event to events, which phases
 * and the assertions read in arrival order, and logs reads what the code under test wrote under a
 * tag.
 */
package plugin;

import static plugin.CoronaHostExample.createHost;
import static plugin.CoronaHostExample.listener;
import static plugin.CoronaHostExample.lua;
import static plugin.CoronaHostExample.require;
import static plugin.CoronaHostExample.runTasks;

import com.ansca.corona.CoronaActivity;
import com.moogle.gameworks_payment_java.ChannelStoreManager;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import plugin.china_payment.Payment;
import plugin.pujia8ad.GameExtManager;

/** A new host for each test, with the singletons that Robolectric keeps between tests cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
  protected final List<Map<String, Object>> events = new ArrayList<>();
  protected final JavaFunction listener = listener(events);
  protected ActivityController<CoronaActivity> host;
  protected LuaState L;

  @Before
  public void newHost() throws Exception {
    Payment.Instance = null;
    for (Class<?> type : new Class<?>[] {GameExtManager.class, ChannelStoreManager.class}) {
      // getDeclaredField throws NoSuchFieldException if either class has no field named instance,
      // which fails every test at setup; set(null, null) works only because the field is static.
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    // The host is created but not started, so nothing a plug-in registers during require has
    // missed its start yet.
    host = createHost();
    L = lua(host);
  }

  /** require(name) in the host's main, then the runtime starts. */
  protected Map<String, Object> requireAndStart(JavaFunction loader, String name) {
    Map<String, Object> module = require(L, loader, name);
    // The host fires onStarted on its first start only, so the plug-ins registered by the require
    // just above see it here.
    host.start().resume();
    return module;
  }

  /** plugin.pujia8ad required, started and initialized, with its "init" event taken off events. */
  protected Map<String, Object> initializedAds() {
    Map<String, Object> ads = requireAndStart(new plugin.pujia8ad.LuaLoader(), "plugin.pujia8ad");
    CoronaHostExample.call(L, ads, "init", listener);
    // The init event arrives through the main looper; clearing before running tasks would let it
    // land in events later, inside the test.
    runTasks();
    events.clear();
    return ads;
  }

  protected static List<String> logs(String tag) {
    List<String> messages = new ArrayList<>();
    // Items come back in the order they were logged, and only the message is kept, so tests
    // compare whole ordered lists of messages.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  protected List<Object> phases() {
    List<Object> phases = new ArrayList<>();
    for (Map<String, Object> event : events) {
      phases.add(event.get("phase"));
    }
    return phases;
  }
}
