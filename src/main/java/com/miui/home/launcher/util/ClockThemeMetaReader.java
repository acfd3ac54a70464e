/*
 * Scans a fixed theme metadata folder on external storage for clock widget themes and parses each
 * JSON file into a record with titles, a content file path and a preview image path. Field names
 * map to small integer ids so each parser can switch on them, and unknown or null-valued fields
 * are skipped. A theme is returned only when both derived files exist. Unreadable or malformed
 * files are dropped, so one bad file does not stop the scan.
 */
package com.miui.home.launcher.util;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClockThemeMetaReader {
    /**
     * Shared by both parsers, so a key is acted on only where that parser's switch has a case for
     * its id; inside parent resources only localId is read.
     */
    private static Map<String, Integer> KEY_IDS = new HashMap();

    /**
     * Plain result record; any field may be null when the JSON lacked it.
     */
    public static final class ClockTheme {
        public String mrcPath;
        public String previewPath;
        public String title;
        public Map<String, String> titles;
    }

    static final class ParentResource {
        public String localId;

        private ParentResource() {
        }
    }

    static {
        KEY_IDS.put("title", Integer.valueOf(1));
        KEY_IDS.put("titles", Integer.valueOf(2));
        KEY_IDS.put("localId", Integer.valueOf(3));
        KEY_IDS.put("parentResources", Integer.valueOf(4));
    }

    public static List<ClockTheme> loadClockThemes() {
        List<ClockTheme> clockThemes = new ArrayList<>();
        File meta_clock_2x4 = new File("/sdcard/MIUI/theme/.data/" + "meta/" + "clock_2x4/");
        // A missing folder, or a path that is not a directory, yields an empty list rather than
        // null.
        if (meta_clock_2x4.isDirectory()) {
            // listFiles returns null on an I/O error, and that case is also treated as no themes.
            File[] meta = meta_clock_2x4.listFiles();
            if (meta != null) {
                for (File metaFile : meta) {
                    ClockTheme clockTheme = readClockTheme(metaFile);
                    if (clockTheme != null) {
                        clockThemes.add(clockTheme);
                    }
                }
            }
        }
        return clockThemes;
    }

    private static ClockTheme readClockTheme(File file) {
        ClockTheme result = null;
        JsonReader reader = null;
        try {
            ClockTheme item = new ClockTheme();
            reader = new JsonReader(new BufferedReader(new FileReader(file)));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Null values are consumed with skipValue so the reader stays aligned on the next
                // name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    switch (keyToId(name)) {
                        case 1:
                            item.title = reader.nextString();
                            break;
                        case 2:
                            item.titles = readStringMap(reader);
                            break;
                        case 3:
                            // The localId string becomes a file name, so an id abc maps to abc.mrc
                            // under the clock content folder.
                            item.mrcPath = "/sdcard/MIUI/theme/.data/" + "content/" + "clock_2x4/" + reader.nextString() + ".mrc";
                            break;
                        case 4:
                            List<ParentResource> parentResources = readParentResources(reader);
                            if (!parentResources.isEmpty()) {
                                // Only the first parent resource's localId picks the preview
                                // folder; later entries are parsed and ignored.
                                item.previewPath = "/sdcard/MIUI/theme/.data/" + "preview/" + "theme/" + parentResources.get(0).localId + "/preview_clock_2x4_0.png";
                                break;
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            }
            reader.endObject();
            // only themes whose content and preview files both exist are usable
            if (!TextUtils.isEmpty(item.mrcPath)) {
                if (new File(item.mrcPath).exists()) {
                    if (!TextUtils.isEmpty(item.previewPath)) {
                        if (new File(item.previewPath).exists()) {
                            result = item;
                        }
                    }
                }
            }
        } catch (IOException | IllegalStateException exc) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }
        return result;
    }

    private static Map<String, String> readStringMap(JsonReader reader) throws IOException {
        Map<String, String> map = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            // A nested object or array under a key makes nextString throw, which fails the whole
            // theme.
            if (reader.peek() != JsonToken.NULL) {
                map.put(key, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return map;
    }

    private static int keyToId(String key) {
        Integer id = KEY_IDS.get(key);
        // Unknown keys map to 0, which no switch handles, so they fall to the skipping default
        // branch.
        return id != null ? id.intValue() : 0;
    }

    private static List<ParentResource> readParentResources(JsonReader reader) throws IOException {
        List<ParentResource> resources = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            ParentResource item = new ParentResource();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    switch (keyToId(key)) {
                        case 3:
                            item.localId = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            }
            // Every object in the array is added, including one that had no localId.
            resources.add(item);
            reader.endObject();
        }
        reader.endArray();
        return resources;
    }
}
