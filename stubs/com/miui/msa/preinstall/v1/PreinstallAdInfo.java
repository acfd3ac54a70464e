// Stand-in for the vendor preinstall-ad service's ad record, which no registry serves here.
package com.miui.msa.preinstall.v1;

public class PreinstallAdInfo {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
