// Stand-in for the Branch discovery search SDK's configuration, which no registry serves here: the search
// service address (a *.example placeholder until set), the Branch key, the advertising id and the country.
package io.branch.search;

public class BranchConfiguration {
    private String url = "https://branch-search.example/v1/search";
    private String branchKey;
    private String googleAdId;
    private String countryCode;

    public String getUrl() {
        return url;
    }

    public String getBranchKey() {
        return branchKey;
    }

    public String getGoogleAdID() {
        return googleAdId;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
