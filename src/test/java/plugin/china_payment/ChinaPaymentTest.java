package plugin.china_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plugin.CoronaHostExample.call;
import static plugin.CoronaHostExample.runTasks;
import static plugin.CoronaHostExample.table;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import plugin.PluginTestBase;

public class ChinaPaymentTest extends PluginTestBase {

  @Test
  public void requireGivesTheModuleAndTheSdkFollowsTheRuntime() {
    Map<String, Object> payment = requireAndStart(new LuaLoader(), "plugin.china_payment");
    assertEquals(new HashSet<>(Arrays.asList("init", "purchase", "loadProducts", "restore")), payment.keySet());
    assertEquals(Arrays.asList("Initalize CoronaActivity", "onActivityStart"), logs("Elysium"));

    host.newIntent(new Intent("pay.result"));
    host.pause().resume();
    call(L, payment, "init", listener, table("isDebug", false));
    call(L, payment, "restore");
    host.pause().stop().destroy();
    runTasks();

    assertTrue(events.isEmpty());
    assertEquals(Arrays.asList("Initalize CoronaActivity", "onActivityStart", "onActivityNewIntent pay.result",
        "onActivityPause", "onActivityResume", "onActivityPause", "onActivityStop", "onActivityDestroy"),
        logs("Elysium"));
  }
}
