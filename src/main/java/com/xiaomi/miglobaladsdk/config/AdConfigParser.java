/*
 * Turns config text into a map from slot id to PlacementData. A caller first takes the config
 * string out of the server's answer with extractConfig, then passes it to create. create checks
 * the text with isValid and builds each slot through parsePosition. The parser only exposes the
 * resulting map. Text that fails validation, or that throws while the slots are being parsed,
 * yields null rather than a partly filled parser.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.Const;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad network config of every slot. The config server's answer is a JSON array whose entry with
 * ct "1" carries the config as its "app" string (the same layout as the report and log-event
 * configs). The config itself, and the default config asset, read:
 * <pre>
 * {"adPositions":[{"posId":"1.339.4.3", "posName":"...", "extraInfo":"...", "isBid":false,
 *   "timeout":8000, "parallelismDegree":-1, "xoutMinutes":1440, "highEndProtection":false,
 *   "dsps":[{"adType":"mi", "placementId":"...", "appId":"...", "priority":1, "weight":0,
 *            "isClosed":false}, ...]}, ...]}
 * </pre>
 * A slot's networks are tried in ascending priority. Missing numbers take the defaults below.
 */
class AdConfigParser {
    private static final String TAG = "ConfigResponse";
    private static final int DEFAULT_TIMEOUT_MS = 8000;
    private static final int DEFAULT_XOUT_MINUTES = 24 * 60;

    /**
     * The parsed form of one slot: its networks as beans in priority order, plus the slot's extra
     * info and bid flag, which are also copied into every bean.
     */
    static class PlacementData {
        List<AdConfigBean> beans;
        String extraInfo;
        boolean bid;
    }

    /**
     * Filled only inside create; getPlacements hands out this live map.
     */
    private final Map<String, PlacementData> placements = new HashMap<>();

    private AdConfigParser() {
    }

    Map<String, PlacementData> getPlacements() {
        return placements;
    }

    /** The "app" string of the first entry with ct "1", or "" when there is none. */
    static String extractConfig(String response) {
        try {
            JSONArray entries = new JSONArray(response);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // A response that is not an array, or an entry before the match that is not an
                // object, ends the scan in the catch, so "" is returned. A matching entry with no
                // "app" key also gives "", because optString falls back to it.
                if (Const.CONFIG_TYPE_DSP[0].equals(entry.optString("ct"))) {
                    return entry.optString("app");
                }
            }
        } catch (Exception e) {
            Log2.exception(TAG, "extractConfig error", e);
        }
        return "";
    }

    static boolean isValid(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        try {
            // Only the presence of the adPositions array is checked here; the individual entries
            // are screened one by one in create.
            return new JSONObject(config).optJSONArray("adPositions") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Null when the text is not a valid config. */
    static AdConfigParser create(String config) {
        if (!isValid(config)) {
            return null;
        }
        try {
            AdConfigParser parser = new AdConfigParser();
            JSONArray positions = new JSONObject(config).getJSONArray("adPositions");
            for (int i = 0; i < positions.length(); i++) {
                JSONObject position = positions.optJSONObject(i);
                // Entries that are not objects or lack a posId are skipped. If two entries share a
                // posId, the later one replaces the earlier in the map.
                if (position == null || TextUtils.isEmpty(position.optString("posId"))) {
                    continue;
                }
                PlacementData data = parsePosition(position);
                parser.placements.put(position.optString("posId"), data);
            }
            return parser;
        } catch (Exception e) {
            Log2.exception(TAG, "ConfigResponse create error", e);
            return null;
        }
    }

    private static PlacementData parsePosition(JSONObject position) {
        final String posId = position.optString("posId");
        PlacementData data = new PlacementData();
        // The null fallback keeps an absent extraInfo as null rather than "", and the same holds
        // for posName and the network ids below.
        data.extraInfo = position.optString("extraInfo", null);
        data.bid = position.optBoolean("isBid", false);
        final List<JSONObject> dspJsons = new ArrayList<>();
        JSONArray dsps = position.optJSONArray("dsps");
        for (int i = 0; dsps != null && i < dsps.length(); i++) {
            JSONObject dsp = dsps.optJSONObject(i);
            if (dsp != null) {
                dspJsons.add(dsp);
            }
        }
        // Integer.compare cannot overflow as a subtraction could. Collections.sort is stable, so
        // networks with equal priority keep their order from the array. A missing priority counts
        // as 0, so priorities 2, missing, 1 sort as missing, 1, 2.
        Collections.sort(dspJsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("priority"), b.optInt("priority"));
            }
        });
        data.beans = new ArrayList<>();
        for (JSONObject dsp : dspJsons) {
            // The slot-level timeout, parallelism, xout and protection values are repeated in each
            // network's bean. A missing weight reads as 0. A network marked isClosed is still
            // built, only with enabled set to false, so skipping it is left to whoever reads the
            // beans.
            data.beans.add(new AdConfigBean.Builder()
                    .setPosId(posId)
                    .setPosName(position.optString("posName", null))
                    .setExtraInfo(data.extraInfo)
                    .setIsBid(data.bid)
                    .setTimeout(position.optInt("timeout", DEFAULT_TIMEOUT_MS))
                    .setParallelismDegree(position.optInt("parallelismDegree", Const.DEFAULT_DSP_PARALLELISM_DEGREE))
                    .setXoutMinutes(position.optInt("xoutMinutes", DEFAULT_XOUT_MINUTES))
                    .setHighEndProtection(position.optBoolean("highEndProtection", false))
                    .setAdType(dsp.optString("adType", null))
                    .setPlacementId(dsp.optString("placementId", null))
                    .setAppId(dsp.optString("appId", null))
                    .setPriority(dsp.optInt("priority"))
                    .setSortWeight(dsp.optInt("weight"))
                    .setEnabled(!dsp.optBoolean("isClosed", false))
                    .build());
        }
        return data;
    }
}
