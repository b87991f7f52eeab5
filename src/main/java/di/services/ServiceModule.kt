/*
 * Builds three Retrofit API interfaces from one Retrofit instance supplied by the caller. Each
 * provider calls Retrofit.create, so the base URL, converters and HTTP client all come from that
 * instance.
 */
package di.services

import retrofit2.Retrofit
import tv.tok.visselkobe.provide.datasource.api.AppLanguageService
import tv.tok.visselkobe.provide.datasource.api.AppService
import tv.tok.visselkobe.provide.datasource.api.GatewayApiService

/**
 * The module holds no state, so any reuse of the created services is up to whoever calls these
 * providers.
 */
class ServiceModule {

    fun provideAppService(retrofit: Retrofit): AppService {
        return retrofit.create(AppService::class.java)
    }

    fun provideGatewayApiService(retrofit: Retrofit): GatewayApiService {
        return retrofit.create(GatewayApiService::class.java)
    }

    fun provideAppLanguageService(retrofit: Retrofit): AppLanguageService {
        return retrofit.create(AppLanguageService::class.java)
    }
}
