/*
 * Detail screen for one card, chosen by matching the "setting_type" extra against SettingItem pref
 * keys. onCreate looks the item up, copies its title, description, icons and detail-page flag into
 * fields, and wires the views. refreshViews paints them, swapping the stock icons to match the
 * saved color schema. updateManageButton, run in onResume, sets the manage button and remove link
 * from the card's on/off state. A click either flips the card's state through CardStatusUtils and
 * rewrites the saved order, or opens the card's own settings screen. If no item matches, the
 * activity logs and finishes.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.StatusBarUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.CabSettingActivity;
import com.mi.android.pocolauncher.assistant.stock.data.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CommonSettingActivity extends com.mi.android.globallauncher.commonlib.base.BaseActivity
        implements View.OnClickListener {
    private static final String TAG = "CommonSettingActivity";
    private LinearLayout briefContainer;
    private LinearLayout titleBarContainer;
    private ImageView briefIcon;
    private ImageView manageIcon;
    private TextView nameText;
    private TextView descText;
    private Button manageButton;
    private TextView removeText;
    private boolean hasDetailPage;
    /**
     * 0 means the manage button adds the card and 1 means it opens the card's detail settings;
     * written by updateManageButton and read by onClick.
     */
    private static int manageAction;
    private int iconRes;
    private TextView titleText;
    private ImageView backButton;
    private String title;
    private String contentDetail;
    private String iconUrl;
    private String prefKey;

    /**
     * For this field and iconRes, -1 means no image, and refreshViews hides the matching view.
     */
    private int briefImageRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_common_setting);
        StatusBarUtils.applyStatusBarStyle(this);
        getWindow().setStatusBarColor(0);
        Intent intent = getIntent();
        try {
            // A missing item, or any exception thrown while reading its resources, lands in the
            // catch, which logs the message and finishes. A null extra matches only an item whose
            // pref key is also null, because TextUtils.equals treats two nulls as equal.
            SettingItem settingItem = SettingCardManager.findByPrefKey(intent.getStringExtra("setting_type"));
            if (settingItem == null) {
                throw new Exception("item null");
            }
            title = getString(settingItem.getTitleId());

            iconUrl = settingItem.getIconUrl();
            contentDetail = getString(settingItem.getResContentDetailId());
            prefKey = settingItem.getPrefKey();

            briefImageRes = settingItem.getDetailBriefImage();
            iconRes = settingItem.getResIconId();
            this.hasDetailPage = settingItem.hasSettingDetailPage();
            briefIcon = (ImageView) findViewById(R.id.iv_setting_brief_icon);
            titleBarContainer = (LinearLayout) findViewById(R.id.ll_title_bar_container);
            titleText = (TextView) findViewById(R.id.title);
            backButton = (ImageView) findViewById(R.id.back);
            titleText.setText(title);
            backButton.setOnClickListener(this);
            // The root view shows the current wallpaper as its background.
            findViewById(R.id.ll_setting_root).setBackground(WallpaperManager.getInstance(this).getDrawable());
            // Must come after backButton and titleText are assigned, because refreshViews
            // dereferences both.
            refreshViews();
            briefContainer = (LinearLayout) findViewById(R.id.ll_setting_brief);
            return;
        } catch (Exception exception) {
            Logger.error(TAG, exception.getMessage());
            finish();
            return;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs before refreshViews here; it depends on the refreshViews call in onCreate having
        // already looked up manageButton and removeText.
        updateManageButton();
        refreshViews();
    }

    private void refreshViews() {
        // On a light wallpaper the back icon and title are switched to dark versions for contrast;
        // otherwise the layout defaults stay.
        if (AssistHolderController.getInstance().isLightWallpaper()) {
            backButton.setBackgroundResource(R.drawable.ms_actionbar_back);
            titleText.setTextColor(getResources().getColor(R.color.black));
        }
        if (TextUtils.equals(prefKey, "key_stock")) {
            // Color schema 1 selects the red stock icon and brief image, and 0 selects the green
            // ones; any other value leaves them unchanged. The iconRes check swaps the images only
            // when they differ. Example: the card is registered with the red icon, so schema 0
            // switches both images to green on the first refresh.
            if (StockPreferences.getColorSchema(this) == 1 && iconRes != R.drawable.ms_l_stock_red) {
                iconRes = R.drawable.ms_l_stock_red;
                briefImageRes = R.drawable.ms_iv_setting_card_brief_stock_red;
            } else if (StockPreferences.getColorSchema(this) == 0 && iconRes != R.drawable.ms_l_stock_green) {
                iconRes = R.drawable.ms_l_stock_green;
                briefImageRes = R.drawable.ms_iv_setting_card_brief_stock_green;
            }
        }
        if (briefImageRes != -1) {
            briefIcon.setImageResource(briefImageRes);
            briefIcon.setVisibility(View.VISIBLE);
        } else {
            briefIcon.setVisibility(View.GONE);
        }
        manageIcon = (ImageView) findViewById(R.id.iv_setting_manage_icon);
        // The views are looked up again on every refresh, and the click listeners are reattached
        // each time.
        if (iconRes != -1) {
            manageIcon.setImageResource(iconRes);
            manageIcon.setVisibility(View.VISIBLE);
        } else {
            manageIcon.setVisibility(View.GONE);
        }
        nameText = (TextView) findViewById(R.id.tv_setting_name);
        if (!TextUtils.isEmpty(title)) {
            nameText.setText(title);
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.GONE);
        }
        descText = (TextView) findViewById(R.id.tv_setting_desc);
        if (!TextUtils.isEmpty(contentDetail)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(contentDetail);
        } else {
            descText.setVisibility(View.GONE);
        }
        manageButton = (Button) findViewById(R.id.btn_setting_manage);
        manageButton.setOnClickListener(this);
        removeText = (TextView) findViewById(R.id.tv_setting_rm);
        removeText.setOnClickListener(this);
    }

    private void updateManageButton() {
        // When the card is on, the remove link is shown. The button then either opens the detail
        // page (action 1) or, for cards without one, reads "added" and is disabled, with
        // manageAction left as it was. When the card is off, the link is made INVISIBLE, which
        // keeps its layout space, and the button adds the card (action 0).
        boolean isTrue = CardStatusUtils.isCardOn(this, prefKey);
        removeText.setVisibility(isTrue ? View.VISIBLE : View.INVISIBLE);
        if (isTrue) {
            if (hasDetailPage) {
                manageButton.setEnabled(true);
                manageButton.setText(R.string.ms_setting_btn_setting);
                manageAction = 1;
                return;
            }
            manageButton.setText(R.string.ms_setting_btn_added);
            manageButton.setEnabled(false);
            return;
        }
        manageButton.setEnabled(true);
        manageButton.setText(R.string.ms_setting_btn_add);
        manageAction = 0;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.tv_setting_rm) {
            updateCardState(prefKey, false);
        } else if (id == R.id.btn_setting_manage) {
            switch (manageAction) {
                case 0:
                    updateCardState(prefKey, true);
                    break;
                case 1:
                    // Picks the detail screen by pref key: the stock home screen, the cab settings
                    // screen (given the key as "setting_type"), or the agenda settings screen. Any
                    // other key does nothing.
                    if (TextUtils.equals(prefKey, "key_stock")) {
                        startActivity(new Intent(this, HomeActivity.class));
                    } else if (TextUtils.equals(prefKey, "key_ola_trip")) {
                        Intent intent = new Intent(this, CabSettingActivity.class);
                        intent.putExtra("setting_type", prefKey);
                        startActivity(intent);
                    } else if (TextUtils.equals(prefKey, "key_agenda_assistant")) {
                        startActivity(new Intent(this, AgendaSettingActivity.class));
                    }
                    break;
            }
        } else if (id == R.id.back) {
            finish();
        }
    }


    private void updateCardState(String prefKey, boolean checked) {
        // An empty key is ignored. Otherwise the state is stored, the order is rewritten, and the
        // button is refreshed so its label matches the new state.
        if (TextUtils.isEmpty(prefKey)) {
            return;
        }
        CardStatusUtils.setCardOn(this, prefKey, checked);
        saveCards();
        updateManageButton();
    }

    private void saveCards() {
        // The three groups are rebuilt from CardStatusUtils after the change, so the toggled card
        // lands in its new group. They are joined in the same added, not-added, hidden order that
        // CardSettingsActivity.saveSettings uses.
        ArrayList<SettingItem> hiddenItems = SettingCardManager.getHiddenItems(this);
        ArrayList<SettingItem> addedItems = SettingCardManager.getAddedItems(this);
        ArrayList<SettingItem> addedNotItems = SettingCardManager.getAddedNotItems(this);
        ArrayList arrayList = new ArrayList();

        arrayList.addAll(addedItems);
        arrayList.addAll(addedNotItems);
        arrayList.addAll(hiddenItems);
        SettingOrderManager.getInstance();
        SettingOrderManager.saveOrder(arrayList.toString());
        AssistHolderController.getInstance().refreshView();
    }
}
