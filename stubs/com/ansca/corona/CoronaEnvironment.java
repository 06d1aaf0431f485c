// Stand-in for Corona's CoronaEnvironment: the running CoronaActivity and the runtime listeners
// that the loaded plug-ins added.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
    static CoronaActivity activity;
    static final List<CoronaRuntimeListener> listeners = new ArrayList<>();

    private CoronaEnvironment() {
    }

    /** The activity that runs the runtime, or null before it is created and after it is destroyed. */
    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }
}
