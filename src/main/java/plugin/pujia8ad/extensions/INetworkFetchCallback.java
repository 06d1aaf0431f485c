/*
 * Receives URL request results; the ad config reads the response body from the "result" entry.
 */
package plugin.pujia8ad.extensions;

import java.util.Map;

public interface INetworkFetchCallback {
    void OnSuccess(Map<String, String> map);

    void OnFail(Map<String, String> map);
}
