/*
 * Holds the news flow card's process-wide helpers behind a lazily created singleton bound to the
 * application context. Server payloads are decrypted with AES/CBC and parsed with GsonUtils into
 * NewsFlowCount or NewsFlowItem, and strings are stored in NewsFlowPrefs under fixed keys.
 * updateConfig later reads the stored config back on a TaskExecutor thread, and refreshConfig
 * turns its count into the card's refresh interval. Fresh feed items are merged with the stored
 * feed and cut to the display count. Region gating combines a remote JSON list of region and
 * language pairs with a remote override flag, and an anonymous id is cached in memory and in
 * shared preferences.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.NewsFlowPrefs;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowDocItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.RegionInfo;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowCount;
import com.mi.android.pocolauncher.assistant.cards.newsflow.ui.NewsFlowCardView;
import com.mi.android.pocolauncher.assistant.cards.ola.trip.CabCache;
import com.mi.android.pocolauncher.assistant.manager.TaskExecutor;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;

import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NewsFlowUtils {
    private static final String TAG = "NewsFlowUtils";
    /**
     * Measured in minutes, since refreshConfig multiplies the interval by 60 * 1000; this default
     * gives 1,800,000 ms.
     */
    private static final int NEWS_FLOW_DEFAULT_PULL_INTERVAL = 30;
    private static final int NEWS_FLOW_DEFAULT_DISPLAY_POSITION = 8;
    private static final int NEWS_FLOW_DEFAULT_DISPLAY_NUMBER = 2;
    // AES keys for decrypting server responses
    private static final String NEWS_FLOW_CONFIG_SECRET = "CONFIG_KEY_HERE_";
    private static final String NEWS_FLOW_CONTENT_SECRET = "CONTENT_KEY_HERE";
    private static final String HEAD = "head";
    private static final String TIME = "time";
    private static final String DATA = "data";
    private static final String MI_STAT_ANONYMOUS_ID = "mi_stat_anonymous_id";
    private static final String ANONYMOUS_ID = "anonymous_id";
    public static final int APP_VAULT_STYLE_FUNCTION = 1;
    private static final int APP_VAULT_STYLE_CONTENT = 2;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NewsFlowUtils mInstance;
    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private Context mContext;
    /**
     * Empty until getAnonymousIDFromMiStat first loads or creates the id.
     */
    private String mUUID = "";
    /**
     * Set only by refreshConfig; while it is null, getPullInterval uses the default.
     */
    private NewsFlowCount mNewsFlowConfig;
    /**
     * Ad state lives only in memory through the setters below, so it starts as false and 0 in each
     * process.
     */
    private boolean mAdOpen;
    private int mAdPosition;
    private static final List<String> mEnableRegions;

    static {
        mEnableRegions = new ArrayList<>();
        mEnableRegions.add("ES");
        mEnableRegions.add("BR");
        mEnableRegions.add("GB");
        mEnableRegions.add("CA");
        mEnableRegions.add("AU");
        mEnableRegions.add("IN");
    }


    private NewsFlowUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The context passed on the first call is the one kept; later calls return the same instance
     * whatever context they pass.
     */
    public static NewsFlowUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NewsFlowUtils.class) {
                if (null == mInstance) {
                    mInstance = new NewsFlowUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only checks that the argument is non-empty; its content is not used, because the config is
     * reloaded from NewsFlowPrefs, so callers must save it with saveNewsFlowConfigToDb first.
     */
    public void updateConfig(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        updateConfig();
    }


    /**
     * Reloads the stored news flow config and applies it on a background task.
     */
    public void updateConfig() {
        // The cache is cleared on the calling thread before the background reload is queued.
        CabCache.clear();
        Runnable runnable = () -> {
            String queryString = NewsFlowUtils.getInstance(mContext).getConfig();
            if (TextUtils.isEmpty(queryString)) {
                return;
            }
            NewsFlowCount newsFlowCount = NewsFlowUtils.getNewsFlowConfig(queryString);
            "NewsFlowItem = ".concat(String.valueOf(newsFlowCount));
            // A stored config that fails to parse yields null, which leaves the previous config
            // and interval in place.
            if (newsFlowCount != null) {
                NewsFlowUtils.getInstance(mContext).refreshConfig(newsFlowCount);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    public void updateTwitterAdConfig() {
        CabCache.clear();
        Runnable adRunnable = () -> {
        };
        TaskExecutor.getInstance().execute(adRunnable);
    }

    /**
     * Returns null for null or empty input and also when Gson throws, since the exception is
     * printed and the null initial value is returned.
     */
    public static NewsFlowCount getNewsFlowConfig(String configJson) {
        if (configJson != null && !TextUtils.isEmpty(configJson)) {
            NewsFlowCount newsFlowCount = null;
            try {
                newsFlowCount = GsonUtils.fromJson(configJson, NewsFlowCount.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsFlowCount;
        }
        return null;
    }

    public static void openNewsFlowDetailPage(Context context, String url) {
        // Any failure, including no activity able to handle the URL, is swallowed, so the call
        // then has no visible effect.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            // When the device check in DeviceInfoUtils passes, extras tag the launch for the
            // system browser, and the intent is pinned to that package only if it is installed;
            // otherwise any VIEW handler may open the URL.
            if (DeviceInfoUtils.isMiui()) {
                intent.putExtra("intent_extra_data_key", "minus-1-feed");
                intent.putExtra("com.android.browser.application_id", "app_vault");
                if (PackageUtils.isPackageInstalled(context, "com.android.browser")) {
                    intent.setPackage("com.android.browser");
                }
            }
            // NEW_TASK is needed because the context may not be an activity, for example the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void refreshConfig(NewsFlowCount newsFlowCount) {
        mNewsFlowConfig = newsFlowCount;
        // Converts minutes to milliseconds, e.g. a count of 15 gives 15 * 60 * 1000 = 900000 ms;
        // the static field is shared by every card view.
        NewsFlowCardView.refreshIntervalMs = getPullInterval() * 60 * 1000;
    }


    public int getPullInterval() {
        if (mNewsFlowConfig == null) {
            return NEWS_FLOW_DEFAULT_PULL_INTERVAL;
        }
        // Zero or negative counts fall back to the 30 minute default.
        if (mNewsFlowConfig.count <= 0) {
            return NEWS_FLOW_DEFAULT_PULL_INTERVAL;
        }
        return mNewsFlowConfig.count;
    }


    /**
     * Empty strings are ignored, so a blank response never overwrites the stored feed; getData
     * reads the same key back.
     */
    public void saveNewsFlowToDb(String str) {
        if (!TextUtils.isEmpty(str)) {
            NewsFlowPrefs.putString("newsflow", str);
        }
    }

    /**
     * save config file to local.
     */
    public void saveNewsFlowConfigToDb(String str) {
        if (!TextUtils.isEmpty(str)) {
            // The key must stay identical to the one read in getConfig, or updateConfig finds
            // nothing.
            NewsFlowPrefs.putString("newsflow_config_", str);
        }
    }

    /**
     * save recommendation config to local.
     */
    public void saveRecommendConfigToDb(String str) {
        if (!TextUtils.isEmpty(str)) {
            NewsFlowPrefs.putString("recommend_config", str);
        }
    }

    /**
     * Like getNewsFlowConfig, returns null for empty input or any Gson failure.
     */
    public static NewsFlowItem getNewsFlow(String str) {
        if (str != null && !TextUtils.isEmpty(str)) {
            NewsFlowItem newsFlowItem = null;
            try {
                newsFlowItem = GsonUtils.fromJson(str, NewsFlowItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsFlowItem;
        }
        return null;
    }


    /**
     * Builds a random string by drawing each character from alphabet; Math.random() is in [0, 1),
     * so the index stays below the alphabet length. For alphabet "abc" and length 4, each of the
     * four picks is index 0, 1 or 2, giving a result such as "bcab". An empty alphabet or a
     * non-positive length returns an empty string.
     */
    public static String getTraceId(String alphabet, int length) {
        if (TextUtils.isEmpty(alphabet) || length <= 0) {
            return "";
        }
        char[] chars = alphabet.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars[(int) Math.floor(Math.random() * ((double) alphabet.length()))]);
        }
        return sb.toString();
    }


    /**
     * Expects JSON with a head object holding time and a Base64 data field. The data is decrypted
     * with AES/CBC/PKCS5Padding, keyed by the config constant's bytes, with an IV made of
     * head.time's bytes followed by "000"; the cipher requires those IV bytes to be exactly 16
     * long. The plaintext is decoded with the platform default charset.
     */
    public static String decryptResponseData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(data);
            JSONObject jSONObject2 = (JSONObject) jSONObject.get(HEAD);
            String strSub = jSONObject.getString(DATA);
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(NEWS_FLOW_CONFIG_SECRET.getBytes(), "AES");
            String strSongTime = jSONObject2.getString(TIME) + "000";
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(strSongTime.getBytes()));
            return new String(cipher.doFinal(Base64.decode(strSub, Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
            return null;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        } catch (InvalidKeyException exception) {
            exception.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException exception) {
            exception.printStackTrace();
            return null;
        } catch (NoSuchPaddingException exception) {
            exception.printStackTrace();
            return null;
        } catch (BadPaddingException exception) {
            exception.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same envelope and cipher steps as decryptResponseData but with the content key; any caught
     * failure falls through to the final null.
     */
    public static String decryptNewsFlowsContent(String data){
        if (TextUtils.isEmpty(data)){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject head = (JSONObject) jsonObject.get(HEAD);
            String strSub = jsonObject.getString(DATA);
            SecretKeySpec secretKeySpec = new SecretKeySpec(NEWS_FLOW_CONTENT_SECRET.getBytes(),"AES");
            String strSongTime = head.getString(TIME) + "000";
            Cipher cipher = null;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(strSongTime.getBytes()));
            byte[] randomBytes = cipher.doFinal(Base64.decode(strSub, Base64.DEFAULT));
            new StringBuilder("msg:").append(new String(randomBytes));
            return new String(randomBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the fresh docs first, then appends stored docs whose ids are not among them, and keeps
     * at most getDisplayNum entries. For fresh ids [5, 6, 7] and stored ids [6, 8], the merged
     * list [5, 6, 7, 8] is cut to [5, 6]; for fresh [5] and stored [5, 9] the result is [5, 9].
     */
    public void mergeOldNewsFlow(NewsFlowItem newsFlowItem) {
        NewsFlowItem oldNewsFlowItem = NewsFlowUtils.getNewsFlow(getData());
        // Copied so that appending stored docs does not alter the list held by newsFlowItem.
        List<NewsFlowDocItem> docs = new ArrayList<>(newsFlowItem.getDocs());
        List<Integer> currentIds = new ArrayList<>();
        for (NewsFlowDocItem docItem : docs) {
            currentIds.add(docItem.getId());
        }
        if (oldNewsFlowItem != null && oldNewsFlowItem.getDocs() != null) {
            for (NewsFlowDocItem docItem : oldNewsFlowItem.getDocs()) {
                // List.contains compares Integer values with equals, so ids match by value; each
                // check scans all fresh ids.
                if (!currentIds.contains(docItem.getId())) {
                    docs.add(docItem);
                }
            }
        }
        int size = docs.size();
        int displayNum = getDisplayNum();
        if (size > displayNum) {
            size = displayNum;
        }
        // Keeps the first size entries, so fresh docs win over stored ones when the limit is
        // reached.
        newsFlowItem.setDocs(docs.subList(0, size));
    }

    /**
     * Looks in three places in order: the in-memory field, then shared preferences, and only if
     * both are empty a new random UUID that is saved for later calls.
     */
    public String getAnonymousIDFromMiStat() {
        if (TextUtils.isEmpty(this.mUUID)) {
            this.mUUID = getUUID();
            if (TextUtils.isEmpty(this.mUUID)) {
                mUUID = UUID.randomUUID().toString();
                saveUUID(this.mUUID);
            }
        }
        return this.mUUID;
    }

    private String getUUID() {
        // An empty default marks that no id has been saved yet.
        return mContext.getSharedPreferences(MI_STAT_ANONYMOUS_ID, Context.MODE_PRIVATE).getString(ANONYMOUS_ID, "");
    }

    private void saveUUID(String uuid) {
        SharedPreferences.Editor edit =
                mContext.getSharedPreferences(MI_STAT_ANONYMOUS_ID, Context.MODE_PRIVATE).edit();
        edit.putString(ANONYMOUS_ID, uuid);
        // apply writes asynchronously; mUUID already holds the value, so later calls do not wait
        // for the write.
        edit.apply();
    }

    public boolean isAdOpen() {
        new StringBuilder("isAdOpen:").append(mAdOpen);
        return this.mAdOpen;
    }

    public void setAdOpen(boolean adOpen) {
        this.mAdOpen = adOpen;
    }

    public int getAdPosition() {
        new StringBuilder("getAdPosition:").append(mAdPosition);
        return this.mAdPosition;
    }

    public void setAdPosition(int adPosition) {
        this.mAdPosition = adPosition;
    }

    /**
     * When this remote flag is true, isRegionAllowed returns true whatever the region and language
     * are.
     */
    public static boolean isAllowGlobalRegionAccess() {
        return RemoteConfig.mInstance.getBoolean("ms_allow_global_region_access");
    }

    public static boolean isRegionAllowed(Context context) {
        boolean allowed;
        // Only the language code, such as "en", not the full locale tag.
        String locale = Locale.getDefault().getLanguage();
        String rgc = RegionUtil.getRegion(context);
        // The region list is checked first; the remote override is consulted only when no entry
        // matches.
        if (isRegionLanguageMatched(rgc, locale) || isAllowGlobalRegionAccess()) {
            allowed = true;
        } else {
            allowed = false;
        }
        " is twitter news card region allowed:".concat(String.valueOf(allowed));
        return allowed;
    }

    /**
     * Matches case-insensitively against the remote JSON list of RegionInfo entries; an entry with
     * region "in" and lan "en" matches region "IN" with language "en".
     */
    public static boolean isRegionLanguageMatched(String region, String language) {
        String newsFlow = RemoteConfig.mInstance.getString("ms_news_flow_region");
        Type type = new TypeToken<List<RegionInfo>>() {
        }.getType();

        List<RegionInfo> regionInfos = new ArrayList<>();
        try {
            // A parse failure leaves the empty list, and a null result from Gson makes the method
            // return false below.
            regionInfos = GsonUtils.fromJson(newsFlow, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (regionInfos == null) {
            return false;
        }
        for (RegionInfo regionInfo : regionInfos) {
            // An empty region or language never matches any entry.
            if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(language)) {
                if (regionInfo.region.toUpperCase().equals(region.toUpperCase()) && regionInfo.lan.toUpperCase().equals(language.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty string when nothing has been saved, which getNewsFlow turns into null.
     */
    public String getData() {
        return NewsFlowPrefs.getString("newsflow","");
    }

    /**
     * An empty result makes the background task in updateConfig stop without changes.
     */
    public String getConfig() {
        return NewsFlowPrefs.getString("newsflow_config_","");
    }

    /**
     * Returns how many news flow items are displayed.
     */
    public int getDisplayNum() {
        // Fixed at 2 whatever the loaded config says; mergeOldNewsFlow truncates to this.
        return 2;
    }
}
