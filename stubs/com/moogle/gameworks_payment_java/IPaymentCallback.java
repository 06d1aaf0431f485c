// Stand-in for the billing SDK's callback type, as its callers write it.
package com.moogle.gameworks_payment_java;

public interface IPaymentCallback {
    /** "productId,status,tradeNo"; status 9000 is a paid purchase. */
    void OnProcessPurchaseCallback(String item);

    void OnRequestPurchaseCallback(String succ);

    void OnPurchaseFailedCallback(String failedMessage);

    void OnPriceGetCallback(String ProductPriceJsonObject);

    void OnRestoreCallback(String item);
}
