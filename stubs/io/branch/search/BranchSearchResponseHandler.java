// Stand-in for the Branch discovery search SDK's answer reader, which no registry serves here. It turns the
// search service's JSON answer into a BranchSearchResult for the callback:
// {"session_id": "...", "results": [{"name", "package_name", "url", "score",
//   "deep_links": [{"name", "image_url", "app_icon_url", "click_tracking_link", "uri_scheme", "web_link"}]}]}
// A failed request or an answer without "results" goes to onBranchSearchError.
package io.branch.search;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class BranchSearchResponseHandler implements URLConnectionTask.IURLConnectionEvents {
    private final IBranchSearchEvents callback;
    private final BranchSearchRequest request;

    public BranchSearchResponseHandler(IBranchSearchEvents callback, BranchSearchRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onResult(JSONObject response) {
        if (callback == null) {
            return;
        }
        JSONArray results = response == null ? null : response.optJSONArray("results");
        if (results == null) {
            callback.onBranchSearchError(new BranchSearchError(BranchSearchError.ERR_CODE.REQUEST_ERR));
            return;
        }
        BranchSearchResult result = new BranchSearchResult(request, response.optString("session_id"));
        for (int i = 0; i < results.length(); i++) {
            JSONObject app = results.optJSONObject(i);
            if (app == null) {
                continue;
            }
            String packageName = app.optString("package_name");
            ArrayList<BranchLinkResult> links = new ArrayList<>();
            JSONArray deepLinks = app.optJSONArray("deep_links");
            for (int j = 0; deepLinks != null && j < deepLinks.length(); j++) {
                JSONObject link = deepLinks.optJSONObject(j);
                if (link != null) {
                    links.add(new BranchLinkResult(packageName, link));
                }
            }
            result.apps.add(new BranchAppResult(app.optString("name"), packageName, app.optString("url"),
                    links.isEmpty() ? null : links.get(0), (float) app.optDouble("score", 0), links));
        }
        callback.onBranchSearchResult(result);
    }
}
