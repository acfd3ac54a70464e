/*
 * Searches device contacts whose display name matches a LIKE pattern and hands the results to a
 * listener. Callers put the pattern in selectionArgs[0] and start a loader with loaderCallbacks.
 * When the CursorLoader's cursor arrives, an RxJava pipeline on the computation scheduler reads
 * each contact's phone numbers and photo, then delivers the list on the main thread. The
 * per-contact queries use the content resolver of the launcher held by LauncherAppState. With no
 * launcher, no numbers are found and so no contacts are reported.
 */
package com.miui.home.launcher.search.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.search.model.SearchContactItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ContactSearch {
    /**
     * Single placeholder bound to selectionArgs[0]; a pattern such as "%an%" matches every name
     * containing "an".
     */
    private final String selection = "display_name LIKE ?";
    /**
     * Id that callers pass to the LoaderManager; onCreateLoader does not look at the id.
     */
    public final int loaderId = 0;
    /**
     * Callers set the LIKE pattern in element 0. The loader reads this array when onCreateLoader() creates it.
     */
    public String[] selectionArgs = new String[] {
            ""
    };
    /**
     * Receives results on the main thread; while it is null, results are discarded.
     */
    public ContactResultListener listener;
    public LauncherAppState adManager;
    Context context;
    /**
     * Column order matters: loadContacts reads index 0 as the contact id and index 2 as the
     * display name.
     */
    final String[] projection = {
            "_id", "lookup", "display_name", "photo_uri"
    };
    public final LoaderManager.LoaderCallbacks loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public final Loader onCreateLoader(int id, android.os.Bundle args) {
            // No sort order is given, so rows come back in the provider's default order.
            return new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
        }

        @Override
        public final void onLoadFinished(final Loader loader, final Object o) {
            // A result that is not a Cursor is ignored.
            if (o instanceof Cursor) {
                // The cursor is walked off the main thread and the list is delivered on the main
                // thread. Errors go to logError rather than to RxJava's default error handling.
                Observable.create((ObservableOnSubscribe<List<SearchContactItem>>) it -> loadContacts(o, it))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<List<SearchContactItem>>) contactList -> deliverResult(contactList),
                                (io.reactivex.functions.Consumer<Throwable>) throwable -> logError(throwable));
            }
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }

        // Builds one result per phone number of each matching contact, with a round photo.
        private void loadContacts(final Object o, final ObservableEmitter<List<SearchContactItem>> it) {
            final Cursor cursor = (Cursor) o;
            final List<SearchContactItem> result = new ArrayList<SearchContactItem>();
            // Rewinds to before the first row, so every row is read even if the cursor had already
            // been moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final String contactId = cursor.getString(0);
                final String name = cursor.getString(2);
                Bitmap photoBitmap = null;
                // A set, so numbers that differ only in spaces collapse into one entry once the
                // spaces are stripped.
                Set<String> phones = new HashSet<String>();
                final Launcher launcher = adManager.launcher;
                if (launcher != null) {
                    // Selects this contact's phone rows by its id.
                    final Cursor phoneCursor = launcher.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + contactId, null, null);
                    while (phoneCursor.moveToNext()) {
                        // Spaces are removed, so "12 34" and "1234" both become "1234".
                        final String phone = phoneCursor.getString(phoneCursor.getColumnIndex("data1")).replaceAll(" ", "");
                        phones.add(phone);
                    }
                    if (!phoneCursor.isClosed()) {
                    phoneCursor.close();
                    }
                }
                // Starts empty, so a contact with no photo row keeps a null photo and the result
                // row shows the default head.
                byte[] bytes = new byte[0];
                final Uri dataUri = Uri.parse("content://com.android.contacts/data");
                // Reads only the contact's photo-type data row; data15 is the column holding that
                // row's image bytes.
                final String photoSelection = "contact_id = " + contactId + " AND mimetype ='vnd.android.cursor.item/photo'";
                if (launcher != null) {
                    final Cursor photoCursor = launcher.getContentResolver().query(dataUri, null, photoSelection, null, null);
                    // Only the first photo row is used.
                    if (photoCursor.moveToFirst()) {
                        bytes = photoCursor.getBlob(photoCursor.getColumnIndex("data15"));
                    }
                    photoCursor.close();
                }
                // getBlob returns null for a null column, so both null and empty arrays skip
                // decoding.
                if (bytes != null && bytes.length != 0) {
                    Bitmap contactPhoto = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (contactPhoto != null) {
                        final int width = contactPhoto.getWidth();
                        final int height = contactPhoto.getHeight();
                        if (width > 0 && height > 0) {
                            final Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            // The square's side is the shorter edge. A 120x80 photo gives an 80x80
                            // bitmap, and drawing at 0,0 keeps its top-left part.
                            final int size = Math.min(width, height);
                            final Bitmap circlePhoto = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(circlePhoto);
                            // Draws an opaque circle first. With SRC_IN, the next draw keeps photo
                            // pixels only inside the circle, leaving the corners transparent.
                            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(contactPhoto, 0.0f, 0.0f, paint);
                            photoBitmap = circlePhoto;
                        }
                    }
                }
                // A contact with no name or no number is skipped. Otherwise it yields one result
                // per distinct number, and all of them share the same name and round photo bitmap.
                if (!TextUtils.isEmpty(name) && phones.size() > 0) {
                    for (final String phone2 : phones) {
                        final SearchContactItem contact = new SearchContactItem();
                        contact.name = name;
                        final List<String> phoneList = new ArrayList<String>();
                        phoneList.add(phone2);
                        contact.numbers = phoneList;
                        contact.headBitmap = photoBitmap;
                        result.add(contact);
                    }
                }
            }
            // Emits the whole list once and then completes, so each load reaches the subscriber as
            // a single delivery.
            it.onNext(result);
            it.onComplete();
        }

        private void deliverResult(final List<SearchContactItem> contacts) {
            if (listener != null) {
                listener.onSearchContactResult(contacts);
            }
        }

        private void logError(final Throwable throwable) {
            throwable.printStackTrace();
        }
    };

    /**
     * Uses the application context, so the CursorLoader does not keep an activity alive.
     */
    public ContactSearch() {
        context = MainApplication.getInstance();
        adManager = LauncherAppState.getInstance(context);
    }

    public interface ContactResultListener {
        void onSearchContactResult(List<SearchContactItem> contacts);
    }
}
