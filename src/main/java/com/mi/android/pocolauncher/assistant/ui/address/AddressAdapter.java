/*
 * Supplies rows for a list of favorite addresses, binding each FavoriteAddress's name and first
 * address line into a recycled row. The public choice field selects which stored pick, home or
 * school, is read from CabPreference on every bind. A row whose name and first line both equal
 * that pick shows its arrow and checked text. Text colors follow the launcher's dark-mode flag,
 * and the divider is hidden on the last row. Callers that change addresses or choice must notify
 * the adapter before rows are bound again.
 */
package com.mi.android.pocolauncher.assistant.ui.address;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private static final String EMPTY_STRING = "";
    /**
     * Read by getCount and getView on every bind. Positions index straight into it, so an
     * out-of-range position throws from List.get.
     */
    public List<FavoriteAddress> addresses = new ArrayList();
    public String choice;
    private Context context;
    private LayoutInflater inflater;

    public AddressAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the list is reordered.
        return position;
    }

    public final FavoriteAddress getAddress(int position) {
        return addresses.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row gets a ViewHolder stored as its tag, and a reused row takes
        // its holder back from the tag, so findViewById runs once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_layout_ola_address_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavoriteAddress address = addresses.get(position);
        holder.nameView.setText(address.getName());
        holder.addressLineView.setText(address.getAddress_line1());
        String pickedWord = EMPTY_STRING;
        String pickedAddress = EMPTY_STRING;
        // Any other choice value, including null, reads neither preference.
        if ("option_home".equals(choice)) {
            pickedWord = CabPreference.getPickedWordHome(context);
            pickedAddress = CabPreference.getHomeAddress(context);
        } else if ("option_school".equals(choice)) {
            pickedWord = CabPreference.getPickedWordSchool(context);
            pickedAddress = CabPreference.getSchoolAddress(context);
        }
        // Both branches set every state, because a recycled row may still show the checked look of
        // the address it held before.
        if (pickedWord.equals(address.getName()) && pickedAddress.equals(address.getAddress_line1())) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.nameView.setChecked(true);
            holder.addressLineView.setChecked(true);
        } else {
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.nameView.setChecked(false);
            holder.addressLineView.setChecked(false);
        }
        Resources res = holder.nameView.getContext().getResources();
        if (SystemUtil.isLauncherInDarkMode()) {
            holder.nameView.setTextColor(res.getColor(R.color.ms_item_name_dark));
            holder.addressLineView.setTextColor(res.getColor(R.color.ms_item_second_name_dark));
        } else {
            holder.nameView.setTextColor(res.getColor(R.color.ms_item_name_light));
            holder.addressLineView.setTextColor(res.getColor(R.color.ms_item_second_name_light));
        }
        // The divider separates rows, so it is hidden only under the final one; with three items,
        // position 2 hides it.
        if (position == addresses.size() - 1) {
            holder.splitLineView.setVisibility(View.INVISIBLE);
        } else {
            holder.splitLineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    final class ViewHolder {
        CheckedTextView nameView, addressLineView;
        View arrowView;
        private View splitLineView;
        public ViewHolder(View v) {
            nameView = v.findViewById(R.id.name);
            addressLineView = v.findViewById(R.id.address_line);
            arrowView = v.findViewById(R.id.right_arrow);
            splitLineView = v.findViewById(R.id.split_line);
        }
    }
}
