package tv.tok.visselkobe.remote.di;

import dagger.internal.Preconditions;

import provider.ContextSupplier;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Static provider that has the network module build a Kotlin-serialization Retrofit on the given
 * OkHttp client, rejecting a null result through checkNotNullFromProvides.
 */
public final class RetrofitClientFactory implements ContextSupplier {
  public static Retrofit provideRetrofit(AppNetworkModule module, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(module.createKotlinSerializationRetrofit(okHttpClient));
  }
}
