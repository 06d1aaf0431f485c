/*
 * Exposes an ad library to Corona Lua code and relays ad results back as events. invoke registers
 * twelve functions under the library name Lua passes in. init stores the Lua listener, builds the
 * EventDispatcher that shares it, and on the UI thread binds the Corona activity to GameExtManager
 * and creates its modules. The show and hide functions post work to the UI thread and reach the ad
 * module through GameExtManager, while the query functions answer at once on the Lua thread. The
 * runtime hooks pass start, pause and resume to Chartboost and release the listener reference on
 * exit.
 */
package plugin.pujia8ad;

import android.util.DisplayMetrics;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.chartboost.sdk.Chartboost;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import plugin.pujia8ad.extensions.IMovieRewardCallback;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    /**
     * Used both as the Lua event name and as the log tag for each dispatched event and for the dp
     * size log line.
     */
    private static final String EVENT_NAME = "plugin.admob.wasabi";
    /**
     * REFNIL means no listener is registered. onExiting sets it back to REFNIL.
     */
    private int fListener = CoronaLua.REFNIL;
    /**
     * Null until init receives a valid listener; the rewarded-video callbacks check it before
     * sending.
     */
    private EventDispatcher dispatcher;
    private int logicalDisplayWidth;
    private int logicalDisplayHeight;

    public LuaLoader() {
        // Registering in the constructor makes the onStarted, onSuspended, onResumed and onExiting
        // hooks below fire for this loader.
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) {
        // The order of this array does not matter: Lua finds each function by the string its
        // getName returns.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new Init(),
                new IsBannerLoaded(),
                new LoadBanner(),
                new ShowBanner(),
                new HideBanner(),
                new IsRewardedVideoLoaded(),
                new LoadRewardedVideo(),
                new ShowRewardedVideo(),
                new IsInterstitialLoaded(),
                new LoadInterstitialVideo(),
                new ShowInterstitialVideo(),
                new GetDpWidth(),
        };

        // Register this plugin into Lua with the following functions.
        String libName = L.toString(1);
        // Argument 1 is the library name. register builds the library table from these functions
        // and leaves it on the stack, so returning 1 hands that table back to the Lua caller.
        L.register(libName, luaFunctions);
        return 1;
    }


    /**
     * Corona runtime event listeners.
     **/

    // Corona is loaded.
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    // Corona is started.
    @Override
    public void onStarted(CoronaRuntime runtime) {
        // Chartboost gets the activity on start, pause and resume, but only when one exists;
        // otherwise the hook does nothing.
        CoronaActivity corona = CoronaEnvironment.getCoronaActivity();
        if (corona != null) {
            Chartboost.onStart(corona);
        }
    }

    // Corona is suspended.
    @Override
    public void onSuspended(CoronaRuntime runtime) {
        final CoronaActivity corona = CoronaEnvironment.getCoronaActivity();
        if (corona != null) {
            Chartboost.onPause(corona);
            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // Corona is resumed.
    @Override
    public void onResumed(CoronaRuntime runtime) {
        final CoronaActivity corona = CoronaEnvironment.getCoronaActivity();
        if (corona != null) {
            Chartboost.onResume(corona);
            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // Corona is exiting.
    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Remove the Lua listener.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        // The reference is released before the reset. The dispatcher keeps the released one, so a
        // dispatch after exit reaches no listener.
        fListener = CoronaLua.REFNIL;
    }


    /**
     * 创建一个event.
     *
     * @param phase 事件行为
     */
    private Map<String, Object> createEvent(String phase) {
        // Every event built here carries the same fixed unitId and the type "rewardedVideo"; only
        // phase varies. For example, createEvent("onRewarded") gives phase onRewarded with those
        // two fixed fields.
        Map<String, Object> event = new HashMap<>();
        event.put("phase", phase);
        event.put("unitId", "111111");
        event.put("type", "rewardedVideo");
        return event;
    }

    private class Init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Only a value that Corona accepts as a listener for EVENT_NAME passes; anything else
            // makes init do nothing and create no reference.
            if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
                // The registry reference keeps the listener alive until onExiting deletes it, and
                // the dispatcher is built with that same reference.
                fListener = CoronaLua.newRef(L, 1);
                dispatcher = new EventDispatcher(EVENT_NAME, fListener);
                CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                // With no activity the listener is still stored, but GameExtManager is not set up
                // and no init event is sent.
                if (corona == null) {
                    return 0;
                }

                corona.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is read again on the UI thread because it may be gone by
                        // the time the posted task runs.
                        CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                        if (corona == null) {
                            return;
                        }
                        // Binding must come before getInstance, which builds the ad, analytics and
                        // channel modules from the bound activity. The show, hide and
                        // isRewardedVideoLoaded functions then reach the ad module through that
                        // same instance.
                        GameExtManager.bindActivity(corona);

                        GameExtManager.getInstance();

                        HashMap<String, Object> event = new HashMap<>();
                        event.put("phase", "init");

                        // The init event reaches Lua only after the modules exist; its table holds
                        // phase "init" plus the event name.
                        dispatcher.dispatch(event);
                    }
                });

            }

            return 0;
        }
    }

    private class IsBannerLoaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isBannerLoaded";
        }

        @Override
        public int invoke(LuaState L) {
            // The answer depends only on whether an activity exists: true with one, false without,
            // and no banner state is read.
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                L.pushBoolean(false);
                return 1;
            }

            L.pushBoolean(true);
            return 1;
        }
    }

    private class LoadBanner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "loadBanner";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }

            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }
                }
            });

            return 0;
        }
    }

    private class ShowBanner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showBanner";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }

            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }
                    // Runs on the UI thread and reaches the ad module through the instance that
                    // init set up.
                    GameExtManager.getInstance().getAdExtensionFragment().showBannerAd();
                }
            });

            return 0;
        }
    }

    private class HideBanner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hideBanner";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }

            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }

                    // Mirrors showBanner: the UI-thread task re-checks the activity, then asks the
                    // ad module to hide the banner.
                    GameExtManager.getInstance().getAdExtensionFragment().hideBannerAd();
                }
            });
            return 0;
        }
    }

    private class IsRewardedVideoLoaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isRewardedVideoLoaded";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                L.pushBoolean(false);
                return 1;
            }

            // Unlike the show functions, this asks the ad module on the calling Lua thread and
            // returns its answer directly as a boolean.
            L.pushBoolean(GameExtManager.getInstance().getAdExtensionFragment().isRewardPrepared());

            return 1;
        }
    }

    private class LoadRewardedVideo implements NamedJavaFunction {
        @Override
        public String getName() {
            return "loadRewardedVideo";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }

            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }
                }
            });

            return 0;
        }
    }

    private class ShowRewardedVideo implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showRewardedVideo";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }
            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }
                    // Lua gets the outcome as events, not as a return value: invoke returns 0 at
                    // once, and the callback dispatches later through the runtime task queue.
                    GameExtManager.getInstance().getAdExtensionFragment().showVideoAd(new IMovieRewardCallback() {
                        @Override
                        public void onShowSuccess() {
                            // A successful show sends two events in this order: onRewarded, then
                            // onAdHidden. Without a listener from init there is no one to tell.
                            if (dispatcher == null) {
                                return;
                            }
                            dispatcher.dispatch(createEvent("onRewarded"));
                            dispatcher.dispatch(createEvent("onAdHidden"));
                        }

                        @Override
                        public void onShowFail() {
                            if (dispatcher == null) {
                                return;
                            }
                            // A failed show sends one event, onAdFailedToShow, with the same fixed
                            // unitId and type as the success events.
                            dispatcher.dispatch(createEvent("onAdFailedToShow"));
                        }
                    });
                }
            });
            return 0;
        }
    }

    private class IsInterstitialLoaded implements NamedJavaFunction {

        @Override
        public String getName() {
            // Lua must call this function as isInterstitialVideoLoaded, the string returned here,
            // not by the class name.
            return "isInterstitialVideoLoaded";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                L.pushBoolean(false);
                return 1;
            }

            // Like isBannerLoaded, this reports true whenever an activity exists.
            L.pushBoolean(true);
            return 1;
        }
    }

    private class LoadInterstitialVideo implements NamedJavaFunction {
        @Override
        public String getName() {
            return "loadInterstitialVideo";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }

            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }
                }
            });

            return 0;
        }
    }


    private class ShowInterstitialVideo implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showInterstitialVideo";
        }

        @Override
        public int invoke(LuaState L) {
            CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

            if (corona == null) {
                return 0;
            }

            corona.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity corona = CoronaEnvironment.getCoronaActivity();

                    if (corona == null) {
                        return;
                    }
                    // Shows the interstitial through the ad module; no event is sent back to Lua
                    // for it.
                    GameExtManager.getInstance().getAdExtensionFragment().showInterstitial();
                }
            });

            return 0;
        }
    }

    public class GetDpWidth implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getDpWidth";
        }

        @Override
        public int invoke(LuaState luaState) {

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                // Without an activity this returns false instead of a number, so Lua callers need
                // to check the type of the result.
                luaState.pushBoolean(false);
                return 1;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // dp is pixels divided by density, so a 1080 px width at density 3.0 gives 360 dp. The
            // height is computed only for the log line.
            float dpHeight = metrics.heightPixels / metrics.density;
            float dpWidth = metrics.widthPixels / metrics.density;

            Log.d(EVENT_NAME, "dpWidth -> " + dpWidth + ", dpHeight -> " + dpHeight);
            // Only the width goes back to Lua, as a single number.
            luaState.pushNumber(dpWidth);

            return 1;
        }
    }


}
