// Stand-in for the channel billing SDK's entry point: each call only logs under the tag "Elysium".
package com.moogle.gameworks_payment_java;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class Elysium {
    private static final String TAG = "Elysium";

    private Elysium() {
    }

    public static void Initalize(Activity activity) {
        Log.d(TAG, "Initalize " + activity.getClass().getSimpleName());
    }

    public static void onActivityStart() {
        Log.d(TAG, "onActivityStart");
    }

    public static void onActivityPause() {
        Log.d(TAG, "onActivityPause");
    }

    public static void onActivityResume() {
        Log.d(TAG, "onActivityResume");
    }

    public static void onActivityStop() {
        Log.d(TAG, "onActivityStop");
    }

    public static void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
    }

    public static void onActivityNewIntent(Intent intent) {
        Log.d(TAG, "onActivityNewIntent " + intent.getAction());
    }

    public static void EnablePaymentSandbox(boolean enabled) {
        Log.d(TAG, "EnablePaymentSandbox " + enabled);
    }

    public static void EnableDebug(boolean enabled) {
        Log.d(TAG, "EnableDebug " + enabled);
    }

    public static void FastSafeCheck() {
        Log.d(TAG, "FastSafeCheck");
    }
}
