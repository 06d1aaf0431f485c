/*
 * Sets up the channel payment SDK and forwards every activity lifecycle event to it. initialize
 * starts the SDK with the bound activity, registers a payment callback whose handlers are all
 * empty, turns debug off, runs a quick check and sets the environment, in that order. The channel
 * plugin name is read from the store manager singleton.
 */
package plugin.pujia8ad.extensions;

import android.app.Activity;
import android.util.Log;

import com.moogle.gameworks_payment_java.ChannelStoreManager;
import com.moogle.gameworks_payment_java.Elysium;
import com.moogle.gameworks_payment_java.IPaymentCallback;

import plugin.pujia8ad.GameExtManager;

public class ChannelExtensionFragment implements IExtensionFragment {

    public static final String TAG = "ChannelExtensionFragment";
    private GameExtManager parent;
    private Activity currentActivity;


    @Override
    public void bind(GameExtManager parent, Activity currentActivity) {
        this.parent = parent;
        this.currentActivity = currentActivity;
    }

    public String getChannelPluginName() {
        return ChannelStoreManager.GetInstance().CHANNEL_NAME;
    }

    @Override
    public void initialize() {

        Elysium.Initalize(currentActivity);
        // Every handler is empty, so purchase, price and restore results are received but not
        // acted on here.
        ChannelStoreManager.GetInstance().GetPaymentController().Initalize(
                new IPaymentCallback() {
                    @Override
                    public void OnProcessPurchaseCallback(String item) {
                    }

                    @Override
                    public void OnRequestPurchaseCallback(String succ) {
                    }

                    @Override
                    public void OnPurchaseFailedCallback(String failedMessage) {
                    }

                    @Override
                    public void OnPriceGetCallback(String ProductPriceJsonObject) {
                    }

                    @Override
                    public void OnRestoreCallback(String item) {
                    }
                }

        );
        // These calls follow controller initialization, so the controller exists before the
        // environment is set.
        Elysium.EnableDebug(false);
        Elysium.FastSafeCheck();
        ChannelStoreManager.GetInstance().GetPaymentController().SetEnvironment();

        // The name is read back through the manager singleton rather than this instance, so that
        // singleton must already hold a channel fragment.
        Log.d("Game", GameExtManager.getInstance().getChannelExtensionFragment().getChannelPluginName());
    }

    @Override
    public void onStart() {
        // Unlike the other fragments, these forwards have no null-activity guard and run even
        // before bind.
        Elysium.onActivityStart();
    }

    @Override
    public void onStop() {
        Elysium.onActivityStop();
    }

    @Override
    public void onPause() {
        Elysium.onActivityPause();
    }

    @Override
    public void onResume() {
        Elysium.onActivityResume();
    }

    @Override
    public void onDestory() {
        Elysium.onActivityDestroy();
    }

    @Override
    public String getExtensionName() {
        return TAG;
    }
}
