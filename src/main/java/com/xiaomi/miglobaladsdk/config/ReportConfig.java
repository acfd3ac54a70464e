/*
 * Parses the report filter from the cloud config. extractReportApp takes the "app" string of the
 * first array entry whose "ct" is "3". parseReportConfig then reads that string's "selectLogKey"
 * and "selectDsp" arrays into two string lists, which AdConfigManager passes to ReportFilter.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.miui.zeus.logger.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportConfig {

    private final List<String> selectLogKeys = new ArrayList<String>();
    private final List<String> selectDsp =  new ArrayList<String>();

    List<String> getSelectLogKeys() {
        return selectLogKeys;
    }

    List<String> getSelectDsp() {
        return selectDsp;
    }

    /**
     * Returns "" when no entry matches or on any JSON error, without logging. Matching stops at
     * the first "3".
     */
    static String extractReportApp(String response) {
        try {
            JSONArray reportAppsJson = new JSONArray(response);
            String report = "";
            for (int i = 0; i < reportAppsJson.length(); i++) {
                JSONObject json = reportAppsJson.getJSONObject(i);
                String ct = json.getString("ct");
                //取report配置的app
                if ("3".equals(ct)) {
                    report = json.getString("app");
                    break;
                }
            }
            return report;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Both arrays are read before either list is filled. If either key is missing, both lists stay
     * empty, but a non-null object is still returned; only empty input gives null.
     */
    static ReportConfig parseReportConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ReportConfig res = null;
        try {
            res = new ReportConfig();
            JSONObject obj = new JSONObject(json);
            JSONArray selectLogKey = obj.getJSONArray("selectLogKey");
            JSONArray selectDsp = obj.getJSONArray("selectDsp");
            fillList(res.selectLogKeys, selectLogKey);
            fillList(res.selectDsp, selectDsp);
        } catch (Exception e) {
            Log2.exception("ConfigResponse", "ConfigResponse create error", e);
        }
        return res;
    }

    private static void fillList(List<String> contentList, JSONArray jsonArray) {
        if(contentList == null) {
            return;
        }
        if (jsonArray == null) {
            return;
        }
        // Clears, then adds the non-empty entries in order, keeping duplicates.
        contentList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String content = jsonArray.optString(i);
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                contentList.add(content);
            }
        } catch (Exception e) {
        }
    }

}
