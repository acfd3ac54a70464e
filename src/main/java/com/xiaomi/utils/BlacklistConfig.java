/*
 * Decides whether a native ad should be rejected because its title or body contains a blacklisted
 * word. The constructor seeds a built-in word set, registers an observer and starts one async
 * remote load; each later config notification loads again. Parsing runs on a TaskExecutor thread.
 * The background adds and the check's snapshot copy both lock on the word set itself. Matching
 * ignores case and, for words that start or end with an ASCII letter, rejects matches inside a
 * longer word.
 */
package com.xiaomi.utils;

import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.blacklist.config.ConfigCallback;
import com.xiaomi.miglobaladsdk.blacklist.config.ConfigData;
import com.xiaomi.miglobaladsdk.blacklist.config.ConfigLoader;
import com.xiaomi.miglobaladsdk.blacklist.config.ResponseParser;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class BlacklistConfig {
    /**
     * Shared with the background parser thread, so always lock on this set before touching it;
     * words are only ever added.
     */
    private HashSet<String> blackWords = new HashSet();

    /**
     * Word behind the most recent block; an ad that passes does not clear it.
     */
    private String lastBlockedWord;

    /**
     * Returns false, with an error log, when either string is null or empty. Example: "zte" in
     * "buy zte-phone" is found at 4 with a space before it and '-' after it, so it matches; in
     * "aztec" the preceding 'a' fails the check and there is no later match, so the result is
     * false. Digits and punctuation count as boundaries.
     */
    private static boolean containsBlackWord(String target, String blackWord) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(blackWord)) {
            AdLog.logError("MiAdBlacklistConfig", "containsBlackWord: target or black word is null");
            return false;
        }
        String targetLower = target.toLowerCase(Locale.ROOT);
        String blackWordLower = blackWord.toLowerCase(Locale.ROOT);
        int targetLen = targetLower.length();
        int blackWordLen = blackWordLower.length();
        // Check the head and tail of blackWord.
        // If they are lower case letters, ensure the character before & after black word is not lower case letter
        boolean ensureHeadLetterCheck = isLowerAsciiLetter(blackWordLower.charAt(0));
        boolean ensureTailLetterCheck = isLowerAsciiLetter(blackWordLower.charAt(blackWordLen - 1));
        // Words such as "三星" neither start nor end with a-z, so a plain substring test is enough.
        if (!(ensureHeadLetterCheck || ensureTailLetterCheck)) {
            return targetLower.contains(blackWordLower);
        }
        // Once either end is a letter, both neighbours are checked. After a rejected match, the
        // search resumes past its end, so occurrences that overlap it are not examined.
        for (int begin = targetLower.indexOf(blackWordLower);
             begin != -1 && begin < targetLen;
             begin = targetLower.indexOf(blackWordLower, begin + blackWordLen)) {
            int front = begin - 1;
            int back = begin + blackWordLen;
            // Match at the start of the target: only the following character, if any, must be a
            // non-letter.
            if (front == -1 && (back < targetLen && !isLowerAsciiLetter(targetLower.charAt(back)) || back >= targetLen)) {
                return true;
            }
            // Match at the end: only the preceding character, if any, must be a non-letter.
            if (back >= targetLen && (front >= 0 && !isLowerAsciiLetter(targetLower.charAt(front)) || front < 0)) {
                return true;
            }
            if (front >= 0 && back < targetLen && !isLowerAsciiLetter(targetLower.charAt(front)) && !isLowerAsciiLetter(targetLower.charAt(back))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLowerAsciiLetter(char letter) {
        return letter >= 'a' && letter <= 'z';
    }

    class ConfigObserver implements Observer {
        private ConfigObserver() {
        }

        @Override
        public void update(Observable observable, Object data) {
            Log2.log("MiAdBlacklistConfig", "AdSdkBlocker update");
            BlacklistConfig.this.loadRemoteBlacklist();
        }
    }

    /**
     * The first remote load is asynchronous, so a check made right after construction may see only
     * these built-in words.
     */
    public BlacklistConfig() {
        this.blackWords.add("iphone");
        this.blackWords.add("samsung");
        this.blackWords.add("三星");
        this.blackWords.add("micromax");
        this.blackWords.add("motorola");
        this.blackWords.add("huawei");
        this.blackWords.add("zte");
        this.blackWords.add("nokia");
        this.blackWords.add("lumia");
        this.blackWords.add("sony ericsson");
        this.blackWords.add("华为");
        this.blackWords.add("oneplus");
        this.blackWords.add("一加");
        this.blackWords.add("blackberry");
        this.blackWords.add("lenovo");
        this.blackWords.add("meizu");
        this.blackWords.add("oppo");
        this.blackWords.add("hisense");
        this.blackWords.add("vivo");
        this.blackWords.add("zuk");
        this.blackWords.add("tcl");
        this.blackWords.add("nec");
        this.blackWords.add("panasonic");
        this.blackWords.add("htc");
        this.blackWords.add("nexus");
        registerObserver();
        loadRemoteBlacklist();
    }

    /**
     * Out-parameter of isAdBlockedRecordingWord; blockedWord stays unset when the ad passes or is
     * null.
     */
    public static class AdBlockResult {
        String blockedWord;
    }

    private void registerObserver() {
        ConfigLoader.getInstance().addObserver(new ConfigObserver());
    }

    private void loadRemoteBlacklist() {
        ConfigLoader.getInstance().loadAsync(new ConfigCallback() {
            @Override
            public void onLoadSuccess(ConfigData configData) {
                Log2.log("MiAdBlacklistConfig", "AdSdkBlocker onLoadSuccess");
                if (configData != null && !TextUtils.isEmpty(configData.getContent())) {
                    Log2.log("MiAdBlacklistConfig", "AdSdkBlocker onLoadSuccess 1");
                    final String text = configData.getContent();
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<String> list = new ResponseParser().parseKeywords(text);
                            Log2.log("MiAdBlacklistConfig", "AdSdkBlocker onParseSuccess");
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            for (String str : list) {
                                // Empty entries are skipped and the others are trimmed; a
                                // duplicate of an existing word collapses in the set.
                                if (!TextUtils.isEmpty(str)) {
                                    synchronized (BlacklistConfig.this.blackWords) {
                                        BlacklistConfig.this.blackWords.add(str.trim());
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(int i) {
                // The current words are kept; the next load happens only on the next observer
                // notification.
                Log2.log("MiAdBlacklistConfig", "AdSdkBlocker onLoadFailed");
            }
        });
    }

    public boolean isAdBlocked(INativeAd ad) {
        return isAdBlockedRecordingWord(ad, null);
    }

    public boolean isAdBlockedRecordingWord(INativeAd ad, AdBlockResult outResult) {
        long startTime = System.currentTimeMillis();
        // A null ad counts as blocked.
        if (ad == null) {
            return true;
        }
        Set<String> milzTermSet;
        // Copying under the lock keeps iteration clear of background adds; words added later apply
        // only to later checks.
        synchronized (this.blackWords) {
            milzTermSet = new HashSet(this.blackWords);
        }
        // For each word the title is tested before the body, and the first hit returns. HashSet
        // order is unspecified, so when several words match, which one gets reported is not fixed.
        for (String blackWord : milzTermSet) {
            if (!(ad == null || ad.getAdTitle() == null || !containsBlackWord(ad.getAdTitle(), blackWord))) {
                Log2.log("MiAdBlacklistConfig", "Ads: " + ad.getAdTitle() + " is blocked by title word: " + blackWord);
                if (outResult != null) {
                    outResult.blockedWord = blackWord;
                }
                this.lastBlockedWord = blackWord;
                return true;
            } else if (!(ad == null || ad.getAdBody() == null || !containsBlackWord(ad.getAdBody(), blackWord))) {
                Log2.log("MiAdBlacklistConfig", "Ads: [" + ad.getAdBody() + "] is blocked by desc word: " + blackWord);
                if (outResult != null) {
                    outResult.blockedWord = blackWord;
                }
                this.lastBlockedWord = blackWord;
                return true;
            }
        }
        Log2.debug("MiAdBlacklistConfig", "isAdsBlocked->totalTime=" + (System.currentTimeMillis() - startTime) + "&threadId=" + Thread.currentThread().getId());
        return false;
    }

    public String getLastBlockedWord() {
        return this.lastBlockedWord;
    }
}
