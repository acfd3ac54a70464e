/*
 * Holds a sprite's tap behaviour as an integer id plus, for four ids, a subclass carrying its
 * setting. create maps an id to the right subclass with empty settings; copy is overridden per
 * subclass so that SpriteData.copy, and through it FreeStyle.copy, gets a type with the same id
 * and settings.
 */
package com.miui.home.launcher.upsidescene.data;

import android.content.ComponentName;

/**
 * What a sprite does when tapped, by type id: 0 nothing (decoration), 1 start an app, 2 leave
 * the free style, 3 open the app drawer, 4 show a launcher gadget, 5 show an app widget, 7 switch
 * a system toggle.
 */
public class SpriteType {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_DRAWER = 3;
    public static final int TYPE_GADGET = 4;
    public static final int TYPE_APP_WIDGET = 5;
    public static final int TYPE_TOGGLE = 7;

    public final int typeId;

    /**
     * Package-private: outside this package, instances come from create or the public subclass
     * constructors.
     */
    SpriteType(int typeId) {
        this.typeId = typeId;
    }

    /**
     * A new type of the given id, with empty settings.
     */
    public static SpriteType create(int typeId) {
        switch (typeId) {
            case TYPE_APP:
                return new AppType();
            case TYPE_GADGET:
                return new GadgetType(0);
            case TYPE_APP_WIDGET:
                return new AppWidgetType(-1);
            case TYPE_TOGGLE:
                return new ToggleType();
            default:
                return new SpriteType(typeId);
        }
    }

    /**
     * Keeps only the id; each subclass with a setting overrides this, and a new one must too or
     * its copies lose that setting.
     */
    SpriteType copy() {
        return new SpriteType(typeId);
    }

    public static final class AppType extends SpriteType {
        public ComponentName component;

        public AppType() {
            super(TYPE_APP);
        }

        @Override
        SpriteType copy() {
            AppType copy = new AppType();
            // ComponentName is immutable, so sharing the reference still leaves the copies
            // independent.
            copy.component = component;
            return copy;
        }
    }

    public static final class GadgetType extends SpriteType {
        /**
         * Final, so a gadget sprite's id is fixed when it is built; create uses 0.
         */
        private final int gadgetId;

        public GadgetType(int gadgetId) {
            super(TYPE_GADGET);
            this.gadgetId = gadgetId;
        }

        public int getGadgetId() {
            return gadgetId;
        }

        @Override
        SpriteType copy() {
            return new GadgetType(gadgetId);
        }
    }

    public static final class AppWidgetType extends SpriteType {
        private final int appWidgetId;

        public AppWidgetType(int appWidgetId) {
            super(TYPE_APP_WIDGET);
            this.appWidgetId = appWidgetId;
        }

        public int getAppWidgetId() {
            return appWidgetId;
        }

        @Override
        SpriteType copy() {
            return new AppWidgetType(appWidgetId);
        }
    }

    public static final class ToggleType extends SpriteType {
        /**
         * Final and created per instance, so copy writes the name into the copy's own ToggleInfo
         * instead of sharing this one.
         */
        public final ToggleInfo toggleInfo = new ToggleInfo();

        public ToggleType() {
            super(TYPE_TOGGLE);
        }

        @Override
        SpriteType copy() {
            ToggleType copy = new ToggleType();
            copy.toggleInfo.toggleName = toggleInfo.toggleName;
            return copy;
        }
    }

    /**
     * The toggle a toggle sprite switches, by the host's toggle name.
     */
    public static final class ToggleInfo {
        public String toggleName;
    }
}
