package di.services;

import binding.BindingFactory;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import tv.tok.visselkobe.provide.datasource.api.AppService;

public final class AppServiceFactory implements BindingFactory {

    /**
     * Delegates to the module's provider; the result passes through Preconditions.d.
     */
    public static AppService provideAppService(ServiceModule instance, Retrofit retrofit) {
        return Preconditions.d(instance.provideAppService(retrofit));
    }
}
