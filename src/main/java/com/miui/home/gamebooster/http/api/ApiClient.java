/*
 * Builds one shared Retrofit client for the game center server and exposes its card configuration
 * request as an RxJava Observable. Gson turns the JSON answer into a Result.
 */
package com.miui.home.gamebooster.http.api;

import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.miui.home.gamebooster.http.Result;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Requests of the game center server.
 */
public final class ApiClient {
    private static final String BASE_URL = "https://game-center.example/";
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static ApiClient sInstance;

    /**
     * The card configuration. Each subscription sends the request again.
     */
    public Observable<Result> cfgData;

    interface GameCenterApi {
        @GET("gamecenter/cfg")
        Observable<Result> getCfgData();
    }

    private ApiClient() {
        // Connect and read each time out after 10 seconds, so a silent server ends the stream with
        // an error instead of leaving it waiting.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // Gson fills Result from the JSON answer, and the RxJava 2 adapter lets GameCenterApi
        // return an Observable in place of a Call.
        GameCenterApi api = new Retrofit.Builder()
                .baseUrl(ServerAddress.rewrite(BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GameCenterApi.class);
        cfgData = api.getCfgData();
    }

    /**
     * Synchronized so that threads calling at the same moment get one client instead of each
     * building its own.
     */
    public static synchronized ApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }
}
