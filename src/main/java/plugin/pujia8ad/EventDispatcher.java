/*
 * Delivers a map of values to one Lua listener as a Corona event. dispatch can be called from any
 * thread. It posts a task to the Corona runtime, which builds an event table named after
 * eventName, copies the map into it and calls the listener reference given at construction.
 */
package plugin.pujia8ad;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;

import org.json.JSONObject;

class EventDispatcher {
    /**
     * Lua registry reference to the listener, fixed at construction; this class never creates or
     * releases it.
     */
    private int listener;
    private String eventName;

    /**
     * @param event 参数map.
     */
    void dispatch(final Map<String, Object> event){
        CoronaActivity corona = CoronaEnvironment.getCoronaActivity();
        // With no Corona activity there is no runtime to post to, so the event is dropped without
        // notice.
        if(corona == null){

            return;
        }

        corona.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime coronaRuntime) {
                LuaState L = coronaRuntime.getLuaState();
                // newEvent pushes a table whose name field is eventName; each setField below
                // writes into that table at index -2 while the value sits on top.
                CoronaLua.newEvent(L, eventName);

                for(Map.Entry<String, Object> item : event.entrySet()){
                    // Only String and JavaFunction values reach Lua; any other type, such as a
                    // number or null, is skipped. For example, {"phase":"init","count":3} gives a
                    // table with phase only.
                    if(item.getValue() instanceof String){
                        L.pushString((String) item.getValue());
                        L.setField(-2, item.getKey());
                    }else if(item.getValue() instanceof JavaFunction){
                        L.pushJavaFunction((JavaFunction) item.getValue());
                        L.setField(-2, item.getKey());
                    }
                }

                try {
                    // Log output. The log is built from the whole map, so values skipped above
                    // still appear in it.
                    Log.d(eventName, new JSONObject(event).toString());

                    // Dispatch event to library's listener.
                    CoronaLua.dispatchEvent(L, listener, 0);
                } catch (Exception ex) {
                    Log.d(eventName, "Event dispatcher error");
                    ex.printStackTrace();
                }
            }
        });
    }

    EventDispatcher(String eventName, int listener) {
        this.eventName = eventName;
        this.listener = listener;
    }
}
