/*
 * Binds the calendar card's list rows for three event kinds, chosen by eventType: holidays (11),
 * agendas (1) and birthdays (2). Each row's views are cached in a ViewHolder stored as the row's
 * tag, and getView rebinds the title, subtitle, icon, divider and click handling each time a row
 * is reused. A holiday row may start an asynchronous bitmap load whose target is kept on the
 * holder, so a recycled row can cancel it before it shows another event. Clicking a holiday opens
 * a holiday detail screen in the calendar app; other rows open the event through CalendarAPI.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.HolidayHelper;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.util.TimeFormatter;
import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.BirthdayEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public final class AgendaAdapter extends BaseAdapter {

    private Context context;
    private List<BaseEvent> events;
    private LayoutInflater inflater;
    private int sizeInPx;
    private AgendaAssistantCardView cardView;

    public AgendaAdapter(Context ctx, List<BaseEvent> list, AgendaAssistantCardView view) {
        context = ctx;
        events = list;
        cardView = view;
        inflater = LayoutInflater.from(context);
        // Converts 16.3dp to pixels, rounding to nearest: at density 3.0, 48.9 + 0.5 truncates to
        // 49.
        sizeInPx = (int) (context.getResources().getDisplayMetrics().density * 16.3f + 0.5f);
    }

    /**
     * Keeps the given list reference, then asks the attached list view to redraw.
     */
    public void setEvents(List<BaseEvent> evts) {
        events = evts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are not asked for any position.
        if(events == null) {
            return 0;
        }
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.ms_book_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A reused row may still have a pending icon load for the event it showed before; clearing
        // it keeps that bitmap from landing in this row later.
        if (holder.iconTarget != null) {
            Glide.with(view).clear(holder.iconTarget);
            holder.iconTarget = null;
        }
        BaseEvent event = events.get(position);
        switch (event.eventType) {
            case 11: {
                HolidayEvent holiday = (HolidayEvent) event;
                holder.titleView.setText(holiday.title);
                holder.subtitleView.setText(TextUtils.isEmpty(holiday.description) ? context.getString(R.string.ms_holiday_empty_desc) : holiday.description);
                holder.isHoliday = true;
                // The default holiday icon is set first and stays unless a downloaded bitmap
                // arrives.
                holder.iconView.setImageResource(R.drawable.ms_assistant_ic_holiday);
                //load the holiday icon
                if (!TextUtils.isEmpty(holiday.icon)) {
                    final ViewHolder holderRef = holder;
                    // Disk caching is off while the memory cache stays on, so a loaded icon is
                    // reused only from memory.
                    RequestOptions opts = RequestOptions.centerCropTransform()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false);
                    // In a restricted context no image is loaded, and the icon view keeps the
                    // default holiday icon.
                    if (!PackageUtils.isRestrictedContext(view.getContext())) {
                        holder.iconTarget = Glide.with(view).asBitmap().load("http://file.market.example/download/f1b/" + holiday.icon).apply(opts).into(
                            new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, Transition transition) {
                                    Bitmap bmp = (Bitmap) resource;
                                    // Half the shorter side sets a square thumbnail: a 200x300
                                    // bitmap becomes a 100x100 centered crop.
                                    int len = Math.min(bmp.getWidth(), bmp.getHeight());
                                    holderRef.iconView.setImageBitmap(ThumbnailUtils.extractThumbnail(bmp, len / 2, len / 2));
                                }
                            }
                        );
                    }
                }
                break;
            }
            case 1: {
                AgendaEvent agenda = (AgendaEvent) event;
                holder.iconView.setImageResource(R.drawable.ms_assistant_ic_agenda);
                //show title
                holder.titleView.setText(TextUtils.isEmpty(agenda.title) ? context.getResources().getString(R.string.ms_agenda_no_title) : agenda.title);
                // isHoliday must be reset on every bind because the holder is reused, and the
                // click handler reads it to choose which screen to open.
                holder.isHoliday = false;
                if (agenda.isAllDay) {
                    holder.subtitleView.setText(context.getResources().getString(R.string.ms_agenda_assistant_allday));
                } else {
                    // Timed agendas show the start and end times joined by a dash, followed by the
                    // location after a bar separator when one is set.
                    String subTitle = TimeFormatter.formatTime(context, agenda.startTimeMillis)
                        + "-" + TimeFormatter.formatTime(context, agenda.endTimeMillis)
                        + (TextUtils.isEmpty(agenda.location) ? "" : ("  |  " + agenda.location));
                    holder.subtitleView.setText(subTitle);
                }
                break;
            }
            case 2: {
                BirthdayEvent birthday = (BirthdayEvent) event;
                holder.iconView.setImageResource(R.drawable.ms_assistant_ic_birthday);
                holder.titleView.setText(birthday.title);
                holder.subtitleView.setText(context.getResources().getString(R.string.ms_agenda_assistant_allday));
                holder.isHoliday = false;
                break;
            }
        }
        //set item click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder.isHoliday) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because the context may not be an Activity; CLEAR_TASK
                    // clears any existing task for the detail screen before it opens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setComponent(new ComponentName("com.android.calendar",
                        "com.miui.calendar.holiday.HolidayDetailActivity"));
                    Uri.Builder builder = Uri.parse("http://calendar.example/holiday/detail").buildUpon();
                    // The holiday is identified by the title text shown in the row and the
                    // start-of-day value from HolidayHelper for UTC, with the card's tag given as
                    // the origin.
                    builder.appendQueryParameter("name", holder.titleView.getText().toString())
                        .appendQueryParameter("millis", String.valueOf(HolidayHelper.startOfDayMillis("UTC")))
                        .appendQueryParameter("from", AgendaAssistantCardView.TAG);
                    intent.setData(builder.build());
                    PackageUtils.startActivitySafely(context, intent);
                } else {
                    CalendarAPI.viewEventDetail(context, event, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        });
        //hide the divider when at the last position
        if (position + 1 == getCount()) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Caches the row's views plus the state that outlives one bind: the holiday flag read on click
     * and the pending icon target cleared on reuse.
     */
    final class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        View dividerView;
        boolean isHoliday;
        SimpleTarget iconTarget;

        ViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
