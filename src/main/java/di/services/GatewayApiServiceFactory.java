package di.services;

import binding.BindingFactory;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import tv.tok.visselkobe.provide.datasource.api.GatewayApiService;

public final class GatewayApiServiceFactory implements BindingFactory {

    /**
     * Delegates to the module's provider; the result passes through Preconditions.d before return.
     */
    public static GatewayApiService provideGatewayApiService(ServiceModule instance, Retrofit retrofit) {
        return Preconditions.d(instance.provideGatewayApiService(retrofit));
    }
}
