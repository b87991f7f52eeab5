package tv.tok.visselkobe.remote.di;

import dagger.internal.Preconditions;

import provider.ContextSupplier;

import okhttp3.OkHttpClient;

/**
 * Static provider that returns the module's OkHttp client; checkNotNullFromProvides throws if the
 * module returns null.
 */
public final class OkHttpClientFactory implements ContextSupplier {
  public static OkHttpClient provideOkHttpClient(AppNetworkModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideOkhttpClient());
  }
}
