package com.velberia.desikahani.desibhabhi.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server's client. The base URL is the system property api.base_url, by default a
 * server on this machine. Callbacks run on the main thread.
 */
public class RestClient {

    private static final OkHttpClient client = new OkHttpClient();

    public static ApiService get1() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base_url", "http://127.0.0.1:8080/"))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
