// Stand-in for the vendor preinstall-ad service's ad record, which no registry serves here.
package com.miui.msa.preinstall.v1;

public class PreinstallAdInfo {
    private String packageName;
    private String iconUri;
    private String title;

    public String getPackageName() {
        return packageName;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getTitle() {
        return title;
    }
}
