/*
 * Stores and applies the user's card order. toJson sorts SettingCardManager.cardItems by id and
 * turns each into a JSON object with its pref key. saveOrder stores such a string under
 * "settings_data" in SharedPrefs, and loadOrder reads the keys back in order. getOrderedCards
 * sorts CardManager's sources by that list, puts a pinned search card first and a pinned settings
 * card last, then keeps only cards CardStatusUtils reports visible.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.manager.CardManager;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingOrderManager {
    private static final String TAG = "SettingOrderManager";
    private static SettingOrderManager instance;

    private SettingOrderManager() {
    }

    public static SettingOrderManager getInstance() {
        if (instance == null) {
            synchronized (SettingOrderManager.class) {
                if (instance == null) {
                    instance = new SettingOrderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listed tags sort by their place in the list and unlisted ones go after them. For example,
     * with order [a, b], a card tagged c against a returns 1, so c follows a; two unlisted cards
     * compare by key, ascending.
     */
    private static int compareCards(ArrayList<String> list, CardInfo first, CardInfo second) {
        int firstIndex = list.indexOf(first.tag);
        int secondIndex = list.indexOf(second.tag);
        if (firstIndex < 0 || secondIndex < 0) {
            if (firstIndex == -1 && secondIndex == -1) {
                return first.key - second.key;
            }
            return firstIndex < 0 ? 1 : -1;
        }
        return firstIndex - secondIndex;
    }

    public final String toJson() {
        JSONArray array = new JSONArray();
        ArrayList<SettingItem> cards = new ArrayList<>();
        // Sorting a copy leaves the shared cardItems list in its existing order.
        cards.addAll(SettingCardManager.cardItems);
        Collections.sort(cards, new Comparator<SettingItem>() {
            @Override
            public int compare(SettingItem lhs, SettingItem rhs) {
                return lhs.getId() - rhs.getId();
            }

        });

        // If an item fails to parse, the loop stops there and the array built so far is returned.
        try {
            Iterator<SettingItem> iterator = cards.iterator();
            while (iterator.hasNext()) {
                SettingItem next = iterator.next();
                JSONObject obj = new JSONObject(next.toString());
                array.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new StringBuilder("array.toString() : ").append(array.toString());
        return array.toString();
    }

    public static void saveOrder(String arrayString) {
        if (arrayString != null) {
            "saveDB result=".concat(String.valueOf(arrayString));
            // A null argument is ignored; an empty string is still stored and later reads as no
            // order.
            SharedPrefs.putString("settings_data", arrayString);
        }
    }

    public static ArrayList<String> loadOrder() {
        ArrayList<String> orderList = new ArrayList<>();
        // With no saved value the empty list is returned, and compareCards then orders every card
        // by key.
        String jsonString = SharedPrefs.getString("settings_data", "");
        if (TextUtils.isEmpty(jsonString)) {
            return orderList;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            new StringBuilder("getSettingOrder ->").append(jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cardObject = jsonArray.getJSONObject(i);
                // optString gives an empty string for a missing key, and such entries are skipped.
                String cardName = cardObject.optString("prefKey");

                if (!TextUtils.isEmpty(cardName)) {
                    orderList.add(cardName);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the keys read before the error are still returned.
            Logger.error(TAG, "JSONException ", e);
        }
        "getCardOrder : ".concat(String.valueOf(orderList));
        return orderList;
    }

    public final synchronized List<CardInfo> getOrderedCards(Context context) {
        List<CardInfo> infoList = CardManager.getOrderedSources();
        getInstance();
        ArrayList<String> orderList = loadOrder();
        // Sorts the list returned by CardManager in place.
        Collections.sort(infoList, (first, second) -> compareCards(orderList, first, second));
        "getOrderedCardList : ".concat(String.valueOf(infoList));
        List<CardInfo> pinnedSources = CardManager.getPinnedSources();
        // Pinned cards are added after sorting, so the stored order never moves them; pinned cards
        // with other tags are not added.
        if (pinnedSources.size() > 0) {
            for (CardInfo card : pinnedSources) {
                if (card.tag.equals("key_search")) {
                    infoList.add(0, card);
                } else if (card.tag.equals("key_settings")) {
                    infoList.add(card);
                }
            }
        }
        List<CardInfo> filterCardSourceList = new ArrayList<>();
        if (infoList != null) {
            for (CardInfo orderedCard : infoList) {
                // Cards hidden by their visibility status are dropped, pinned ones included.
                boolean status = CardStatusUtils.isCardVisible(context, orderedCard.tag);
                new StringBuilder("card :").append(orderedCard.tag).append(" should be filter :").append(!status);
                if (status) {
                    filterCardSourceList.add(orderedCard);
                }
            }
        }
        "filterCardSource: ".concat(String.valueOf(filterCardSourceList));
        return filterCardSourceList;
    }
}
