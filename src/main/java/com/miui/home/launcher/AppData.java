/*
 * Holds what the launcher tracks for one app component: a drawer click count, a new-install flag,
 * an icon color type and a prediction position. It also keeps a seven-slot history with one slot
 * per day, so that a running click total can be turned into a count over a rolling window.
 * AppDataStorage keeps these records in a map keyed by component and stores them as JSON.
 */
package com.miui.home.launcher;

import android.support.annotation.Keep;

import com.miui.home.launcher.util.ComponentKey;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

@Keep
public class AppData {
    public static final int INVALID_POSITION = -1;
    private static final String TAG = "AppData";
    /**
     * Number of daily slots in mCountsPerDayList.
     */
    private static final int LIMIT_DAYS = 7;
    private ComponentKey componentKey;
    //app click count
    private Long clickCountFromDrawer;
    //new installed
    private Boolean isNewInstalled;
    //icon color type
    private Integer iconColorType;
    //prediction position (invalid is -1)
    private Integer predictionPosition;
    /**
     * Day of the last click update, used by setClickCountFromDrawer to choose between adding to
     * today's slot and rolling the window.
     */
    private String mLastClickDate;
    /**
     * Oldest day first; the last element is the slot for the day in mLastClickDate.
     */
    private LinkedList<Integer> mCountsPerDayList;

    /**
     * A new record starts with zero counts, no new-install flag, an invalid prediction position,
     * seven zero slots and today's date.
     */
    AppData(ComponentKey componentKey) {
        this.componentKey = componentKey;
        this.clickCountFromDrawer = 0L;
        this.isNewInstalled = false;
        this.iconColorType = 0;
        mLastClickDate = getCurrentDate();
        this.predictionPosition = INVALID_POSITION;
        initCountsList();
    }

    private void initCountsList() {
        mCountsPerDayList = new LinkedList<>();
        for (int i = 0; i < LIMIT_DAYS; i++) {
            mCountsPerDayList.add(0);
        }
    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Year, month and day digits in the default time zone, so two strings are equal exactly
        // when they name the same calendar day.
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    public ComponentKey getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(ComponentKey componentKey) {
        this.componentKey = componentKey;
    }

    public Long getClickCountFromDrawer() {
        return clickCountFromDrawer;
    }

    public void setClickCountFromDrawer(long currentTotalCount) {
        // The window can be null when a record is built from JSON without it, so it is rebuilt
        // here with today's date.
        if (mCountsPerDayList == null) {
            initCountsList();
            mLastClickDate = getCurrentDate();
        }
        // On the same day, today's slot goes up by one for each call with a non-zero total and is
        // set to 0 when the total is 0; the stored count is the given total as it is.
        if (getCurrentDate().equals(mLastClickDate)) {
            mCountsPerDayList.set(mCountsPerDayList.size() - 1, currentTotalCount != 0 ? mCountsPerDayList.getLast() + 1 : 0);
            clickCountFromDrawer = currentTotalCount;
        } else {
            // On a new day, the oldest slot is dropped and its value is subtracted from the total,
            // and a new slot holding 1 or 0 is added. For example, a total of 10 with 3 in the
            // oldest slot stores 7. Only one slot is rolled, however many days have passed.
            Integer x = mCountsPerDayList.poll();
            mCountsPerDayList.addLast(currentTotalCount != 0 ? 1 : 0);
            clickCountFromDrawer = currentTotalCount - x;
            mLastClickDate = getCurrentDate();
        }
    }

    public Boolean isNewInstalled() {
        return isNewInstalled;
    }

    public void setNewInstalled(boolean newInstalled) {
        isNewInstalled = newInstalled;
    }

    public Integer getIconColorType() {
        return iconColorType;
    }

    public void setIconColorType(Integer iconColorType) {
        this.iconColorType = iconColorType;
    }

    public Integer getPredictionPosition() {
        return predictionPosition;
    }

    public void setPredictionPosition(Integer position) {
        this.predictionPosition = position;
    }

    @Override
    public String toString() {
        return "AppData{" +
                "componentKey=" + componentKey +
                ", clickCountFromDrawer=" + clickCountFromDrawer +
                ", isNewInstalled=" + isNewInstalled +
                ", iconColorType=" + iconColorType +
                '}';
    }
}
