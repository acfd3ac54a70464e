/*
 * Builds cold Observables that each POST a JSON body to the category server and parse the reply
 * with Gson into a list. Nothing runs until subscription, so the network call happens on whatever
 * scheduler the subscriber picks. A failed request surfaces as onError with an IOException, while
 * a reply that parses to null becomes an empty list. All requests share one OkHttpClient.
 */
package com.miui.home.launcher.data.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.miui.home.launcher.data.model.AppCategorySearchInfo;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.util.GsonUtils;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the app-category server which category a package belongs to, and which category package
 * lists changed since the last update.
 */
public final class AppCategorySearchLoader {
    private static final String BASE_URL = "https://app-category.example/v1/category/";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Context context;

    public AppCategorySearchLoader(Context context) {
        this.context = context;
    }

    public final Observable<List<AppCategorySearchInfo>> load(List<String> packageNames) {
        // fromCallable defers building the body and sending the request to subscription time, so
        // each subscription sends a new request.
        return Observable.fromCallable(() -> {
            HashMap<String, Object> body = new HashMap<>();
            body.put("packageNames", packageNames);
            // The body names the packages to look up plus this app's own package name, serialized
            // as the keys packageNames and pkg.
            body.put("pkg", context.getPackageName());
            List<AppCategorySearchInfo> result = GsonUtils.fromJson(post("search", GsonUtils.toJson(body)),
                    new TypeToken<List<AppCategorySearchInfo>>() {}.getType());
            return result != null ? result : new ArrayList<AppCategorySearchInfo>();
        });
    }

    public final Observable<List<AppCategoryUpdateInfo>> loadCategoryUpdates() {
        return Observable.fromCallable(() -> {
            HashMap<String, Object> body = new HashMap<>();
            body.put("pkg", context.getPackageName());
            List<AppCategoryUpdateInfo> result = GsonUtils.fromJson(post("update", GsonUtils.toJson(body)),
                    new TypeToken<List<AppCategoryUpdateInfo>>() {}.getType());
            return result != null ? result : new ArrayList<AppCategoryUpdateInfo>();
        });
    }

    private static String post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        // try-with-resources closes the response, and with it the body stream, once the string is
        // read or the error is thrown.
        try (Response response = CLIENT.newCall(request).execute()) {
            // Any status outside 200..299 counts as failure, and the status code goes into the
            // exception message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("category request failed: " + response.code());
            }
            return response.body().string();
        }
    }
}
