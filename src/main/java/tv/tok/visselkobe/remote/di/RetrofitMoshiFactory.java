package tv.tok.visselkobe.remote.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Preconditions;

import provider.ContextSupplier;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Static provider that has the network module build a Moshi-based Retrofit from the given OkHttp
 * client and Moshi instance, rejecting a null result through checkNotNullFromProvides.
 */
public final class RetrofitMoshiFactory implements ContextSupplier {
  public static Retrofit provideRetrofit(AppNetworkModule module, OkHttpClient okHttpClient,
      Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(module.createMoshiRetrofit(okHttpClient, moshi));
  }
}
