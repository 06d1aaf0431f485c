package plugin.china_payment;

import java.util.Map;

/**
 * Receives Payment's results. Each entry of the map becomes a string field of the Lua event, for
 * example phase, productId or message.
 */
public interface EventDispatcher {
  void dispatchEvent(Map<String, String> event);
}
