/*
 * Refreshes the user and game tokens from the gateway, at most about once per half of the token
 * lifetime that remained at the last refresh, and keeps the results in preferences.
 * refreshTokenIfNeeded decides from stored timestamps whether a request is needed; if not it emits
 * true at once, otherwise doTokenRefresh runs on subscription and reports through the emitter. A
 * successful reply stores the business token, user id, expiry and login flag, then the cmcp game
 * token and the refresh time, while failure code 4101004 wipes all of those keys. SdkGlobals reads
 * the user id and business token back from the same keys.
 */
package com.mi.game.repository;

import android.util.Log;

import com.mi.game.config.ApiUrls;
import com.mi.game.model.LoginResponse;
import com.mi.game.net.GameRequest;
import com.mi.game.net.HttpHelper;
import com.mi.game.net.ResponseCallback;
import com.mi.game.util.PrefsFacade;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public final class AccountRepository {

    /**
     * 刷新token, 最低刷新频率为1/2有效期
     */
    public final Observable<Boolean> refreshTokenIfNeeded(){
        // Defaults to refreshing, so any missing stored time leads to a server call.
        boolean refresh = true;

        long lastRefreshTokenTime = PrefsFacade.getLong("KEY_LAST_REFRESH_TOKEN_TIME", -1);
        // A stored value of -1, the default when a key is missing, keeps refresh true: a missing
        // refresh time fails this check, and a missing expiry makes the minimum -1.
        if (lastRefreshTokenTime > 0) {
            long minExpireTime = Math.min(
                    PrefsFacade.getLong("key_user_token_expire_time", -1),
                    PrefsFacade.getLong("cmcp-expire-time", -1));
            // The expiries are multiplied by 1000 and compared with currentTimeMillis, so they are
            // treated as epoch seconds, and the skip window is half the time left at the last
            // refresh. Example: refreshed at 1,000,000 ms with earliest expiry 2,000 s gives
            // (2,000,000 - 1,000,000) / 2 = 500,000, so calls before 1,500,000 ms skip the
            // request.
            if (minExpireTime > 0
                    && System.currentTimeMillis() - lastRefreshTokenTime < (minExpireTime * 1000 - lastRefreshTokenTime) / 2) {
                refresh = false;
                Log.d("AccountRepository", "不需要刷新token");
            }
        }

        if (!refresh){
            return Observable.just(true);
        }

        // Nothing is sent until subscription, and each subscription sends its own request.
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            doTokenRefresh(e);
        });
    }

    private void doTokenRefresh(ObservableEmitter<Boolean> emitter){
        // retrieve cmcp game token
        GameRequest request = HttpHelper.newRequest();
        request.url = ApiUrls.tokenUrl;

        request.send(new ResponseCallback(LoginResponse.class) {
            @Override
            public void onSuccess(Object resp) {
                LoginResponse response = (LoginResponse) resp;
                try {
                    // An empty business token stores nothing but still emits true below; a null
                    // userInfo or bizToken throws into the outer catch.
                    if (response.userInfo.bizToken.isEmpty()) {
                        Log.e("AccountRepository", "更新用户数据，用户名为空");
                    } else {
                        PrefsFacade.putString("key_biz_token_cache", response.userInfo.bizToken);
                        PrefsFacade.putLong("key_user_id_cache", response.userInfo.userId);
                        PrefsFacade.putLong("key_user_token_expire_time", response.userInfo.expireTime);
                        PrefsFacade.putBoolean("key_account_is_login", true);

                        // The cmcp entry is optional; without it the user token is saved but the
                        // refresh time keeps its previous value.
                        Map<String, String> map = response.gameTokens.get("cmcp");
                        if (map != null) {
                            try {
                                String gToken = map.get("game_token");
                                // A missing or non-numeric expire_time throws
                                // NumberFormatException before anything is stored, leaving the old
                                // game token and refresh time in place.
                                long expire = Long.parseLong(map.get("expire_time"));
                                PrefsFacade.putString("cmcp", gToken);
                                PrefsFacade.putLong("cmcp-expire-time", expire);

                                PrefsFacade.putLong("KEY_LAST_REFRESH_TOKEN_TIME", System.currentTimeMillis());
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                                Log.e("AccountRepository", "game token parse error", e1);
                            }
                        }
                    }
                    emitter.onNext(true);
                } catch (Exception e) {
                    // When this block throws, no value is emitted and the subscriber only sees
                    // completion.
                    Log.e("AccountRepository", "refresh token success but has error", e);
                }
                emitter.onComplete();
            }

            @Override
            public void onFailure(int code, Exception e) {
                Log.e("AccountRepository", "游客登录失败", e);
                // Only this code clears the session; the written values equal the defaults the
                // reads fall back to, and a refresh time of -1 makes the next refreshTokenIfNeeded
                // call go to the server.
                if (code == 4101004) {
                    PrefsFacade.putString("key_biz_token_cache", "");
                    PrefsFacade.putLong("key_user_id_cache", 0);
                    PrefsFacade.putLong("key_user_token_expire_time", -1);
                    PrefsFacade.putBoolean("key_account_is_login", false);
                    PrefsFacade.putString("cmcp", "");
                    PrefsFacade.putLong("cmcp-expire-time", -1);
                    PrefsFacade.putLong("KEY_LAST_REFRESH_TOKEN_TIME", -1);
                }
                // Every failure emits false, including codes that keep the stored session.
                emitter.onNext(false);
                emitter.onComplete();
            }
        });
    }

}
