// Stand-in for Corona's CoronaActivity, the host of the plug-ins. It makes the runtime and fires
// the runtime listeners in Corona's order: create onLoaded, first start onStarted (the host's main
// has required the plug-ins by then), pause onSuspended, resume after a pause onResumed and
// destroy onExiting. Intents that reach onNewIntent go to the registered handlers.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CoronaActivity extends Activity {
    public interface OnNewIntentResultHandler {
        void onHandleNewIntentResult(Intent intent);
    }

    private CoronaRuntime runtime;
    private CoronaRuntimeTaskDispatcher dispatcher;
    private final List<OnNewIntentResultHandler> newIntentHandlers = new ArrayList<>();
    private boolean started;
    private boolean paused;

    public CoronaRuntime getRuntime() {
        return runtime;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }

    public void registerNewIntentResultHandler(OnNewIntentResultHandler handler) {
        newIntentHandlers.add(handler);
    }

    private List<CoronaRuntimeListener> listeners() {
        return new ArrayList<>(CoronaEnvironment.listeners);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new runtime has no plug-ins loaded yet.
        CoronaEnvironment.listeners.clear();
        CoronaEnvironment.activity = this;
        runtime = new CoronaRuntime();
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        for (CoronaRuntimeListener listener : listeners()) listener.onLoaded(runtime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            for (CoronaRuntimeListener listener : listeners()) listener.onStarted(runtime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        for (CoronaRuntimeListener listener : listeners()) listener.onSuspended(runtime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            for (CoronaRuntimeListener listener : listeners()) listener.onResumed(runtime);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (OnNewIntentResultHandler handler : new ArrayList<>(newIntentHandlers)) {
            handler.onHandleNewIntentResult(intent);
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : listeners()) listener.onExiting(runtime);
        CoronaEnvironment.activity = null;
        super.onDestroy();
    }
}
