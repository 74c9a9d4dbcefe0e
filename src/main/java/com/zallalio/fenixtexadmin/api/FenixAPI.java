package com.zallalio.fenixtexadmin.api;

import com.zallalio.fenixtexadmin.models.WResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Paths are relative to the Retrofit client's base URL; both calls return WResponse.
 */
public interface FenixAPI {

    @GET("fenix")
    Call<WResponse> getConnectionData();

    @GET("versions/fenix")
    Call<WResponse> getLastVersion();
}
