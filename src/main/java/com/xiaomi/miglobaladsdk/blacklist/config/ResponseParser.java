package com.xiaomi.miglobaladsdk.blacklist.config;

import com.miui.zeus.logger.Log2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the blacklist server's answer, a JSON object such as {"status":0,"message":"updated",
 * "version":3,"cacheTime":43200000,"keywords":["word",...]}.
 */
public class ResponseParser {
    private static final String TAG = "MiAdBlacklistConfig";

    /**
     * Each top-level key with its value as text; the keyword array stays JSON text. Empty when the
     * answer is not a JSON object.
     */
    public Map<String, String> parse(String response) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(response);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key).toString());
            }
        } catch (Exception e) {
            Log2.info(TAG, "parse response failed: " + e);
            map.clear();
        }
        return map;
    }

    /** The words of a stored keyword array; empty when the text is not a JSON array. */
    public List<String> parseKeywords(String keywords) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(keywords);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            Log2.info(TAG, "parse keywords failed: " + e);
        }
        return list;
    }
}
