// Working replacement for the ad SDK's log helper: it logs under the tag "GLog".
package com.moogle.gameworks_adsdk.utils;

import android.util.Log;

public final class GLog {
    private GLog() {
    }

    public static void Log(String message) {
        Log.d("GLog", message);
    }
}
