/*
 * Supplies AppService by passing the Retrofit instance to the ServiceModule provider method and
 * rejecting a null result through Preconditions.checkNotNullFromProvides.
 */
package di.services;

import provider.ContextSupplier;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import tv.tok.visselkobe.provide.datasource.api.AppService;

public final class AppServiceFactory implements ContextSupplier {

    /**
     * Delegates to the module's provider; the result passes through Preconditions.checkNotNullFromProvides.
     */
    public static AppService provideAppService(ServiceModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(instance.provideAppService(retrofit));
    }
}
