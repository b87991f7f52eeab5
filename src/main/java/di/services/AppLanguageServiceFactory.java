package di.services;

import provider.ContextSupplier;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import tv.tok.visselkobe.provide.datasource.api.AppLanguageService;

public final class AppLanguageServiceFactory implements ContextSupplier {

    /**
     * Delegates to the module's provider; the result passes through Preconditions.checkNotNullFromProvides before return.
     */
    public static AppLanguageService provideAppLanguageService(ServiceModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(instance.provideAppLanguageService(retrofit));
    }
}
