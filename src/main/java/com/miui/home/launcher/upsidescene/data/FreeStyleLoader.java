/*
 * Turns the theme's description.xml into a FreeStyle in one forward pass. load owns the stream and
 * turns every read, XML or number error into null; parse walks start tags, keeping the scene and
 * screen last opened so each screen joins the latest scene and each sprite the latest screen;
 * parseSprite builds one sprite's type and appearance; intAttr reads every number.
 */
package com.miui.home.launcher.upsidescene.data;

import android.content.ComponentName;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the current theme's free style from its description.xml (see FreeStyleFiles), for the
 * loader, which hands it to the launcher (onFreeStyleLoaded); null when the theme has none.
 * The file:
 * <pre>
 * &lt;freeStyle currentScene="0"&gt;
 *   &lt;scene home="0"&gt;
 *     &lt;screen width="px" height="px"&gt;   (no size: the display's)
 *       &lt;sprite type="3" x="px" y="px" width="px" height="px" appearance="folder"
 *           component="pkg/cls" gadgetId="20" appWidgetId="5" toggle="wifi"/&gt;
 * </pre>
 * type is a SpriteType id; appearance names a folder of state pictures beside the file (none:
 * the type's own look); component, gadgetId, appWidgetId and toggle go with types 1, 4, 5, 7.
 */
public final class FreeStyleLoader {
    private static final String TAG = "FreeStyleLoader";

    private FreeStyleLoader() {
    }

    /**
     * The display size only fills in screens without a width or height; a missing config file
     * gives null before any parsing.
     */
    public static FreeStyle load(DisplayMetrics display) {
        File config = FreeStyleFiles.getConfigFile();
        if (!config.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(config)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            return parse(parser, display);
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            // One bad attribute, such as width="12px", drops the whole style, not just that
            // sprite.
            Log.w(TAG, "Cannot read " + config, e);
            return null;
        }
    }

    private static FreeStyle parse(XmlPullParser parser, DisplayMetrics display) throws IOException, XmlPullParserException {
        FreeStyle freeStyle = new FreeStyle();
        // Nesting is not checked: a screen before any scene is built but kept nowhere, and a
        // sprite before any screen is dropped.
        FreeStyle.Scene scene = null;
        ScreenData screen = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "freeStyle":
                    // Not clamped here; FreeStyle.getCurrentScene clamps it, so currentScene="9"
                    // with two scenes shows the second.
                    freeStyle.currentSceneIndex = intAttr(parser, "currentScene", 0);
                    break;
                case "scene":
                    scene = new FreeStyle.Scene();
                    scene.homeIndex = intAttr(parser, "home", 0);
                    freeStyle.scenes.add(scene);
                    break;
                case "screen":
                    screen = new ScreenData();
                    screen.width = intAttr(parser, "width", display.widthPixels);
                    screen.height = intAttr(parser, "height", display.heightPixels);
                    if (scene != null) {
                        scene.screens.add(screen);
                    }
                    break;
                case "sprite":
                    if (screen != null) {
                        screen.sprites.add(parseSprite(parser));
                    }
                    break;
                default:
                    break;
            }
        }
        return freeStyle;
    }

    private static SpriteData parseSprite(XmlPullParser parser) {
        int typeId = intAttr(parser, "type", SpriteType.TYPE_NONE);
        SpriteType type;
        // Gadget and widget ids are final, so these two types are built with the file's id; create
        // would fix them at 0 and -1.
        switch (typeId) {
            case SpriteType.TYPE_GADGET:
                type = new SpriteType.GadgetType(intAttr(parser, "gadgetId", 0));
                break;
            case SpriteType.TYPE_APP_WIDGET:
                type = new SpriteType.AppWidgetType(intAttr(parser, "appWidgetId", -1));
                break;
            // create gives ids without a subclass, such as 2, 3 or an unknown one, a plain
            // SpriteType.
            default:
                type = SpriteType.create(typeId);
                break;
        }
        if (type instanceof SpriteType.AppType) {
            // unflattenFromString gives null for text without a slash, leaving the sprite with no
            // component.
            String component = parser.getAttributeValue(null, "component");
            ((SpriteType.AppType) type).component = component == null ? null : ComponentName.unflattenFromString(component);
        } else if (type instanceof SpriteType.ToggleType) {
            ((SpriteType.ToggleType) type).toggleInfo.toggleName = parser.getAttributeValue(null, "toggle");
        }
        // The folder is resolved under the free-style root; without one the sprite keeps its
        // type's own look.
        String folder = parser.getAttributeValue(null, "appearance");
        Appearance appearance = folder == null ? new Appearance(Appearance.KIND_DEFAULT)
                : new Appearance.DrawableSource(new File(FreeStyleFiles.getRoot(), folder).getPath());
        SpriteData sprite = new SpriteData(type, appearance);
        sprite.x = intAttr(parser, "x", 0);
        sprite.y = intAttr(parser, "y", 0);
        // A missing size stays 0, which SpriteData reads as the content's own size.
        sprite.width = intAttr(parser, "width", 0);
        sprite.height = intAttr(parser, "height", 0);
        return sprite;
    }

    private static int intAttr(XmlPullParser parser, String name, int fallback) {
        String value = parser.getAttributeValue(null, name);
        // Spaces around the digits are allowed, so " 120 " reads as 120; letters or inner spaces
        // throw NumberFormatException.
        return value == null ? fallback : Integer.parseInt(value.trim());
    }
}
