package di.services;

import binding.BindingFactory;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import tv.tok.visselkobe.provide.datasource.api.AppLanguageService;

public final class AppLanguageServiceFactory implements BindingFactory {

    /**
     * Delegates to the module's provider; the result passes through Preconditions.d before return.
     */
    public static AppLanguageService provideAppLanguageService(ServiceModule instance, Retrofit retrofit) {
        return Preconditions.d(instance.provideAppLanguageService(retrofit));
    }
}
