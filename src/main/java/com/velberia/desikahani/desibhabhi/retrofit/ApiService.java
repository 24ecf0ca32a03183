package com.velberia.desikahani.desibhabhi.retrofit;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's single endpoint; the body's method_name picks what it does.
 */
public interface ApiService {
    @POST("api")
    Call<JsonElement> getExtraUtilityStuff(@Body RequestBody body);
}
