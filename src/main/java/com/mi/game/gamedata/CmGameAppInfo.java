package com.mi.game.gamedata;

/**
 * Settings handed to CmGameSdk.init: the app id, the game server host, the region (channel) and
 * the names of the game list and classify tab files.
 */
public class CmGameAppInfo {
    private String appId;
    private String host;
    private String region;
    private String gameListFile;
    private String gameClassifyTabsFile;

    public CmGameAppInfo(String appId, String host, String region) {
        this.appId = appId;
        this.host = host;
        this.region = region;
    }

    public String getAppId() {
        return appId;
    }

    public String getHost() {
        return host;
    }

    public String getRegion() {
        return region;
    }

    public String getGameListFile() {
        return gameListFile;
    }

    public String getGameClassifyTabsFile() {
        return gameClassifyTabsFile;
    }
}
