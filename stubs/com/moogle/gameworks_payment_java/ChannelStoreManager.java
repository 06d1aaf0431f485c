// Stand-in for the billing SDK's channel store: it holds the payment controller of the channel.
package com.moogle.gameworks_payment_java;

import android.app.Activity;

public class ChannelStoreManager {
    private static ChannelStoreManager instance;

    public final String CHANNEL_NAME = "standin";
    public boolean isPaymentEnabled = false;
    private final PaymentController controller = new PaymentController();

    public static ChannelStoreManager GetInstance() {
        if (instance == null) {
            instance = new ChannelStoreManager();
        }
        return instance;
    }

    public void Initalize(Activity activity) {
        controller.activity = activity;
        isPaymentEnabled = true;
    }

    public PaymentController GetPaymentController() {
        return controller;
    }
}
