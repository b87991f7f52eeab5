/*
 * Builds the networking objects for the app's remote APIs: one OkHttpClient plus two Retrofit
 * instances that differ only in JSON converter. The client adds an interceptor that sends each
 * route's requests to its own host. Both Retrofit builders use BaseUrlRegistry's current base URL
 * and take the client as a parameter.
 */
package tv.tok.visselkobe.remote.di

import baseurl.BaseUrlRegistry
import baseurl.configBaseUrls
import app.route.AppRoute
import app.route.GatewayRoute
import com.squareup.moshi.Moshi
import kotlinx.serialization.json.Json
import network.ApiFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class AppNetworkModule {

    fun provideOkhttpClient(): OkHttpClient {
        // newBuilder keeps the settings of ApiFactory's default client, so the only change is the
        // added interceptor.
        return ApiFactory.defaultClient().newBuilder()
            .addInterceptor(
                // Sends each route's requests to its own base URL
                configBaseUrls(BaseUrlRegistry, "https://app.club.example/media/club/") {
                    // AppRoute gets the same URL as the fallback passed to configBaseUrls.
                    setBaseUrl(AppRoute, "https://app.club.example/media/club/")
                    setBaseUrl(GatewayRoute, "https://gateway-api.gateway.example")
                }
            )
            .build()
    }

    fun createMoshiRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit {
        return ApiFactory.buildRetrofit(
            BaseUrlRegistry.baseUrl(),
            okHttpClient,
            MoshiConverterFactory.create(moshi)
                .asLenient(),
            null
        )
    }

    fun createKotlinSerializationRetrofit(okHttpClient: OkHttpClient): Retrofit {
        return ApiFactory.buildRetrofit(
            BaseUrlRegistry.baseUrl(),
            okHttpClient,
            Json.asConverterFactory(
                "application/json; charset=UTF8".toMediaType()
            ),
            null
        )
    }
}
