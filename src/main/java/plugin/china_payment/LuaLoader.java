/*
 * Exposes a Lua library of four functions (init, purchase, loadProducts, restore) that drive the
 * Payment singleton, and relays its results back to Lua as events. Each Lua call reads its
 * arguments on the Lua thread, then switches to the UI thread to call Payment. Payment's callbacks
 * come back through an EventDispatcher, which switches again onto the Corona runtime thread before
 * firing the stored listener. The listener reference in fListener is set by init and released on
 * exit. Runtime lifecycle hooks are forwarded to Elysium, and init must run before the other
 * functions because Payment builds its store manager only then.
 */
package plugin.china_payment;

import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.moogle.gameworks_payment_java.Elysium;
import com.moogle.gameworks_payment_java.sgame.SGame;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Iterator;
import java.util.Map;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

  /**
   * Used both as the name of every dispatched event and as the log tag; init stores argument 1
   * only if it is a listener for this name.
   */
  private static final String EVENT_NAME = "plugin/china_payment";

  /**
   * Registry reference to the Lua listener: REFNIL until init stores one, and REFNIL again after
   * onExiting releases it. It is read when each event is dispatched, so the listener from the
   * latest init receives events.
   */
  private int fListener = CoronaLua.REFNIL;

  public LuaLoader() {
		// Registering in the constructor lets onStarted and the other lifecycle hooks reach this
		// instance.
		CoronaEnvironment.addRuntimeListener(this);
	}

	@Override
	public int invoke(LuaState luaState) {
		NamedJavaFunction[] functions = {
      new InitWrapper(),
      new PurchaseWrapper(),
      new LoadProductsWrapper(),
      new RestoreWrapper(),
		};
		String libName = luaState.toString( 1 );
		luaState.register( libName, functions );

		// register leaves the library table on the stack, and returning 1 hands that table back to
		// the Lua caller.
		return 1;
	}

  @Override
  public void onLoaded(CoronaRuntime runtime) {
  }

  @Override
  public void onStarted(CoronaRuntime runtime) {
    // Elysium is initialised with the activity before the start hook and the intent handler
    // forward anything to it.
    Elysium.Initalize(CoronaEnvironment.getCoronaActivity());
    Elysium.onActivityStart();
    CoronaEnvironment.getCoronaActivity().registerNewIntentResultHandler(new CoronaActivity.OnNewIntentResultHandler() {
      @Override
      public void onHandleNewIntentResult(Intent intent) {
        Elysium.onActivityNewIntent(intent);
      }
    });
  }

  @Override
  public void onSuspended(CoronaRuntime runtime) {
    Elysium.onActivityPause();
  }

  @Override
  public void onResumed(CoronaRuntime runtime) {
    Elysium.onActivityResume();
  }

  @Override
  public void onExiting(CoronaRuntime runtime) {
    // Released here because the Lua state is going away; resetting to REFNIL keeps a later
    // deleteRef in init from freeing a stale reference.
    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
    fListener = CoronaLua.REFNIL;
    Elysium.onActivityStop();
    Elysium.onActivityDestroy();
  }

  public int init(LuaState L) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(activity == null) {
      return 0;
    }

    // A first argument that is not a listener leaves any previous listener in place; a new
    // listener replaces the old one after the old reference is freed.
    if (CoronaLua.isListener( L, 1, EVENT_NAME)) {
      CoronaLua.deleteRef( L, fListener );
      fListener = CoronaLua.newRef( L, 1 );
		}

    Log.d(EVENT_NAME, "--- finger print ---");
    Log.d(EVENT_NAME, SGame.getFingerprint(activity));

    // Argument 2 is an options table, and checkBoolean requires isDebug to be a boolean. The
    // sandbox is only ever switched on here, never off.
    L.getField(2, "isDebug");
    boolean isDebug = L.checkBoolean(-1);
    L.pop(1);
    if(isDebug) {
      Elysium.EnablePaymentSandbox(isDebug);
    }

    // The Fragment work runs on the UI thread. CreateFragment ignores calls after its first
    // success, so a second init keeps the first dispatcher, which still reads the current
    // fListener.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
          return;
        }

        Payment.GetInstance().CreateFragment(activity, new EventDispatcher() {
          @Override
          public void dispatchEvent(final Map<String, String> event) {
            // Lua may only be touched on the runtime thread, so the event table is built and
            // dispatched inside a runtime task. Each map entry becomes a string field:
            // phase=restore and message=x give event.phase and event.message.
            CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send( new CoronaRuntimeTask() {
              @Override
              public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent( L, EVENT_NAME);
                Iterator<Map.Entry<String, String>> it = event.entrySet().iterator();
                while(it.hasNext()) {
                  Map.Entry<String, String> entry = it.next();
                  L.pushString(entry.getValue());
                  L.setField(-2, entry.getKey());
                }
                try {
                  CoronaLua.dispatchEvent( L, fListener, 0 );
                } catch(Exception ex) {
                  Log.e(EVENT_NAME, "Event dispatcher error", ex);
                }
              }
            });
          }
        });
      }
    });

    // No Lua return values; results arrive later as events.
    return 0;
  }

  public int purchase(LuaState L) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(activity == null) {
      return 0;
    }

    // Argument 1 is a table whose three string fields are required; checkString raises a Lua error
    // if one is missing.
    L.getField(1, "purchaseId");
    final String purchaseId = L.checkString(-1);
    L.pop(1);

    L.getField(1, "itemName");
    final String itemName = L.checkString(-1);
    L.pop(1);

    L.getField(1, "itemDesc");
    final String itemDesc = L.checkString(-1);
    L.pop(1);

    // isConsumable is optional: anything but a boolean, including nil, leaves it false.
    L.getField(1, "isConsumable");
    Boolean isConsumable = false;
    if(L.isBoolean(-1)) {
      isConsumable = L.checkBoolean(-1);
    }
    L.pop(1);
    // Copied into a final variable so the Runnable can capture it.
    final Boolean fisConsumable = isConsumable;

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
          return;
        }

        // Relies on init having created the fragment, because Payment sets its store manager only
        // in CreateFragment.
        Payment.GetInstance().PurchaseItem(purchaseId, itemName, itemDesc, fisConsumable);
      }
    });

    return 0;
  }

  public int loadProducts(LuaState L) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(activity == null) {
      return 0;
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
          return;
        }

        // The price table arrives later as a loadProducts-phase event.
        Payment.GetInstance().RequestPrice();
      }
    });

    return 0;
  }

  public int restore(LuaState L) {
    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
    if(activity == null) {
      return 0;
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity == null) {
          return;
        }

        // Results arrive later as restore-phase events.
        Payment.GetInstance().RestorePurchase();
      }
    });

    return 0;
  }

  /**
   * Each wrapper binds one Lua name to the matching method of the enclosing loader, so all four
   * share its fListener.
   */
  private class InitWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "init";
    }

    @Override
    public int invoke(LuaState L) {
      return init(L);
    }
  }

  private class PurchaseWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "purchase";
    }

    @Override
    public int invoke(LuaState L) {
      return purchase(L);
    }
  }

  private class LoadProductsWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "loadProducts";
    }

    @Override
    public int invoke(LuaState L) {
      return loadProducts(L);
    }
  }

  private class RestoreWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "restore";
    }

    @Override
    public int invoke(LuaState L) {
      return restore(L);
    }
  }
}
