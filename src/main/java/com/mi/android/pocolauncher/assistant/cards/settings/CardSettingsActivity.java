/*
 * Shows two card lists: cards currently added to the assistant and cards that can still be added,
 * each backed by a SettingListAdapter filled from SettingCardManager. Toggling a card moves it
 * from one adapter to the other, and dragging in the added list swaps entries in place. Both paths
 * end in saveSettings, which stores the combined order of added, not-added and hidden cards
 * through SettingOrderManager and refreshes the assistant view. For the length of a drag, the
 * dragging flag and each adapter's listenerEnabled switch keep taps and toggles from acting.
 * Tapping a card opens its settings screen, and on return both lists are reloaded from
 * SettingCardManager.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.base.BaseActivity;
import com.mi.android.globallauncher.commonlib.util.StatusBarUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.util.ArrayList;
import java.util.List;

public class CardSettingsActivity
        extends BaseActivity {
    private TextView moreCardsView;
    private DynamicListView addedListView;
    private DynamicListView notAddedListView;
    private SettingListAdapter addedAdapter;
    SettingListAdapter notAddedAdapter;
    private TextView titleView;
    private ImageView backButton;
    private final String TAG = "CardSettingsActivity";
    /**
     * Disabled cards, loaded once in onCreate; they appear in neither list but are kept so
     * saveSettings can append them to the stored order.
     */
    private List<SettingItem> hiddenItems = new ArrayList<>();

    /**
     * True from onRearrangeStart to onRearrangeEnd; both item click handlers check it so that
     * finishing a drag does not also open a card's settings.
     */
    boolean dragging = false;
    private DynamicListView.RearrangeListener rearrangeListener = new DynamicListView.RearrangeListener() {
        @Override
        public final void onOrderChanged(int from, int to) {
            new StringBuilder("onOrderChanged from ").append(from).append(" to ").append(to);
            // A swap of two entries, not a move, and only when both positions fall inside the
            // added list; other positions are ignored. Example: with three items, from 0 to 2
            // swaps the first and third entries and leaves the middle one alone.
            if (from < addedAdapter.items.size() && to < addedAdapter.items.size()) {
                SettingItem settingItem = addedAdapter.items.get(from);
                addedAdapter.items.set(from, addedAdapter.items.get(to));
                addedAdapter.items.set(to, settingItem);
            }
        }

        @Override
        public final void onRearrangeStart() {
            dragging = true;
            // Both adapters' toggle listeners stay switched off for the whole drag and are
            // switched back on only at the end of onRearrangeEnd, after the new order has been
            // saved.
            addedAdapter.listenerEnabled = false;
            notAddedAdapter.listenerEnabled = false;
            if (addedListView != null) {
                // Stops the parent from intercepting the touch stream (for example to scroll)
                // while an item is dragged; released again in onRearrangeEnd.
                addedListView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public final void onRearrangeEnd() {
            // The items were already swapped during the drag, so this only redraws the list and
            // then persists that order.
            addedAdapter.notifyDataSetChanged();
            saveSettings();
            AssistHolderController.getInstance().refreshView();
            dragging = false;
            if (addedListView != null) {
                addedListView.getParent().requestDisallowInterceptTouchEvent(false);
            }
            addedAdapter.listenerEnabled = true;
            notAddedAdapter.listenerEnabled = true;
        }
    };

    private SettingListAdapter.OnItemToggledListener itemOperateListener = new SettingListAdapter.OnItemToggledListener() {
        @Override
        public final void onItemToggled(SettingItem item, boolean isAdd) {
            new StringBuilder("onItemOpetate() called with: item = [").append(item).append("], isAdd = [").append(isAdd).append("]");
            if (item == null) {
                return;
            }

            item.getPrefKey();
            AssistHolderController.getInstance().refreshView();
            // Adding moves the item from the not-added adapter to the added one; removing moves it
            // back. The label is then recomputed because the not-added list may have just become
            // empty or non-empty.
            if (isAdd) {
                addedAdapter.addItem(item);
                notAddedAdapter.removeItem(item);
            } else {
                addedAdapter.removeItem(item);
                notAddedAdapter.addItem(item);
            }
            updateMoreCardsText();
            saveSettings();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hiddenItems is filled before either adapter exists. Each adapter gets the shared toggle
        // listener and is enabled before its items are set. Only the added list is given a
        // rearrange listener.
        setContentView(R.layout.ms_card_settings);
        StatusBarUtils.applyStatusBarStyle(this);
        hiddenItems.addAll(SettingCardManager.getHiddenItems(this));
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.ms_card_setting_btn);
        backButton = (ImageView) findViewById(R.id.settings_back);
        backButton.setOnClickListener(view -> onBackClick(view));
        moreCardsView = (TextView) findViewById(R.id.tv_more_cards);
        addedListView = (DynamicListView) findViewById(R.id.list_added);
        addedListView.setRearrangeListener(rearrangeListener);
        notAddedListView = (DynamicListView) findViewById(R.id.list_added_not);
        addedAdapter = new SettingListAdapter(this, addedListView, true);
        addedAdapter.listener = itemOperateListener;
        addedAdapter.listenerEnabled = true;
        addedListView.setAdapter(addedAdapter);
        addedListView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
        addedAdapter.setItems(SettingCardManager.getAddedItems(this));
        notAddedAdapter = new SettingListAdapter(this, notAddedListView, false);
        notAddedAdapter.listener = itemOperateListener;
        notAddedAdapter.listenerEnabled = true;
        notAddedListView.setAdapter(notAddedAdapter);
        notAddedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
                if (!dragging) {
                    // The position indexes straight into the adapter's current items.
                    gotoSetting(notAddedAdapter.items.get(position));
                }
            }
        });
        notAddedAdapter.setItems(SettingCardManager.getAddedNotItems(this));
    }

    @SensorsDataInstrumented
    private void onListItemClick(AdapterView adapterView, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        if (!dragging) {
            gotoSetting(addedAdapter.items.get(position));
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreate having created notAddedAdapter, because updateMoreCardsText reads its
        // items.
        updateMoreCardsText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateMoreCardsText() {
        // An empty not-added list shows the all-added text; any remaining card shows the
        // more-cards text.
        if (notAddedAdapter.items.isEmpty()) {
            moreCardsView.setText(R.string.ms_setting_cards_all_added);
            return;
        }
        moreCardsView.setText(R.string.ms_setting_cards_more);
    }

    private void gotoSetting(SettingItem settingItem) {
        // Only items with a non-empty pref key that are not disabled open anything; otherwise the
        // tap does nothing. The card whose id equals the FUNCTION ordinal (0) goes to
        // ShortcutSettingActivity. Every other card goes to CommonSettingActivity with its pref
        // key as "setting_type", started for a result so that onActivityResult reloads the lists.
        if (settingItem != null && !TextUtils.isEmpty(settingItem.getPrefKey()) && !settingItem.getDisable()) {
            new StringBuilder("gotoActivity settingItem.getId()=").append(settingItem.getId());
            if (SettingCardManager.CARD_SOURCE_ID.FUNCTION.ordinal() == settingItem.getId()) {
                startActivity(new Intent(this, ShortcutSettingActivity.class));
                return;
            }
            Intent intent = new Intent(this, CommonSettingActivity.class);
            intent.putExtra("setting_type", settingItem.getPrefKey());
            startActivityForResult(intent, 0);
            return;
        }
    }

    private void saveSettings() {
        if (addedAdapter != null) {
            if (notAddedAdapter != null) {
                if (hiddenItems != null) {
                    // The concatenation order is added, then not-added, then hidden, and the
                    // list's toString() text is what gets stored.
                    ArrayList localList = new ArrayList();
                    localList.addAll(addedAdapter.items);
                    localList.addAll(notAddedAdapter.items);
                    localList.addAll(hiddenItems);
                    SettingOrderManager.getInstance();
                    getApplicationContext();
                    SettingOrderManager.saveOrder(localList.toString());
                    AssistHolderController.getInstance().refreshView();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity. The method returns false for every key, so each key
        // event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads both lists whatever the request or result code, because the detail screen may
        // have switched a card on or off.
        super.onActivityResult(requestCode, resultCode, data);
        if (addedAdapter != null) {
            addedAdapter.setItems(SettingCardManager.getAddedItems(this));
        }

        if (notAddedAdapter != null) {
            notAddedAdapter.setItems(SettingCardManager.getAddedNotItems(this));
        }
    }
}
