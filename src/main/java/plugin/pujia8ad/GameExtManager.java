/*
 * Keeps one process-wide manager, attached as a headless fragment to a bound activity, that
 * creates and owns the ad, analytics and channel extension modules. bindActivity must run before
 * the first getInstance call. That call adds the fragment, then binds and initializes the three
 * modules in the order analytics, channel, ad. The activity's lifecycle hooks fan out to all three
 * modules, and showAlertDialog and getUrlRequest give modules a debug dialog and a background HTTP
 * GET.
 */
package plugin.pujia8ad;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;
import android.view.View;

import com.moogle.gameworks_adsdk.utils.FrameworkUtils;
import com.moogle.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import plugin.pujia8ad.extensions.AdExtensionFragment;
import plugin.pujia8ad.extensions.AnalyticsExtensionFragment;
import plugin.pujia8ad.extensions.ChannelExtensionFragment;
import plugin.pujia8ad.extensions.INetworkFetchCallback;

/**
 * 封装游戏平台扩展模块
 */

public class GameExtManager extends Fragment {

    /**
     * Read by getInstance, showAlertDialog and the dialog it builds; it is set only through
     * bindActivity.
     */
    private static Activity currentActivity;
    private static GameExtManager instance;

    public static void bindActivity(Activity activity) {
        currentActivity = activity;
    }

    public static GameExtManager getInstance() {
        // The first call decides what the instance holds. If no activity is bound yet, the
        // instance is cached with all three modules null, and later calls return that same
        // instance even after bindActivity.
        if (instance == null) {
            instance = new GameExtManager();
            if (currentActivity == null) {
                Log.e("GameExtManager", "GameExtManager currentActivity is null, did you bind GameExtManager to cocos2dx activity ?");
            } else {
                // commit only schedules the add, so the modules below are created at once and do
                // not wait for the fragment to be attached.
                currentActivity.getFragmentManager().beginTransaction().add(instance, "GWGameExtManager").commit();

                instance.analyticsExtensionFragment = new AnalyticsExtensionFragment();
                // Each module gets the manager and the activity through bind before its initialize
                // runs.
                instance.analyticsExtensionFragment.bind(instance, currentActivity);
                instance.analyticsExtensionFragment.initialize();

                instance.channelExtensionFragment = new ChannelExtensionFragment();
                instance.channelExtensionFragment.bind(instance, currentActivity);
                instance.channelExtensionFragment.initialize();

                instance.adExtensionFragment = new AdExtensionFragment();
                instance.adExtensionFragment.bind(instance, currentActivity);
                instance.adExtensionFragment.initialize();
            }
        }
        return instance;
    }

    public GameExtManager() {
        super();
    }

    public void initialize() {
        Log.d("GameExtManager", "init GameExtManager Instance");
    }

    /**
     * 显示AlertDialog，便于显示调试信息
     *
     * @param title
     * @param desc
     */
    public void showAlertDialog(final String title, final String desc) {
        // Posts to the UI thread so callers on any thread can open the dialog; currentActivity is
        // read when the task runs, not when this method is called.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog dialog = new MaterialDialog(currentActivity);
                dialog.setTitle(title).setMessage(desc);
                // The single button only closes the dialog; nothing is reported back to the
                // caller.
                dialog.setNegativeButton("OK",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    //广告模块
    private AdExtensionFragment adExtensionFragment;
    //游戏切面统计模块
    private AnalyticsExtensionFragment analyticsExtensionFragment;
    //渠道相关模块
    private ChannelExtensionFragment channelExtensionFragment;

    public AdExtensionFragment getAdExtensionFragment() {
        return adExtensionFragment;
    }

    public AnalyticsExtensionFragment getAnalyticsExtensionFragment() {
        return analyticsExtensionFragment;
    }

    public ChannelExtensionFragment getChannelExtensionFragment() {
        return channelExtensionFragment;
    }

    /**
     * 由游戏Activity在对应生命周期调用
     */
    public void onActivityDestory() {
        // Each lifecycle forwarder calls the ad, analytics and channel modules in that order and
        // needs getInstance to have built them; on an instance made before an activity was bound,
        // the getters return null.
        getAdExtensionFragment().onDestory();
        getAnalyticsExtensionFragment().onDestory();
        getChannelExtensionFragment().onDestory();
    }

    public void onActivityStart() {
        getAdExtensionFragment().onStart();
        getAnalyticsExtensionFragment().onStart();
        getChannelExtensionFragment().onStart();
    }

    public void onActivityStop() {
        getAdExtensionFragment().onStop();
        getAnalyticsExtensionFragment().onStop();
        getChannelExtensionFragment().onStop();
    }

    public void onActivityPause() {
        getAdExtensionFragment().onPause();
        getAnalyticsExtensionFragment().onPause();
        getChannelExtensionFragment().onPause();
    }

    public void onActivityResume() {
        getAdExtensionFragment().onResume();
        getAnalyticsExtensionFragment().onResume();
        getChannelExtensionFragment().onResume();
    }

    public static void getUrlRequest(final String url, final INetworkFetchCallback fetchCallback) {
        //因为Android4.0以上要求网络请求必须放在线程中处理，否则会报android.os.NetworkOnMainThreadException异常
        new Thread(new Runnable() {
            public void run() {
                try {
                    //设置连接超时为5秒
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(5000);
                    //判断请求Url是否成功
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = urlConnection.getInputStream();
                        // The whole body is read into one string before the callback runs, giving
                        // {"result": body, "code": "success"}.
                        final String result = FrameworkUtils.StreamToString(inStream);
                        HashMap<String, String> o = new HashMap<String, String>() {{
                            put("result", result);
                            put("code", "success");
                        }};
                        fetchCallback.OnSuccess(o);
                    } else {
                        // The status code becomes the result text, so a 404 response gives
                        // {"result":"404","code":"network_err"}.
                        final String errResults = String.format("%d", urlConnection.getResponseCode());
                        HashMap<String, String> o = new HashMap<String, String>() {{
                            put("result", errResults);
                            put("code", "network_err");
                        }};
                        fetchCallback.OnFail(o);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a malformed URL, a refused connection or a connect
                    // timeout, gives result "unknown" with the same network_err code. Callers can
                    // tell it apart from an HTTP status only by the result text.
                    HashMap<String, String> o = new HashMap<String, String>() {{
                        put("result", "unknown");
                        put("code", "network_err");
                    }};
                    fetchCallback.OnFail(o);
                }
            }
        }).start();
    }

}
