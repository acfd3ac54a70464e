// Stand-in for the Branch discovery search SDK's result callback, which no registry serves here.
package io.branch.search;

public interface IBranchSearchEvents {
    void onBranchSearchResult(BranchSearchResult result);

    void onBranchSearchError(BranchSearchError error);
}
