package com.miui.home.launcher.layout;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads one tag of a default layout and adds its item; returns the new item's id, or -1.
 */
public interface TagParser {
    long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException;
}
