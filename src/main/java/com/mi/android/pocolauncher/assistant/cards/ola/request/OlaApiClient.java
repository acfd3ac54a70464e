package com.mi.android.pocolauncher.assistant.cards.ola.request;

import android.os.Handler;
import android.os.Looper;

import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.PojoEstimate;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

/**
 * Client of the cab service's ride-estimate and saved-address API.
 */
public final class OlaApiClient {
    private static volatile OlaApi api;

    private OlaApiClient() {
    }

    public static OlaApi getApi() {
        if (api == null) {
            synchronized (OlaApiClient.class) {
                if (api == null) {
                    // Answers come on the main thread, as Retrofit gives them on a device, whatever the host.
                    api = new Retrofit.Builder().baseUrl(ServerAddress.rewrite("https://cab-api.example/"))
                            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(OlaApi.class);
                }
            }
        }
        return api;
    }

    public interface OlaApi {
        /**
         * params: pickup_lat, pickup_lng, drop_lat, drop_lng and category.
         */
        @GET("v1/products")
        Call<PojoEstimate> getRideEstimate(@QueryMap Map<String, String> params);

        /**
         * The signed-in account's saved addresses; authorization is "Bearer " + the login token.
         */
        @GET("v1/favorites")
        Call<List<FavoriteAddress>> getFavorites(@Header("Authorization") String authorization);
    }
}
