// Stand-in for the billing SDK's payment controller. It answers unpaid: a purchase gets status
// 9000 only after a test's own call to setPaid(true). Paid non-consumables are kept and restored.
package com.moogle.gameworks_payment_java;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class PaymentController implements IPaymentRequest {
    private static final String TAG = "PaymentController";
    /** The status of a purchase that was not paid. */
    public static final String STATUS_UNPAID = "6001";

    Activity activity;
    private IPaymentCallback callback;
    private boolean paid = false;
    private int trades = 0;
    private final Set<String> ownedNonConsumables = new LinkedHashSet<>();
    private final Map<String, String> prices = new LinkedHashMap<>();

    /** For tests only: whether the next purchases are paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void putPrice(String productId, String price) {
        prices.put(productId, price);
    }

    @Override
    public void Initalize(IPaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void SetEnvironment() {
        Log.d(TAG, "SetEnvironment");
    }

    @Override
    public void PurchaseItem(String productId, String productName, String productDesc, boolean isConsumable) {
        Log.d(TAG, "PurchaseItem " + productId + "," + productName + "," + productDesc + "," + isConsumable);
        callback.OnRequestPurchaseCallback(productId);
        if (paid && !isConsumable) {
            ownedNonConsumables.add(productId);
        }
        trades++;
        callback.OnProcessPurchaseCallback(productId + "," + (paid ? "9000" : STATUS_UNPAID) + ",T" + trades);
    }

    @Override
    public void RestorePurchase() {
        callback.OnRestoreCallback(TextUtils.join(",", ownedNonConsumables));
    }

    public void GetPriceTable() {
        callback.OnPriceGetCallback(new JSONObject(prices).toString());
    }

    @Override
    public void SaveInventory() {
        Log.d(TAG, "SaveInventory");
    }

    /** The CRC32 of the device's ANDROID_ID. */
    @Override
    public String GetFakeDeviceCRC() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        CRC32 crc = new CRC32();
        crc.update(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
        Log.d(TAG, "GetFakeDeviceCRC");
        return Long.toString(crc.getValue());
    }
}
