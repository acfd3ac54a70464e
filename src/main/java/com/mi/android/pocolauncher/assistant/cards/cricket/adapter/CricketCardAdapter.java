/*
 * RecyclerView adapter for the cricket card. While loading it shows two placeholder rows;
 * otherwise it shows at most the first eight matches. setData replaces the list and the loading
 * flag together and refreshes every row. Both the view type and the inflated layout follow
 * isLoading. Binding fills in the event text, the live label, scores or start date, team keys and
 * flag images loaded through Glide. It also sets a click that opens the match page and reports the
 * click.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.util.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;

import java.util.List;

public class CricketCardAdapter extends RecyclerView.Adapter {

    /**
     * Row cap: a list of 12 matches shows positions 0 to 7, while a list of 5 shows all 5.
     */
    private final int maxMatchCount = 8;
    /**
     * Number of placeholder rows while loading, whatever the match list holds.
     */
    private final int loadingItemCount = 2;
    private final String statusLive = "live";
    private final String statusPre = "pre";
    private final String liveLabel = " Live";
    private final String scorePlaceholder = "__";
    private List<Match> matches;
    private boolean isLoading;
    private final String tag = CricketCardAdapter.class.getSimpleName();

    /**
     * Opens the match link with "?key1=micricket" appended, titled with the match short name, and
     * reports a cricket click with value 1.
     */
    private static void openMatch(CricketViewHolder viewHolder, Match match, View view) {
        CricketUtils.openWebPage(viewHolder.itemView.getContext(), match.getShort_name(), match.getLink() + "?key1=micricket");
        AnalyticsReporter.reportCricketClick(1);
    }

    /**
     * Matches may be null; that yields no rows unless isLoading is true.
     */
    public final void setData(List<Match> matches, boolean isLoading) {
        this.isLoading = isLoading;
        this.matches = matches;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Loading wins over data: setData(list of 10, true) gives 2 rows.
        if (isLoading) {
            return loadingItemCount;
        }

        if (matches == null) {
            return 0;
        }

        int size = matches.size();

        return size > maxMatchCount ? maxMatchCount : size;
    }

    @Override
    public final int getItemViewType(int position) {
        // 0 marks a placeholder row and 1 a match row; onCreateViewHolder reads isLoading directly
        // to pick the layout.
        return isLoading ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = isLoading ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ms_item_cricket_loading_match, parent, false)
                : LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ms_item_cricket_match, parent, false);

        return view != null ? new CricketViewHolder(view) : null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CricketViewHolder viewHolder = (CricketViewHolder) holder;

        // Placeholder rows are left exactly as inflated.
        if (!isLoading) {
            Match match = matches.get(position);

            // With description "1st Test" and event "A vs B" this gives "1st Test | A vs B"; an
            // empty or null description gives just the event.
            String event = !TextUtils.isEmpty(match.getDescription()) ?
                    (match.getDescription() + " | " + match.getEvent()) : match.getEvent();

            viewHolder.eventView.setText(event);

            // Status is compared without regard to case, so "LIVE" also counts; INVISIBLE keeps
            // the label's space in the row.
            if (match.getStatus().equalsIgnoreCase(statusLive)) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(liveLabel);
            } else {
                viewHolder.statusView.setVisibility(View.INVISIBLE);
            }

            // Before play there are no scores, so both show "__" and the result slot shows the
            // formatted date instead.
            if (match.getStatus().equalsIgnoreCase(statusPre)) {
                viewHolder.t1ScoreView.setText(scorePlaceholder);
                viewHolder.t2ScoreView.setText(scorePlaceholder);
                viewHolder.resultView.setText(match.getFormatted_date());
            } else {
                viewHolder.t1ScoreView.setText(match.getT1_score());
                viewHolder.t2ScoreView.setText(match.getT2_score());
                viewHolder.resultView.setText(match.getResult());
            }

            viewHolder.t1NameView.setText(match.getT1_key());
            viewHolder.t2NameView.setText(match.getT2_key());
            viewHolder.resultView.setSelected(true);
            // Flag file names from the match are appended to a fixed download base URL.
            Glide.with(viewHolder.itemView.getContext())
                    .asBitmap()
                    .load("http://cdn.example/download/f1b/" + match.getT1_flag())
                    .into(viewHolder.t1FlagView);
            Glide.with(viewHolder.itemView.getContext())
                    .asBitmap()
                    .load("http://cdn.example/download/f1b/" + match.getT2_flag())
                    .into(viewHolder.t2FlagView);

            // The click captures the match bound at this position; rebinding the holder replaces
            // the listener.
            viewHolder.itemView.setOnClickListener(view -> openMatch(viewHolder, match, view));
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they do not follow a match when the list changes.
        return (long) position;
    }

    /**
     * Finds each child view once per inflated row so that binding does not search the layout
     * again.
     */
    public static final class CricketViewHolder extends RecyclerView.ViewHolder {

        TextView statusView;

        TextView eventView;

        TextView t1NameView;

        TextView t1ScoreView;

        TextView t2NameView;

        TextView t2ScoreView;

        TextView resultView;

        ImageView t1FlagView;

        ImageView t2FlagView;


        public CricketViewHolder(View view) {
            super(view);

            statusView = (TextView) view.findViewById(R.id.tv_status);
            eventView = (TextView) view.findViewById(R.id.tv_event);
            t1NameView = (TextView) view.findViewById(R.id.tv_t1_name);
            t1ScoreView = (TextView) view.findViewById(R.id.tv_t1_score);
            t2NameView = (TextView) view.findViewById(R.id.tv_t2_name);
            t2ScoreView = (TextView) view.findViewById(R.id.tv_t2_score);
            resultView = (TextView) view.findViewById(R.id.tv_result);
            t1FlagView = (ImageView) view.findViewById(R.id.iv_t1_flag);
            t2FlagView = (ImageView) view.findViewById(R.id.iv_t2_flag);
        }
    }
}
