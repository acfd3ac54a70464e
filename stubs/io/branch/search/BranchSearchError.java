// Stand-in for the Branch discovery search SDK's error, which no registry serves here: the kind of failure of a
// search request or of opening a result.
package io.branch.search;

public class BranchSearchError {
    public enum ERR_CODE {
        REQUEST_ERR,
        ROUTING_ERR_UNABLE_TO_OPEN_APP
    }

    public final ERR_CODE errorCode;

    public BranchSearchError(ERR_CODE errorCode) {
        this.errorCode = errorCode;
    }
}
