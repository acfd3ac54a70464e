/*
 * Card view wired to two shared singletons: CalendarMonitor, which holds the broadcast receiver
 * and the permission callbacks, and EventLoader, which runs the event query. fetchData starts the
 * query, or the permission request when calendar access is missing, and the loaded list comes back
 * through onEventsLoaded. Data changes and permission results arrive through onDataChange and
 * onPermissionResult, and both reload the card in the background. The singletons reach the card
 * only through WeakReferences, so they do not keep a detached card alive.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.pocolauncher.assistant.cards.calendar.CalendarMonitor;
import com.mi.android.pocolauncher.assistant.cards.calendar.EventLoader;
import com.mi.android.pocolauncher.assistant.cards.calendar.RequestPermissionDialogActivity;
import com.mi.android.pocolauncher.assistant.cards.calendar.adapter.AgendaAdapter;
import com.mi.android.pocolauncher.assistant.manager.ThreadDispatcher;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.miui.calendar.event.schema.BaseEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Agenda card: upcoming agendas, holidays and, if enabled, today's birthdays, listed under the
 * header. It reloads when the calendar provider changes, when the birthday setting changes and
 * when the calendar permission is granted.
 */
public class AgendaAssistantCardView extends BaseView implements EventLoader.EventListener,
        CalendarMonitor.DataChangeListener, CalendarMonitor.PermissionCallback {
    public static final String TAG = "AgendaAssistantCardView";
    private static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Contacts access is requested along with calendar access, but hasPermission checks calendar
     * access alone.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_CONTACTS};
    /** The permission dialog is shown at most once per process. */
    private static boolean permissionRequested;
    private AgendaBookListView listView;
    private AgendaAdapter adapter;

    public AgendaAssistantCardView(Context context) {
        super(context);
    }

    public AgendaAssistantCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgendaAssistantCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is built in code here and returned by getContentView. The adapter starts with a
        // null event list.
        listView = new AgendaBookListView(getContext());
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        adapter = new AgendaAdapter(getContext(), null, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onShow() {
        CalendarMonitor monitor = CalendarMonitor.getInstance(getContext());
        // Replaced on each show, so the card shown most recently gets the data-change calls.
        monitor.dataListener = new WeakReference<>(this);
        // The registered flag stops the receiver from being registered again while it is already
        // registered.
        if (!monitor.registered) {
            IntentFilter providerFilter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
            // Provider-changed broadcasts carry a content URI, so the filter needs the scheme and
            // the calendar authority to match them.
            providerFilter.addDataScheme("content");
            providerFilter.addDataAuthority("com.android.calendar", null);
            monitor.appContext.registerReceiver(monitor.receiver, providerFilter);
            IntentFilter filter = new IntentFilter("com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER");
            filter.addAction("com.mi.android.globallauncher.REQUEST_PERMISSION");
            // One receiver serves both filters, so the single unregisterReceiver in onUpdate
            // removes both registrations.
            monitor.appContext.registerReceiver(monitor.receiver, filter);
            monitor.registered = true;
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        CalendarMonitor monitor = CalendarMonitor.getInstance(getContext());
        // Clearing the flag lets the next onShow register again.
        if (monitor.registered) {
            monitor.appContext.unregisterReceiver(monitor.receiver);
            monitor.registered = false;
        }
    }

    /**
     * Runs in the background. Without the permission it asks for it (once) and loads nothing; the
     * grant reloads the card.
     */
    @Override
    public Object fetchData() {
        if (!hasPermission()) {
            requestPermission();
            // Both paths return null; events reach the card later through onEventsLoaded.
            return null;
        }
        EventLoader loader = EventLoader.getInstance(getContext());
        // Set before queryEvents so the loaded events are delivered to this card.
        loader.listener = new WeakReference<>(this);
        loader.queryEvents();
        return null;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The flag is static, so after the first request in the process, later calls from any card
        // skip the dialog, even if access was denied.
        if (permissionRequested) {
            return;
        }
        permissionRequested = true;
        CalendarMonitor monitor = CalendarMonitor.getInstance(getContext());
        if (monitor.permissionCallbacks == null) {
            monitor.permissionCallbacks = new HashMap<>();
        }
        // The request code keys this card's callback, and the same code is passed to the dialog
        // activity in the intent.
        monitor.permissionCallbacks.put(PERMISSION_REQUEST_CODE, new WeakReference<>(this));
        Intent intent = new Intent(getContext(), RequestPermissionDialogActivity.class);
        intent.putExtra("key_need_permissions", PERMISSIONS);
        intent.putExtra("key_permission_request_code", PERMISSION_REQUEST_CODE);
        PackageUtils.startActivitySafely(getContext(), intent);
    }

    @Override
    public void onEventsLoaded(List<BaseEvent> eventList) {
        // The adapter is changed only on the main thread, whichever thread delivers the events.
        ThreadDispatcher.Instance.runOnMainThread(() -> adapter.setEvents(eventList));
    }

    @Override
    public void onDataChange() {
        loadInBackground();
    }

    @Override
    public void onPermissionResult(boolean allGranted) {
        // allGranted is not consulted. The card reloads whenever calendar access is granted, even
        // if contacts access was refused.
        if (hasPermission()) {
            loadInBackground();
        }
    }

    @Override
    public View getContentView() {
        return listView;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }
}
