/*
 * Builds NewsFlowItem beans from single doc JSON strings for BaseDataParser.parseList. It copies
 * flat fields, keeps only the first entry of the width, height and tag arrays, and pulls tracking
 * fields out of the nested "extra" string. It then filters items by style. A null result makes
 * parseList skip the doc.
 */
package com.mi.android.newsflow.parser;

import android.text.TextUtils;

import com.mi.android.newsflow.bean.NewsFlowBean;
import com.mi.android.newsflow.bean.NewsFlowItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsFlowItemParser extends BaseDataParser {

    @Override
    final NewsFlowBean parseItem(String traceId, String response) {
        return parseNewsFlowItem(traceId, response);
    }

    /**
     * Returns null for empty input, malformed JSON, a style that fails isValidStyle, or a style
     * that isBlockedStyle flags.
     */
    private static NewsFlowItem parseNewsFlowItem(String traceId, String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            NewsFlowItem item = new NewsFlowItem();
            JSONObject object = new JSONObject(raw);

            item.traceId = traceId;
            item.docId = object.optString("docId");
            item.title = object.optString("title");
            item.images = object.optString("imgs");
            item.url = object.optString("url");
            item.playUrl = object.optString("playUrl");
            item.shareUrl = object.optString("shareUrl");
            item.source = object.optString("source");
            item.sourceId = object.optString("sourceId");
            item.sourceIcon = object.optString("sourceIcon");
            item.style = object.optInt("style");
            item.publishTime = object.optString("publishTime");
            item.duration = object.optLong("duration");
            item.likes = object.optInt("likes");
            item.views = object.optInt("views");
            item.timestamp = object.optLong("timestamp");
            // docTime is not read from the JSON. It copies the timestamp.
            item.docTime = item.timestamp;
            item.trendId = object.optLong("trendId");
            // These explicit defaults (0 and 1) apply only when the key is absent. For kept items,
            // both values are overwritten with -1 below.
            item.playType = object.optInt("playType", 0);
            item.playModel = object.optInt("playModel", 1);
            item.shares = object.optInt("shares");

            // Only the first width, height and tag are kept. A missing or empty array leaves the
            // bean's existing value untouched.
            JSONArray imageWidths = object.optJSONArray("widths");
            if (imageWidths != null && imageWidths.length() > 0) {
                item.imageWidth = imageWidths.optInt(0);
            }

            JSONArray imageHeights = object.optJSONArray("heights");
            if (imageHeights != null && imageHeights.length() > 0) {
                item.imageHeight = imageHeights.optInt(0);
            }

            JSONArray tags = object.optJSONArray("tags");
            if (tags != null && tags.length() > 0) {
                item.tag = tags.optString(0);
            }

            // "extra" is a nested JSON string. Each helper parses it again, and a missing key
            // gives "" or 0 rather than an error.
            item.extra = object.optString("extra");
            item.eid = getStringField(item.extra, "eid");
            item.stockId = getStringField(item.extra, "stockId");
            item.cpId = getStringField(item.extra, "cpId");
            item.recType = getStringField(item.extra, "recType");
            item.recTime = getLongField(item.extra, "recTime");

            // The order matters: an invalid style is rejected first, then a valid but blocked
            // style is rejected. Every item that survives has playType and playModel set to -1,
            // whatever the JSON held.
            if (NewsFlowBean.StyleRules.isValidStyle(item.style)) {
                if (NewsFlowBean.StyleRules.isBlockedStyle(item.style)) {
                    return null;
                }
                item.playType = -1;
                item.playModel = -1;
            } else {
                return null;
            }

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
