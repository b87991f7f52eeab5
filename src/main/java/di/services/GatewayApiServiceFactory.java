package di.services;

import provider.ContextSupplier;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import tv.tok.visselkobe.provide.datasource.api.GatewayApiService;

public final class GatewayApiServiceFactory implements ContextSupplier {

    /**
     * Delegates to the module's provider; the result passes through Preconditions.checkNotNullFromProvides before return.
     */
    public static GatewayApiService provideGatewayApiService(ServiceModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(instance.provideGatewayApiService(retrofit));
    }
}
