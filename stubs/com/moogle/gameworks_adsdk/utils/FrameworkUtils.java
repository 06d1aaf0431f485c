// Working replacement for the ad SDK's file and JSON helpers, on the android-all org.json.
package com.moogle.gameworks_adsdk.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FrameworkUtils {
    private FrameworkUtils() {
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String StreamToString(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** The text of an asset, or null when it can't be read. */
    public static String ReadTextFileFromAssets(Context context, String fileName) {
        try {
            return StreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    /** The members of a flat JSON object as strings; empty for anything else. */
    public static Map<String, String> JsonMapConverter(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }
}
