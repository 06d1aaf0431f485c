/*
 * Supplies the channel name and forwards lifecycle and permission events to the game tracker.
 * initialize reads a JSON asset into a string map on the UI thread and takes the channel ID entry
 * as the channel name. The ad fragment uses that name in its config request. Until the config is
 * read, getChannelName returns the built-in default.
 */
package plugin.pujia8ad.extensions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.moogle.gameworks_adsdk.utils.FrameworkUtils;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;
import java.util.Map;

import plugin.pujia8ad.GameExtManager;

public class AnalyticsExtensionFragment implements IExtensionFragment, ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "AnalyticsExtensionFragment";
    private static final String TAG_TapDB_Tracker_AppID = "TapDB_Tracker_AppID";
    private static final String TAG_TapDB_Tracker_ChannelID = "TapDB_Tracker_ChannelID";
    private static final String configName = "TapdbConf.json";

    private GameExtManager parent;
    private Activity currentActivity;

    private Map<String, String> configMap = new HashMap<>();
    /**
     * Default channel, replaced only when the initialize runnable has run.
     */
    private String ChannelName = "pujia8";

    public String getChannelName()
    {
        return this.ChannelName;
    }

    @Override
    public void bind(GameExtManager parent, Activity currentActivity) {
        this.parent = parent;
        this.currentActivity = currentActivity;
    }

    private void readConfig() {
        String value = FrameworkUtils.ReadTextFileFromAssets(currentActivity, configName);
        configMap = FrameworkUtils.JsonMapConverter(value);
    }

    @Override
    public void initialize() {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts. A caller
        // on another thread may read the default channel name right after initialize returns.
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                readConfig();
                // The value comes from whatever map the converter returned for the asset text.
                ChannelName = configMap.get(TAG_TapDB_Tracker_ChannelID);
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Only stop and resume reach the tracker; start, pause and destroy do nothing here.
        if (currentActivity != null)
            TyrantdbGameTracker.onStop(currentActivity);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (currentActivity != null)
            TyrantdbGameTracker.onResume(currentActivity);
    }

    @Override
    public void onDestory() {
    }

    @Override
    public String getExtensionName() {
        return TAG;
    }

    /**
     * Returns "0.0" when the package lookup fails or the version name is null or empty; otherwise
     * returns the manifest version name.
     */
    private static String getVersionName(Activity context) {
        String versionName = "0.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String name = pi.versionName;

            if (name == null || name.length() <= 0) {
                return versionName;
            }

            versionName = name;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed straight to the tracker without filtering by request code.
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
