// Stand-in for the Branch discovery search SDK's entry point, which no registry serves here: the instance (none
// until the SDK is set up), its configuration and the handler that runs one search request at a time.
package io.branch.search;

public class BranchSearch {
    private static BranchSearch instance;

    private final BranchConfiguration configuration = new BranchConfiguration();
    private final BranchSearchNetworkHandler networkHandler = new BranchSearchNetworkHandler();

    public static BranchSearch getInstance() {
        return instance;
    }

    public BranchConfiguration getBranchConfiguration() {
        return configuration;
    }

    public BranchSearchNetworkHandler getNetworkHandler() {
        return networkHandler;
    }
}
