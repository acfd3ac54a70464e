/*
 * Lists one contact's phone numbers, one row per number, each row showing the contact's name, that
 * number and an action icon. The caller sets the package-private clickListener and actionType
 * after construction. Tapping a row hands that row's number to the listener.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.search.model.SearchContactItem;

public final class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnContactItemClickListener {
        void onContactItemClicked(String number);
    }

    /**
     * Receives the tapped row's number; while null, taps do nothing.
     */
    OnContactItemClickListener clickListener;

    /**
     * Read at every bind: 1 selects the send-message icon, and any other value, including the
     * default 0, selects the call icon.
     */
    int actionType;

    private SearchContactItem contactInfo;

    final class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView actionView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contact_name);
            numberView = (TextView) itemView.findViewById(R.id.contact_number);
            actionView = (ImageView) itemView.findViewById(R.id.image_action);
        }
    }

    public ContactListAdapter(SearchContactItem contact) {
        contactInfo = contact;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View holder = LayoutInflater.from(context).inflate(R.layout.choose_contact_item, parent, false);
        return new ContactViewHolder(holder);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A missing contact or an index outside the number list returns early, leaving the row
        // with whatever its inflated or recycled views already show.
        if (contactInfo == null || position < 0 || position >= contactInfo.numbers.size()) {
            return;
        }

        // The cast holds because onCreateViewHolder only ever creates ContactViewHolder.
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        contactHolder.nameView.setText(contactInfo.name);
        contactHolder.numberView.setText(contactInfo.numbers.get(position));
        if (actionType == 1) {
            contactHolder.actionView.setImageResource(R.drawable.contact_send_message);
        } else {
            contactHolder.actionView.setImageResource(R.drawable.contact_phone_call);
        }

        // The lambda captures the position from this bind, so with numbers ["a", "b"] the row
        // bound at position 1 reports "b".
        contactHolder.itemView.setOnClickListener(view -> handleItemClick(position, view));
    }

    private void handleItemClick(int position, View itemView) {
        if (clickListener != null) {
            clickListener.onContactItemClicked(contactInfo.numbers.get(position));
        }
    }

    @Override
    public final int getItemCount() {
        // One row per stored number, so the name repeats on every row.
        return contactInfo.numbers.size();
    }
}
