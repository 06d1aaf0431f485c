// Stand-in for the billing SDK's request type, as its callers write it.
package com.moogle.gameworks_payment_java;

public interface IPaymentRequest {
    void Initalize(IPaymentCallback callback);

    void SetEnvironment();

    void PurchaseItem(String productId, String productName, String productDesc, boolean isConsumable);

    void RestorePurchase();

    void SaveInventory();

    String GetFakeDeviceCRC();
}
