// Stand-in for Corona's CoronaLua helpers: listener references and event tables on a LuaState.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

public final class CoronaLua {
    public static final int REFNIL = -1;

    private static final Map<Integer, Object> references = new HashMap<>();
    private static int nextReference = 1;

    private CoronaLua() {
    }

    /** A function, or a table that holds a function under the event's name. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        Object value = L.toJavaObject(index, Object.class);
        return value instanceof JavaFunction
                || value instanceof Map && ((Map<?, ?>) value).get(eventName) instanceof JavaFunction;
    }

    /** Keeps the value at index alive until deleteRef and returns its reference. */
    public static int newRef(LuaState L, int index) {
        references.put(nextReference, L.toJavaObject(index, Object.class));
        return nextReference++;
    }

    public static void deleteRef(LuaState L, int reference) {
        references.remove(reference);
    }

    /** Pushes an event table whose name field is eventName. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * Pops the event on top and calls the referenced listener with it: a function as
     * listener(event), a table as listener[event.name](listener, event). Nothing is called for
     * REFNIL or a deleted reference.
     */
    public static void dispatchEvent(LuaState L, int listenerReference, int nresults) throws Exception {
        Object event = L.toJavaObject(-1, Object.class);
        L.pop(1);
        Object listener = references.get(listenerReference);
        if (listener instanceof JavaFunction) {
            L.pushJavaObject(listener);
            L.pushJavaObject(event);
            L.call(1, nresults);
        } else if (listener instanceof Map) {
            L.pushJavaObject(((Map<?, ?>) listener).get(((Map<?, ?>) event).get("name")));
            L.pushJavaObject(listener);
            L.pushJavaObject(event);
            L.call(2, nresults);
        }
    }
}
