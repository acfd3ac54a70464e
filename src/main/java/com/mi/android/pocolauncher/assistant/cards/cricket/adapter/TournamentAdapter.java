/*
 * RecyclerView adapter for a tournament picker in which one tournament is marked by its slug. It
 * keeps its own copy of the list, which setTournaments replaces. Tapping a row while the network
 * is available makes that row's slug the selection and redraws every row so the icons follow.
 * Without a network it shows a toast and keeps the old selection. The selectedSlug field is public
 * so that the caller can read the choice.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public final class TournamentAdapter extends RecyclerView.Adapter {

    /**
     * Must be non-null whenever rows are bound, since binding calls equalsIgnoreCase on it.
     */
    public String selectedSlug;
    private List<Tournament> tournaments = new ArrayList<>();

    /**
     * Copies the entries, so later edits to the caller's list do not change the rows; a null list
     * gives an empty picker.
     */
    public TournamentAdapter(List<Tournament> tournaments, String selectedSlug) {
        if (tournaments != null) {
            this.tournaments.addAll(tournaments);
        }
        this.selectedSlug = selectedSlug;
    }

    public final void setTournaments(List<Tournament> tournaments) {
        // Clear comes before the copy, so passing null empties the list.
        this.tournaments.clear();
        if (tournaments != null) {
            this.tournaments.addAll(tournaments);
        }
        notifyDataSetChanged();
    }

    private void selectTournament(TournamentViewHolder tournamentViewHolder, int position, View view) {
        if (NetworkUtils2.isNetworkAvailable(tournamentViewHolder.itemView.getContext())) {
            selectedSlug = tournaments.get(position).getTournamentSlug();
            // Redraws every row, since the row selected before must also switch to the unselected
            // icon.
            notifyDataSetChanged();
        } else {
            ToastUtil.show(tournamentViewHolder.itemView.getContext().getApplicationContext(),
                    R.string.ms_service_unavailiable);
        }
    }

    @Override
    public final int getItemCount() {
        if (tournaments == null) {
            return 0;
        }
        return tournaments.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TournamentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_cricket_setting_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TournamentViewHolder tournamentViewHolder = (TournamentViewHolder) holder;

        if (tournamentViewHolder != null) {
            Tournament tournament = tournaments.get(position);

            tournamentViewHolder.nameView.setText(tournament.getTournamentName());

            // Case-insensitive match: a selection "ipl" marks a tournament whose slug is "IPL".
            if (selectedSlug.equalsIgnoreCase(tournament.getTournamentSlug())) {
                tournamentViewHolder.selectedIconView.setImageResource(R.drawable.ms_icon_series_selected);
            } else {
                tournamentViewHolder.selectedIconView.setImageResource(R.drawable.ms_icon_series_not_selected);
            }

            if (tournamentViewHolder.itemView != null) {
                // Captures the bound position; every data change here calls notifyDataSetChanged,
                // which rebinds rows with current positions.
                tournamentViewHolder.itemView.setOnClickListener(view -> selectTournament(tournamentViewHolder, position, view));
            }
        }

    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * Holds the name and selection icon views found once when the row is inflated.
     */
    public static final class TournamentViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        ImageView selectedIconView;

        public TournamentViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_tournament_name);
            selectedIconView = (ImageView) view.findViewById(R.id.iv_tournament_selected);
        }

    }
}
