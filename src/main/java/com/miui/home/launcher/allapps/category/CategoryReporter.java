/*
 * Sends an analytics event, tagged with its source, when the app-group editor is entered, and
 * writes the same action to logcat.
 */
package com.miui.home.launcher.allapps.category;

import android.util.Log;

import com.mi.launcher.analytics.EventBuilder;

public final class CategoryReporter {
    public static void reportEditAppGroup(int i) {
        EventBuilder.create("Enter_Edit_App_Group").addParam("source", i).send();
        logCategoryAction("Enter_Edit_App_Group", String.valueOf(i));
    }

    /**
     * Action "Enter_Edit_App_Group" with name "3" logs " category action:Enter_Edit_App_Group cate
     * name: 3".
     */
    public static void logCategoryAction(String action, String name) {
        StringBuilder sb = new StringBuilder(" category action:");
        sb.append(action);
        sb.append(" cate name: ");
        sb.append(name);
        Log.i("CategoryReport", sb.toString());
    }
}
