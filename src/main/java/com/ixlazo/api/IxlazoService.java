/*
 * Declares the Retrofit call that asks the API server for the newest bundle, sending each argument
 * as a query parameter.
 */
package com.ixlazo.api;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The app's API server, through Retrofit.
 */
public interface IxlazoService {

    @GET("/api/latestVersion")
    LatestVersion getLatestVersion(@Query("nid") long nid, @Query("version") int version,
            @Query("screenDensity") String screenDensity,
            @Query("baseConfigurationId") long baseConfigurationId,
            @Query("bundleType") String bundleType);
}
