/*
 * Bridges the store manager to the Lua side through a singleton Fragment. Once attached to the
 * activity, it forwards purchase, restore and price requests to the store manager's payment
 * controller. It turns each callback into a string map with a phase key and passes that map to the
 * EventDispatcher. CreateFragment must run first: it sets the activity, the dispatcher and the
 * store manager, and registers this object as the payment callback. The isManagerInitialized flag
 * makes later CreateFragment calls do nothing. Purchase results are parsed from a comma-separated
 * string into succeeded or failed events.
 */
package plugin.china_payment;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import com.moogle.gameworks_payment_java.ChannelStoreManager;
import com.moogle.gameworks_payment_java.IPaymentCallback;
import com.moogle.gameworks_payment_java.IPaymentRequest;

import java.util.HashMap;
import java.util.Map;

public class Payment extends Fragment implements IPaymentCallback, IPaymentRequest {

  private static void LogInfo(String message) {
    Log.d("p.china_payment", message);
  }

  /**
   * Static singleton shared by GetInstance and CreateFragment; null until the first GetInstance
   * call.
   */
  public static Payment Instance;

  /**
   * Tag under which the fragment is looked up and added in the activity's FragmentManager.
   */
  public static final String DEBUG_TAG = "IAPFragment";
  private Activity mActivity;
  private EventDispatcher eventDispatcher;

  /**
   * Set only after CreateFragment finishes its setup; later CreateFragment calls return early and
   * keep the first activity and dispatcher.
   */
  public boolean isManagerInitialized = false;

  public static Payment GetInstance()
  {
    if (Instance == null) {
      Instance = new Payment();
      LogInfo("init");
    }
    return Instance;
  }

  private ChannelStoreManager mChannelStoreManager;

  public void CreateFragment(Activity act, EventDispatcher dispatcher) {
    // 既に初期化されていれば何もしない
    if (isManagerInitialized) {
      return;
    }
    mActivity = act;
    eventDispatcher = dispatcher;

    // IAPフラグメントが取得出来なければフラグメントを追加する
    if (mActivity.getFragmentManager().findFragmentByTag(DEBUG_TAG) == null) {
      // Adds the static Instance, which is this object when reached through GetInstance(). The
      // fragment is added when no fragment has the tag, or when one has it but is not attached.
      mActivity.getFragmentManager()
        .beginTransaction().add(Instance, DEBUG_TAG).commit();
    } else if (!mActivity.getFragmentManager()
      .findFragmentByTag(DEBUG_TAG).isAdded()) {
      // すでにフラグメントが存在するがアタッチされていないなら、追加
      mActivity.getFragmentManager()
        .beginTransaction().add(Instance, DEBUG_TAG).commit();
    }

    mChannelStoreManager = ChannelStoreManager.GetInstance();
    mChannelStoreManager.Initalize(mActivity);
    // Registers this object as the controller's callback so the On...Callback methods below
    // receive results, then sets the controller's environment; the flag is set last.
    Initalize(this);
    SetEnvironment();
    isManagerInitialized = true;

    LogInfo("CreateFragment");
  }

  public boolean isLoaded() {
    // Meaningful only after CreateFragment has set the store manager.
    return mChannelStoreManager.isPaymentEnabled;
  }

  //Paymentインターフェース準備
  @Override
  public void Initalize(IPaymentCallback callback) {
    mChannelStoreManager.GetPaymentController().Initalize(callback);
  }

  @Override
  public void SetEnvironment() {
    mChannelStoreManager.GetPaymentController().SetEnvironment();
  }

  @Override
  public void PurchaseItem(String productId, String productName, String productDesc,
                           boolean isConsumable) {
    mChannelStoreManager.GetPaymentController().PurchaseItem(productId, productName, productDesc,
      isConsumable);
  }

  @Override
  public void RestorePurchase() {
    mChannelStoreManager.GetPaymentController().RestorePurchase();
  }

  @Override
  public void SaveInventory() {
    mChannelStoreManager.GetPaymentController().SaveInventory();
  }

  @Override
  public String GetFakeDeviceCRC() {
    return mChannelStoreManager.GetPaymentController().GetFakeDeviceCRC();
  }

  public void RequestPrice() {
    mChannelStoreManager.GetPaymentController().GetPriceTable();
  }

  //Paymentコールバックインターフェース
  @Override
  public void OnProcessPurchaseCallback(String message) {

    // 課金時の結果はproductId,returnValue,tradeNo
    LogInfo(String.format("\u8ab2\u91d1\u306eCALLBACK\u7d50\u679c\u306f:%s", message));

    // Expects productId,status,tradeNo. For coin100,9000,T1 the split gives three parts and a
    // purchaseSucceeded event. The string a,b has a comma but only two parts, so it falls to the
    // failure branch. Parts past the third are ignored, but the full text stays in message.
    if (message.contains(",") && message.split(",").length >= 3) {
      String[] strBuf = message.split(",");
      String productId = strBuf[0];
      String retStatusCode = strBuf[1];
      String tradeNo = strBuf[2];

      // Only the exact status 9000 counts as success; any other status gives purchaseFailed with
      // the same fields.
      if (retStatusCode.equals("9000")) {
        // 正常ケース
        LogInfo("\u5546\u54c1\u306e\u8cfc\u5165\u306f\u6210\u529f\u3057\u307e\u3057\u305f\u3002" + productId + "\u3092\u7372\u5f97\u3057\u307e\u3057\u305f");

        Map<String, String> event = new HashMap<>();
        event.put("phase", "purchaseSucceeded");
        event.put("productId", productId);
        event.put("status", retStatusCode);
        event.put("tradeNo", tradeNo);
        event.put("message", message);

        eventDispatcher.dispatchEvent(event);

      } else {

        LogInfo(retStatusCode + "\u3068\u3044\u3046\u30a8\u30e9\u30fc\u306e\u901a\u77e5\u304c\u6765\u307e\u3057\u3066\u3001\u5546\u54c1\u306f\u8cfc\u5165\u5931\u6557\u306e\u6050\u308c\u304c\u3042\u308a\u307e\u3059");
        Map<String, String> event = new HashMap<>();
        event.put("phase", "purchaseFailed");
        event.put("productId", productId);
        event.put("status", retStatusCode);
        event.put("tradeNo", tradeNo);
        event.put("message", message);

        eventDispatcher.dispatchEvent(event);
      }
    } else {
      // 要求に合わない文字列が返された場合
      LogInfo("\u8981\u6c42\u306b\u5408\u308f\u306a\u3044\u6587\u5b57\u5217\u304c\u8fd4\u3055\u308c\u307e\u3057\u3066\u3001\u5546\u54c1\u306f\u8cfc\u5165\u5931\u6557\u306e\u6050\u308c\u304c\u3042\u308a\u307e\u3059");

      // Without parsed parts, the event carries only phase and message.
      Map<String, String> event = new HashMap<>();
      event.put("phase", "purchaseFailed");
      event.put("message", message);
      eventDispatcher.dispatchEvent(event);
    }
  }

  /**
   * This and the remaining callbacks log the raw string and forward it unparsed under a fixed
   * phase: purchaseFailed, restore, requestPurchase, or loadProducts for the price table.
   */
  @Override
  public void OnPurchaseFailedCallback(String message) {
    LogInfo(message);
    Map<String, String> event = new HashMap<>();
    event.put("phase", "purchaseFailed");
    event.put("message", message);
    eventDispatcher.dispatchEvent(event);
  }

  @Override
  public void OnRestoreCallback(String message) {
    LogInfo(message);
    Map<String, String> event = new HashMap<>();
    event.put("phase", "restore");
    event.put("message", message);
    eventDispatcher.dispatchEvent(event);
  }

  @Override
  public void OnRequestPurchaseCallback(String message) {
    LogInfo(message);
    Map<String, String> event = new HashMap<>();
    event.put("phase", "requestPurchase");
    event.put("message", message);
    eventDispatcher.dispatchEvent(event);
  }

  @Override
  public void OnPriceGetCallback(String prices) {
    LogInfo(prices);
    Map<String, String> event = new HashMap<>();
    event.put("phase", "loadProducts");
    event.put("message", prices);
    eventDispatcher.dispatchEvent(event);
  }
}
