/*
 * Builds one ContentResolver query, insert, update or delete through chained setters on a single
 * instance, then runs it. connect creates the instance, each with call stores one part (uri,
 * columns, column types, selection, arguments, order, limit or values) and returns the same
 * object, and the final call reads those fields. query walks the cursor and turns each row into a
 * ResultRow of boxed values, typed per column by withType, collected in a Result. queryCount and
 * queryFirst reuse query after setting a flag or a limit. Every final call needs a uri, and insert
 * and update also need values.
 */
package com.miui.calendar.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A simple provider for single task with short time.
 * The method {@link #withUri(Uri)} is mandatory.
 * <p/>
 * The right demo is like this:
 * {@code
 * SimpleProvider.connect(context)
 * .withUri(provider)
 * .withProjection(notification, time, submit)
 * .withType(String.class, Integer.class, String.class) // optional
 * .withSelection(selections)
 * .withArgs(args1, args2)
 * .withOrder(order)
 * .query();}
 */
public class SimpleProvider {

    /**
     * Target of every operation; checkUri rejects the call with IllegalArgumentException while
     * this is null.
     */
    private Uri mUri;
    /**
     * Set only by connect, since the constructor is private.
     */
    private ContentResolver mResolver;
    private String[] mProjections;
    /**
     * Boxed class per projected column, matched by index; null means every column is read as
     * String.
     */
    private Class[] mTypes;
    /**
     * Stays null until the first withSelection, so operations pass a null selection when no
     * condition was added.
     */
    private StringBuilder mSelectionBuilder;
    private String[] mSelectionArgs;
    private String mOrder;
    /**
     * Row cap for query; the row count is at least 1 when it is compared, so -1 never matches and
     * means no cap.
     */
    private int mLimit = -1;
    private ContentValues mValues;
    /**
     * When set, query reads only the cursor's row count and builds no rows.
     */
    private boolean mQueryCount;

    private SimpleProvider() {
    }

    /**
     * Entry point that takes the resolver from the context; every chain starts here or at the
     * resolver overload.
     */
    public static SimpleProvider connect(Context context) {
        SimpleProvider provider = new SimpleProvider();
        provider.mResolver = context.getContentResolver();
        return provider;
    }

    public static SimpleProvider connect(ContentResolver resolver) {
        SimpleProvider provider = new SimpleProvider();
        provider.mResolver = resolver;
        return provider;
    }

    /**
     * Select data by uri.
     */
    public SimpleProvider withUri(Uri uri) {
        mUri = uri;
        return this;
    }

    /**
     * Projection for single row.
     */
    public SimpleProvider withProjection(String... projection) {
        mProjections = projection;
        return this;
    }

    public SimpleProvider withType(Class... columnTypes) {
        mTypes = columnTypes;
        return this;
    }

    /**
     * Select data by single query condition.
     * Elements between each other with "AND" logic operation.
     */
    public SimpleProvider withSelection(String where) {
        // Each condition is wrapped, and later ones are joined with AND.
        // For example, "a=1" then "b=2" gives "(a=1) AND (b=2)".
        if (mSelectionBuilder == null) {
            mSelectionBuilder = new StringBuilder();
            mSelectionBuilder.append("(").append(where).append(")");
        } else {
            mSelectionBuilder.append(" AND (")
                    .append(where).append(")");
        }
        return this;
    }

    /**
     * Select the data by query arguments.
     * All arguments will convert to string.
     */
    public SimpleProvider withArgs(Object... args) {
        // Each argument is turned into text with String.valueOf, so 5 becomes "5" and a null
        // argument becomes the text "null".
        int N = args.length;
        mSelectionArgs = new String[N];
        for (int i = 0; i < N; i++) {
            mSelectionArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /**
     * Same with {@link #withArgs(Object...)}, but more sufficient.
     */
    public SimpleProvider withArgs(String... arguments) {
        // A call with only String arguments picks this overload and stores the caller's array
        // directly.
        mSelectionArgs = arguments;
        return this;
    }

    /**
     * Sort the result by order.
     */
    public SimpleProvider withOrder(String order) {
        mOrder = order;
        return this;
    }

    /**
     * Limit the result count, used for query.
     */
    public SimpleProvider withLimit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * Use with {@link #insert()} and {@link #update()}.
     */
    public SimpleProvider withValues(ContentValues values) {
        mValues = values;
        return this;
    }

    /**
     * Return the first row result, {@link #withLimit(int)} must not also used.
     */
    public Result queryFirst() {
        // Sets the cap to 1 so the loop in query stops after the first row; the Result still holds
        // zero rows when nothing matches.
        return withLimit(1).query();
    }

    /**
     * Query the data count by the condition before.
     */
    public int queryCount() {
        // The count comes from the cursor, not from rows, so the returned Result has no rows and
        // only its count is read.
        mQueryCount = true;
        Result result = query();
        return result.mCount;
    }

    /**
     * Query data by the condition before.
     */
    public Result query() {
        checkUri(mUri);
        String selection = getSelection(mSelectionBuilder);

        Result result = Result.create();

        Cursor cursor = null;
        try {
            // Selection args fill the '?' placeholders of the joined selection in order.
            cursor = mResolver.query(mUri, mProjections, selection, mSelectionArgs, mOrder);
            // A null cursor leaves the result empty with a count of zero.
            if (cursor != null) {
                if (!mQueryCount) {
                    // Column count follows the projection, so withProjection must be set for a row
                    // query.
                    int columnCount = mProjections.length;
                    ensureTypes(columnCount);
                    while (cursor.moveToNext()) {
                        Object[] columnValues = new Object[columnCount];
                        for (int i = 0; i < columnCount; i++) {
                            // Each value is read with the getter for its declared type, by its
                            // position in the projection.
                            columnValues[i] = getCursorValue(cursor, i, mTypes[i]);
                        }
                        ResultRow row = ResultRow.create(columnValues);
                        result.addRow(row);

                        // With a limit of 1 the first row makes the count 1 and the loop stops;
                        // with -1 it reads to the end.
                        if (result.mCount == mLimit) {
                            break;
                        }
                    }
                } else {
                    // query the count of the data.
                    result.mCount = cursor.getCount();
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a value throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public Uri insert() {
        checkUri(mUri);
        checkValues(mValues);
        return mResolver.insert(mUri, mValues);
    }

    public int update() {
        checkUri(mUri);
        checkValues(mValues);
        String selection = getSelection(mSelectionBuilder);
        // A null selection here lets the resolver update every row the uri covers.
        return mResolver.update(mUri, mValues, selection, mSelectionArgs);
    }

    public int delete() {
        checkUri(mUri);
        String selection = getSelection(mSelectionBuilder);
        // As with update, a null selection deletes every row the uri covers.
        return mResolver.delete(mUri, selection, mSelectionArgs);
    }

    /**
     * Fills missing types with String.class so getCursorValue reads text; types given by withType
     * are kept as they are.
     */
    private void ensureTypes(int count) {
        if (mTypes == null) {
            mTypes = new Class[count];
            for (int i = 0; i < count; i++) {
                mTypes[i] = String.class;
            }
        }
    }

    private static void checkUri(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Uri must be specified!");
        }
    }

    private static String getSelection(StringBuilder builder) {
        return builder == null ? null : builder.toString();
    }

    private static void checkValues(ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("ContentValues must be specified!");
        }
    }

    /**
     * A class hold the result.
     * There may be multiple rows of the result.
     */
    public static class Result implements Iterable<ResultRow> {
        private ArrayList<ResultRow> mRows;
        /**
         * Incremented by addRow in row mode and set directly from the cursor in count mode, where
         * no rows are added.
         */
        private int mCount;

        private Result() {
        }

        public static Result create() {
            Result result = new Result();
            result.mRows = new ArrayList<ResultRow>(0);
            return result;
        }

        public void addRow(ResultRow row) {
            mRows.add(row);
            mCount++;
        }

        public boolean isEmpty() {
            // Checks rows only, so a count-only result reports empty even when its count is above
            // zero.
            return mRows == null || mRows.isEmpty();
        }

        public ResultRow getRow(int index) {
            return mRows.get(index);
        }

        public ResultRow getRow() {
            // On an empty result ArrayList.get throws IndexOutOfBoundsException, so check isEmpty
            // first.
            return mRows.get(0);
        }

        public int size() {
            return mRows.size();
        }

        @Override
        public Iterator<ResultRow> iterator() {
            return mRows.iterator();
        }
    }

    /**
     * Represents the item of a row result.
     */
    public static class ResultRow {
        /**
         * Boxed values in projection order; each one's class is the one chosen for its column, or
         * String.
         */
        private Object[] mItems;

        private ResultRow(Object[] items) {
            mItems = items;
        }

        public static ResultRow create(Object[] items) {
            return new ResultRow(items);
        }

        public
        String getItem(int index) {
            // The cast must match the type set for this column, so calling the wrong accessor
            // throws ClassCastException.
            return (String) mItems[index];
        }

        public Short getItemAsShort(int index) {
            return (Short) mItems[index];
        }

        public Integer getItemAsInt(int index) {
            return (Integer) mItems[index];
        }

        public Long getItemAsLong(int index) {
            return (Long) mItems[index];
        }

        public Float getItemAsFloat(int index) {
            return (Float) mItems[index];
        }

        public Double getItemAsDouble(int index) {
            return (Double) mItems[index];
        }

        /**
         * Shortcuts for the first column, handy for single-column projections.
         */
        public String getItem() {
            return getItem(0);
        }

        public Short getItemAsShort() {
            return getItemAsShort(0);
        }

        public Integer getItemAsInt() {
            return getItemAsInt(0);
        }

        public Long getItemAsLong() {
            return getItemAsLong(0);
        }

        public Float getItemAsFloat() {
            return getItemAsFloat(0);
        }

        public Double getItemAsDouble() {
            return getItemAsDouble(0);
        }
    }

    /**
     * Any class other than the five numeric boxes, including String or null, falls through to
     * getString.
     */
    private static Object getCursorValue(Cursor cursor, int columnIndex, Class type) {
        if (Short.class == type) {
            return cursor.getShort(columnIndex);
        } else if (Integer.class == type) {
            return cursor.getInt(columnIndex);
        } else if (Long.class == type) {
            return cursor.getLong(columnIndex);
        } else if (Float.class == type) {
            return cursor.getFloat(columnIndex);
        } else if (Double.class == type) {
            return cursor.getDouble(columnIndex);
        } else {
            return cursor.getString(columnIndex);
        }
    }

    /**
     * Create selection string.
     */
    public static <T> String getSelectionInString(Iterator<T> iterator, Class type) {
        // Joins items with commas and wraps them as an IN clause: Integer items 3 and 7 give " IN
        // (3,7)", while String items a and b give " IN ('a','b')". The leading space lets the
        // caller append it right after a column name, and an empty iterator gives " IN ()".
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (builder.length() > 0) {
                builder.append(",");
            }
            if (String.class == type) {
                // double single quotes so the value stays a literal
                builder.append("'").append(String.valueOf(item).replace("'", "''")).append("'");
            } else {
                builder.append(item);
            }
        }
        return " IN (" + builder.toString() + ")";
    }


}
