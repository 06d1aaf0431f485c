/*
 * Checks plugin.china_payment end to end through the Lua host, calling init, purchase,
 * loadProducts and restore as Lua would. Each test reads the events that reach listener and the
 * lines logged under the Elysium and PaymentController tags. The store's payment controller,
 * reached through ChannelStoreManager, is also used directly to seed prices and to mark purchases
 * paid before the calls that read them. The last test skips Lua and hands Payment a plain list as
 * its EventDispatcher to check how result strings are parsed.
 */
package plugin.china_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static plugin.CoronaHostExample.call;
import static plugin.CoronaHostExample.runTasks;
import static plugin.CoronaHostExample.table;

import android.app.Fragment;
import android.content.Intent;

import com.moogle.gameworks_payment_java.ChannelStoreManager;
import com.moogle.gameworks_payment_java.PaymentController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import plugin.PluginTestBase;

public class ChinaPaymentTest extends PluginTestBase {

  @Test
  public void requireGivesTheModuleAndTheSdkFollowsTheRuntime() {
    Map<String, Object> payment = requireAndStart(new LuaLoader(), "plugin.china_payment");
    assertEquals(new HashSet<>(Arrays.asList("init", "purchase", "loadProducts", "restore")), payment.keySet());
    assertEquals(Arrays.asList("Initalize CoronaActivity", "onActivityStart"), logs("Elysium"));

    // The intent goes to the handlers the plug-in registered, which log its action; the pause and
    // resume that follow add one line each.
    host.newIntent(new Intent("pay.result"));
    host.pause().resume();
    call(L, payment, "init", listener, table("isDebug", false));
    call(L, payment, "restore");
    // The host is destroyed before runTasks, and the empty events list expected below shows that
    // nothing init or restore queued reached the listener.
    host.pause().stop().destroy();
    runTasks();

    assertTrue(events.isEmpty());
    // Only one onActivityResume appears although resume runs twice: the host reports a resume only
    // after a pause, so the one inside requireAndStart logs nothing.
    assertEquals(Arrays.asList("Initalize CoronaActivity", "onActivityStart", "onActivityNewIntent pay.result",
        "onActivityPause", "onActivityResume", "onActivityPause", "onActivityStop", "onActivityDestroy"),
        logs("Elysium"));
  }

  private Map<String, Object> initialized() {
    Map<String, Object> payment = requireAndStart(new LuaLoader(), "plugin.china_payment");
    call(L, payment, "init", listener, table("isDebug", false));
    return payment;
  }

  private static PaymentController store() {
    return ChannelStoreManager.GetInstance().GetPaymentController();
  }

  @Test
  public void initSwitchesTheSandboxOnlyForTrueAndAddsTheFragmentOnce() {
    Map<String, Object> payment = requireAndStart(new LuaLoader(), "plugin.china_payment");
    call(L, payment, "init", listener, table("isDebug", true));
    call(L, payment, "init", listener, table("isDebug", false));
    runTasks();

    List<String> elysium = logs("Elysium");
    // The first two lines come from require and start; init with isDebug false adds nothing, so
    // exactly one sandbox line follows.
    assertEquals(Arrays.asList("EnablePaymentSandbox true"), elysium.subList(2, elysium.size()));
    int added = 0;
    // Counting fragments by tag shows the second init did not add Payment again, and that the
    // added fragment is the singleton itself.
    for (Fragment fragment : host.get().getFragmentManager().getFragments()) {
      if ("IAPFragment".equals(fragment.getTag())) {
        assertSame(Payment.GetInstance(), fragment);
        added++;
      }
    }
    assertEquals(1, added);
    assertTrue(Payment.GetInstance().isLoaded());
    assertTrue(logs("PaymentController").contains("SetEnvironment"));
    // A table without isDebug makes init raise an error, which comes out of the Lua call as a
    // RuntimeException.
    assertThrows(RuntimeException.class, () -> call(L, payment, "init", listener, table()));
  }

  @Test
  public void purchaseReachesTheStoreAndReportsItsResult() {
    Map<String, Object> payment = initialized();
    call(L, payment, "purchase", table("purchaseId", "gem01", "itemName", "Gem", "itemDesc", "A gem"));
    runTasks();
    // Index 0 is SetEnvironment from init; the last field is isConsumable, false when the table
    // leaves it out.
    assertEquals("PurchaseItem gem01,Gem,A gem,false", logs("PaymentController").get(1));
    assertEquals(Arrays.asList("requestPurchase", "purchaseFailed"), phases());
    // With the store unpaid, the second event carries the parsed productId, status and tradeNo,
    // while message keeps the whole comma-separated result.
    Map<String, Object> failed = events.get(1);
    assertEquals(Arrays.asList("gem01", PaymentController.STATUS_UNPAID, "T1", "gem01,6001,T1"), Arrays.asList(
        failed.get("productId"), failed.get("status"), failed.get("tradeNo"), failed.get("message")));

    store().setPaid(true);
    call(L, payment, "purchase", table("purchaseId", "gem01", "itemName", "Gem", "itemDesc", "A gem",
        "isConsumable", true));
    runTasks();
    // After setPaid(true), events 2 and 3 are this purchase's requestPurchase and its
    // purchaseSucceeded.
    assertEquals("PurchaseItem gem01,Gem,A gem,true", logs("PaymentController").get(2));
    assertEquals("purchaseSucceeded", events.get(3).get("phase"));
    assertEquals("9000", events.get(3).get("status"));

    assertThrows(RuntimeException.class, () -> call(L, payment, "purchase", table("purchaseId", "gem01",
        "itemDesc", "A gem")));
  }

  @Test
  public void loadProductsGivesTheStoresPriceTable() {
    // Prices are put before the plug-in loads; message is the price table as a JSON object.
    store().putPrice("gem01", "6.00");
    store().putPrice("vip", "30.00");
    call(L, initialized(), "loadProducts");
    runTasks();
    assertEquals("loadProducts", events.get(0).get("phase"));
    assertEquals("{\"gem01\":\"6.00\",\"vip\":\"30.00\"}", events.get(0).get("message"));
  }

  @Test
  public void restoreListsTheNonConsumablesBought() {
    Map<String, Object> payment = initialized();
    call(L, payment, "purchase", table("purchaseId", "vip", "itemName", "VIP", "itemDesc", "No ads"));
    call(L, payment, "restore");
    store().setPaid(true);
    call(L, payment, "purchase", table("purchaseId", "vip", "itemName", "VIP", "itemDesc", "No ads"));
    call(L, payment, "purchase", table("purchaseId", "gem01", "itemName", "Gem", "itemDesc", "A gem",
        "isConsumable", true));
    call(L, payment, "restore");
    runTasks();
    // The indices trace the calls. 0 and 1 are the unpaid vip purchase, and 2 is the first
    // restore, with nothing bought. 3 to 6 are the paid vip and gem01 purchases, and 7 is the last
    // restore, which lists vip but not the consumable gem01.
    assertEquals("restore", events.get(2).get("phase"));
    assertEquals("", events.get(2).get("message"));
    assertEquals("restore", events.get(7).get("phase"));
    assertEquals("vip", events.get(7).get("message"));
  }

  @Test
  public void javaCallsReachTheStore() {
    initialized();
    Payment.GetInstance().SaveInventory();
    assertTrue(Payment.GetInstance().GetFakeDeviceCRC().matches("\\d+"));
    // Both calls reach the store directly and are logged after init's SetEnvironment.
    assertEquals(Arrays.asList("SetEnvironment", "SaveInventory", "GetFakeDeviceCRC"), logs("PaymentController"));
  }

  @Test
  public void purchaseResultsBecomeSucceededOrFailedEvents() {
    List<Map<String, String>> results = new ArrayList<>();
    Payment payment = Payment.GetInstance();
    // Results go straight into the list through the dispatcher given to CreateFragment, so they
    // can be read without runTasks.
    payment.CreateFragment(host.get(), results::add);

    payment.OnProcessPurchaseCallback("gem01,9000,T1");
    payment.OnProcessPurchaseCallback("gem01,4000,T2");
    payment.OnProcessPurchaseCallback("gem01,9000,");
    payment.OnProcessPurchaseCallback("gem01");
    payment.OnPurchaseFailedCallback("cancelled");

    // Five inputs trace the parsing. "gem01,9000,T1" succeeds with all three fields, and
    // "gem01,4000,T2" fails but still splits. "gem01,9000," with its empty tradeNo, the bare
    // "gem01" and the failure callback's "cancelled" fail with only the raw string as message.
    assertEquals(Arrays.asList("purchaseSucceeded", "gem01", "9000", "T1", "gem01,9000,T1"), fields(results.get(0)));
    assertEquals(Arrays.asList("purchaseFailed", "gem01", "4000", "T2", "gem01,4000,T2"), fields(results.get(1)));
    assertEquals(Arrays.asList("purchaseFailed", null, null, null, "gem01,9000,"), fields(results.get(2)));
    assertEquals(Arrays.asList("purchaseFailed", null, null, null, "gem01"), fields(results.get(3)));
    assertEquals(Arrays.asList("purchaseFailed", null, null, null, "cancelled"), fields(results.get(4)));
  }

  private static List<String> fields(Map<String, String> event) {
    return Arrays.asList(event.get("phase"), event.get("productId"), event.get("status"), event.get("tradeNo"),
        event.get("message"));
  }
}
