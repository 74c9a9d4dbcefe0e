/*
 * Declares a Retrofit client for two GET endpoints whose JSON answers Gson turns into WResponse
 * objects; create builds the implementation against a base URL the caller supplies.
 */
package com.zallalio.fenixtexadmin.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zallalio.fenixtexadmin.models.WResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface FenixAPI {

    /**
     * Paths without a leading slash are resolved under baseUrl, so both requests go below whatever
     * path the base URL already has.
     */
    @GET("fenix")
    Call<WResponse> getConnectionData();

    @GET("versions/fenix")
    Call<WResponse> getLastVersion();

    /**
     * A client on baseUrl whose answers arrive on the main thread; a malformed URL throws
     * IllegalArgumentException.
     */
    static FenixAPI create(Context context, String baseUrl) {
        // Retrofit requires baseUrl to end with "/"; without it the builder throws before any call
        // is made.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build()
                .create(FenixAPI.class);
    }
}
