/*
 * Picks a home-screen grid and icon metrics for the current display. The context constructor
 * measures the display's size range in dp and loads every profile from the device_profiles XML. It
 * sorts the profiles by Euclidean distance to the measured point, copies the integer grid values
 * from the nearest one, and blends icon size, text scale and padding from up to three of the
 * nearest by inverse-distance weighting. Partner resources may then override rows, columns and
 * icon size. The portrait and landscape layouts and the workspace size are then derived from the
 * real screen size.
 */
package com.miui.home.launcher;

import android.os.Build;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParserException;

public final class DeviceProfile {
    String profileName;
    float minWidth;
    float minHeight;
    public int numRows;
    public int numColumns;
    int profileResId;
    public float iconSize;
    public float iconTextScale;
    float iconPadding;
    /**
     * Icon padding divided by icon size; it is recomputed at the end of the context constructor so
     * that it reflects a partner icon size override.
     */
    public float iconRatio;
    public int hotseatCount;
    public int iconRows;
    public int iconColumns;
    @Deprecated
    int maxRows;
    public ProfileLayout portraitProfile;
    public ProfileLayout landscapeProfile;

    public Point workspaceSize;
    public int iconBitmapSize;

    private static float targetMinSize = 60.0f;
    /**
     * How many of the nearest sorted profiles interpolate blends; the loop index is compared
     * against this float.
     */
    private static float maxNeighborCount = 3.0f;
    /**
     * With the scale below, a profile at distance d gets weight 100000 / d^5, so nearer profiles
     * dominate quickly: at d = 10 the weight is 1, and at d = 20 it is 0.03125.
     */
    private static float distanceExponent = 5.0f;
    private static float distanceScale = 100000.0f;

    public DeviceProfile() {
    }

    /**
     * Copies every loaded field so that interpolate can scale the copy in place without changing
     * the profile held in the sorted list; iconPadding goes into the last float slot and iconRatio
     * is recomputed.
     */
    private DeviceProfile(DeviceProfile other) {
        this(other.profileName, other.minWidth, other.minHeight, other.numRows, other.numColumns, other.iconRows, other.iconColumns, other.maxRows, other.iconSize,
                other.iconTextScale, other.hotseatCount, other.iconPadding, other.profileResId);
    }

    private DeviceProfile(String gridName, float minWidthDps, float minHeightDps, int numRows, int numColumns,
                          int iconRows, int iconColumns, int maxRows, float iconSize, float iconTextSize, int hotseatCount, float defaultIconSize,
                          int profileResId) {
        this.profileName = gridName;
        this.minWidth = minWidthDps;
        this.minHeight = minHeightDps;
        this.numRows = numRows;
        this.numColumns = numColumns;
        this.iconRows = iconRows;
        this.iconColumns = iconColumns;
        this.maxRows = maxRows;
        this.iconSize = iconSize;
        this.iconTextScale = iconTextSize;
        this.hotseatCount = hotseatCount;
        this.iconPadding = defaultIconSize;
        this.profileResId = profileResId;
        // With an iconSize of 0, the float division gives infinity or NaN instead of throwing.
        this.iconRatio = this.iconPadding / this.iconSize;
    }

    @TargetApi(Build.VERSION_CODES.M)
    DeviceProfile(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Point realSize = new Point();
        Point smallestSize = new Point();
        Point largestSize = new Point();
        display.getCurrentSizeRange(smallestSize, largestSize);

        // minWidth is the shorter side of the smallest size the display reports, and minHeight is
        // the shorter side of the largest, both in dp; every profile is measured against this
        // point.
        minWidth = LauncherUtils3.pxToDp(Math.min(smallestSize.x, smallestSize.y), outMetrics);
        minHeight = LauncherUtils3.pxToDp(Math.min(largestSize.x, largestSize.y), outMetrics);
        // These local copies are what the comparator captures; they shadow the fields for the rest
        // of the constructor but hold the same values.
        float minWidth = this.minWidth;
        float minHeight = this.minHeight;
        ArrayList<DeviceProfile> deviceProfileList1 = loadProfiles(context);

        Collections.sort(deviceProfileList1, new Comparator<DeviceProfile>() {
            @Override
            public final int compare(DeviceProfile o1, DeviceProfile o2) {
                return Float.compare(distance(minWidth, minHeight, o1.minWidth, o1.minHeight),
                        distance(minWidth, minHeight, o2.minWidth, o2.minHeight));
            }
        });
        DeviceProfile interpolatedDeviceProfileOut = interpolate(this.minWidth, minHeight, deviceProfileList1);
        // After sorting, index 0 is the nearest profile, and rows, columns, hotseat count and the
        // other integers are taken from it unblended. An empty profile list makes this and
        // interpolate throw.
        DeviceProfile closestProfile = deviceProfileList1.get(0);
        this.numRows = closestProfile.numRows;
        this.numColumns = closestProfile.numColumns;
        this.hotseatCount = closestProfile.hotseatCount;
        this.profileResId = closestProfile.profileResId;

        this.iconRows = closestProfile.iconRows;
        this.iconColumns = closestProfile.iconColumns;
        this.maxRows = closestProfile.maxRows;

        this.iconSize = interpolatedDeviceProfileOut.iconSize;

        this.iconBitmapSize = LauncherUtils3.dpToPx(this.iconSize, outMetrics);
        this.iconTextScale = interpolatedDeviceProfileOut.iconTextScale;
        this.iconPadding = interpolatedDeviceProfileOut.iconPadding;

        PartnerResources resources = PartnerResources.get(context.getPackageManager());
        if (resources != null) {
            // -1 marks a value the partner did not supply; only positive values later replace the
            // profile ones.
            int rows = -1;
            int columns = -1;
            float iconSize = -1.0f;
            try {
                int resId = resources.resources.getIdentifier("grid_num_rows", "integer", resources.packageName);
                if (resId > 0) {
                    rows = resources.resources.getInteger(resId);
                }
                resId = resources.resources.getIdentifier("grid_num_columns", "integer", resources.packageName);
                if (resId > 0) {
                    columns = resources.resources.getInteger(resId);
                }
                resId = resources.resources.getIdentifier("grid_icon_size_dp", "dimen", resources.packageName);
                if (resId > 0) {
                    // The partner dimension is read in pixels and turned back into dp so that it
                    // is comparable with the profile icon size.
                    iconSize = LauncherUtils3.pxToDp(
                            resources.resources.getDimensionPixelSize(resId), outMetrics);
                }
                // Rows and columns are replaced only as a pair, so a partner that gives just one
                // of them leaves the grid unchanged. All reads finish before any field is written,
                // so a NotFoundException leaves every profile-derived value in place.
                if (rows > 0 && columns > 0) {
                    this.numRows = rows;
                    this.numColumns = columns;
                }
                if (iconSize > 0) {
                    // iconBitmapSize was computed above from the interpolated size and is
                    // recomputed here from the override.
                    this.iconSize = iconSize;
                    this.iconBitmapSize = LauncherUtils3.dpToPx(this.iconSize, outMetrics);
                }
            } catch (Resources.NotFoundException e) {
                Log.e("Launcher.Partner", "Invalid Partner grid resource!", e);
            }
        }
        this.iconRatio = this.iconPadding / this.iconSize;
        display.getRealSize(realSize);
        int smallSide = Math.min(realSize.x, realSize.y);
        int largeSide = Math.max(realSize.x, realSize.y);
        // The portrait and landscape layouts get the real long and short sides in swapped order,
        // together with the reported size range.
        this.portraitProfile = new ProfileLayout(context, this, smallestSize, largestSize, largeSide, smallSide, true);
        this.landscapeProfile = new ProfileLayout(context, this, smallestSize, largestSize, smallSide, largeSide, false);

        Configuration configuration = context.getResources().getConfiguration();
        // On displays at least 720 dp wide, the workspace width grows with the aspect ratio: at
        // 1600 by 2560 pixels the factor is about 1.0077 + 1.6 × 0.3077 ≈ 1.5, so the width is
        // near 3840. Otherwise the width is twice the short side or the long side, whichever is
        // larger, so 1080 by 2340 gives 2340 by 2340.
        if (configuration.smallestScreenWidthDp >= 720) {
            this.workspaceSize = new Point((int) (largeSide * (1.0076923f + largeSide / (float) smallSide * 0.30769226f)), largeSide);
        } else {
            this.workspaceSize = new Point(Math.max(smallSide * 2, largeSide), largeSide);
        }
    }

    private static ArrayList<DeviceProfile> loadProfiles(Context context) {
        ArrayList<DeviceProfile> gridProfiles = new ArrayList<>();
        // try-with-resources closes the parser. The loop stops at the end tag matching the
        // starting depth or at the end of the document, and it reads every profile element at any
        // depth in between.
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.device_profiles)) {
            final int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlResourceParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlResourceParser.END_DOCUMENT) {
                if (type == XmlResourceParser.START_TAG && "profile".equals(parser.getName())) {
                    TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                            R.styleable.InvariantDeviceProfile);
                    // Attributes are read by index into the styleable, and several fall back to
                    // other values: icon rows to numRows, icon columns, the deprecated maxRows and
                    // hotseat count to numColumns, and padding to iconSize.
                    int numRows = array.getInt(12, 0);
                    int numColumns = array.getInt(8, 0);
                    float iconSize = array.getFloat(2, 0);
                    DeviceProfile profile = new DeviceProfile(
                            array.getString(7),
                            array.getFloat(6, 0),
                            array.getFloat(5, 0),
                            numRows,
                            numColumns,
                            array.getInt(10, numRows),
                            array.getInt(9, numColumns),
                            array.getInt(4, numColumns),
                            iconSize,
                            array.getFloat(3, 0),
                            array.getInt(11, numColumns),
                            array.getFloat(1, iconSize),
                            array.getResourceId(0, 0));
                    gridProfiles.add(profile);
                    // The typed array is recycled after each profile, as the platform expects for
                    // obtained styled attributes.
                    array.recycle();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Parse and read failures are rethrown unchecked, so a broken profile resource stops
            // construction.
            throw new RuntimeException(e);
        }
        return gridProfiles;
    }

    static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    // Inverse-distance weighted average of the closest profiles.
    private static DeviceProfile interpolate(float minWidth, float minHeight, ArrayList<DeviceProfile> gridProfiles) {
        DeviceProfile last = gridProfiles.get(0);
        // An exact match is returned directly and skips weighting; the returned object is the list
        // entry itself.
        if (distance(minWidth, minHeight, last.minWidth, last.minHeight) == 0.0f) {
            return last;
        }

        DeviceProfile out = new DeviceProfile();
        float outWeight = 0.0f;
        // Worked example: with two profiles at distances 10 and 20 and icon sizes 48 and 56, the
        // weights are 1 and 0.03125, giving (48 + 1.75) / 1.03125 ≈ 48.24.
        for (int i = 0; i < gridProfiles.size() && i < maxNeighborCount; ++i) {
            DeviceProfile p = new DeviceProfile(gridProfiles.get(i));
            float dist = distance(minWidth, minHeight, p.minWidth, p.minHeight);
            float weight = Float.compare(dist, 0f) == 0
                    ? Float.POSITIVE_INFINITY
                    : (float) (distanceScale / Math.pow(dist, distanceExponent));
            outWeight += weight;
            DeviceProfile scaledProfile = p.scale(weight);
            out.iconSize += scaledProfile.iconSize;
            out.iconTextScale += scaledProfile.iconTextScale;
            out.iconPadding += scaledProfile.iconPadding;
        }
        // Dividing by the summed weight turns the accumulated weighted sums into weighted
        // averages; only the three blended fields carry values in the result.
        return out.scale(1f / outWeight);
    }

    /**
     * Multiplies the three blended fields in place and returns the same object, so callers must
     * own the instance being scaled.
     */
    private DeviceProfile scale(float scale) {
        this.iconSize *= scale;
        this.iconTextScale *= scale;
        this.iconPadding *= scale;
        return this;
    }
}
