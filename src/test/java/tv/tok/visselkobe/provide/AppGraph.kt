/*
 * Builds a UseCaseFactory directly from the provider functions, with no injected component, so
 * tests can call real use cases against the stub servers. One network module and one OkHttp client
 * feed two Retrofit instances. The Moshi-converting one serves only the language service, and the
 * plain one serves the app and gateway services. Each repository wraps a data source over one of
 * these services or over the Context. The preferences repository reuses one DataStore per
 * application through the stores map, and the gateway data source is SignedInGateway, which needs
 * no sign-in.
 */
package tv.tok.visselkobe.provide

import android.content.Context
import core.provider.MoshiProvider
import datasource.GatewayApiDataSource
import datasource.responses.AttendancesResponse
import di.UseCaseModule
import di.services.AppLanguageServiceFactory
import di.services.AppServiceFactory
import di.services.GatewayApiServiceFactory
import di.services.ServiceModule
import di.usecase.UseCaseFactory
import provider.MoshiFactory
import tv.tok.visselkobe.core.datastore.di.DataStoreFactory
import tv.tok.visselkobe.core.datastore.di.UserPreferencesSerializer
import tv.tok.visselkobe.provide.datasource.AboutLibrariesDataSourceImpl
import tv.tok.visselkobe.provide.datasource.AppLanguageDataSourceImpl
import tv.tok.visselkobe.provide.datasource.AppServiceDataSourceImpl
import tv.tok.visselkobe.provide.datasource.VisselPreferencesDataSourceImpl
import tv.tok.visselkobe.provide.datasource.api.GatewayApiService
import tv.tok.visselkobe.provide.repository.AppLanguageRepoImpl
import tv.tok.visselkobe.provide.repository.AppRepoImpl
import tv.tok.visselkobe.provide.repository.GatewayApiRepoImpl
import tv.tok.visselkobe.provide.repository.LicenseRepoImpl
import tv.tok.visselkobe.provide.repository.LocaleLanguageSource
import tv.tok.visselkobe.provide.repository.UserPreferencesRepoImpl
import tv.tok.visselkobe.remote.di.AppNetworkModule
import tv.tok.visselkobe.remote.di.OkHttpClientFactory
import tv.tok.visselkobe.remote.di.RetrofitClientFactory
import tv.tok.visselkobe.remote.di.RetrofitMoshiFactory

/**
 * The application graph's use-case factory, wired with the providers DaggerAppComponent calls
 * (DaggerAppComponent itself waits for the screens it injects).
 */
object AppGraph {

    /**
     * Every call builds a new network stack and new repositories. Only the DataStore is carried
     * over between calls, through store().
     */
    fun useCases(context: Context): UseCaseFactory {
        val network = AppNetworkModule()
        val services = ServiceModule()
        val client = OkHttpClientFactory.provideOkHttpClient(network)
        // moshiRetrofit feeds only the language service below. The app and gateway services take
        // the plain retrofit, and both instances share the same client.
        val moshiRetrofit = RetrofitMoshiFactory.provideRetrofit(network, client, MoshiFactory.provideMoshi(MoshiProvider()))
        val retrofit = RetrofitClientFactory.provideRetrofit(network, client)
        val gateway = GatewayApiServiceFactory.provideGatewayApiService(services, retrofit)
        return UseCaseModule.provideUseCaseFactory(
            LicenseRepoImpl(AboutLibrariesDataSourceImpl(context)),
            UserPreferencesRepoImpl(VisselPreferencesDataSourceImpl(store(context))),
            LocaleLanguageSource(context),
            AppLanguageRepoImpl(AppLanguageDataSourceImpl(AppLanguageServiceFactory.provideAppLanguageService(services, moshiRetrofit))),
            AppRepoImpl(AppServiceDataSourceImpl(AppServiceFactory.provideAppService(services, retrofit))),
            // GatewayApiDataSourceImpl reads the member's token from a signed-in IdsdkTool (a browser
            // login); this one sends a fixed token to the same service.
            GatewayApiRepoImpl(SignedInGateway(gateway)),
        )
    }

    /**
     * Keyed by the application context, so calls made with an activity and calls made with the
     * application land on the same entry.
     */
    private val stores = mutableMapOf<Context, androidx.datastore.core.DataStore<proto.UserPreferences>>()

    /** One store per application, as the graph's singleton: DataStore allows one per file. */
    private fun store(context: Context) =
        stores.getOrPut(context.applicationContext) { DataStoreFactory.createDataStore(context, UserPreferencesSerializer()) }

    /**
     * Forwards serviceId and year unchanged to GatewayApiService.attendances and returns its
     * response as it is, whatever the sign-in state.
     */
    private class SignedInGateway(private val service: GatewayApiService) : GatewayApiDataSource {
        override suspend fun fetchAttendances(serviceId: Int, year: Int): AttendancesResponse =
            service.attendances(authentication = "OAuth2 member-token", serviceId = serviceId, year = year)
    }
}
