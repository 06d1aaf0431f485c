// Stand-in for the TapDB analytics SDK, which no registry here serves: each call only logs under
// the tag "TyrantdbGameTracker".
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public final class TyrantdbGameTracker {
    private static final String TAG = "TyrantdbGameTracker";

    private TyrantdbGameTracker() {
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
