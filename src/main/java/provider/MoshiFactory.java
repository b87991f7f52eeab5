/*
 * Hands the graph the Moshi that MoshiProvider creates; a null result makes
 * checkNotNullFromProvides throw a NullPointerException.
 */
package provider;

import com.squareup.moshi.Moshi;

import core.provider.MoshiProvider;
import dagger.internal.Preconditions;

public final class MoshiFactory implements ContextSupplier {
  public static Moshi provideMoshi(MoshiProvider instance) {
    return Preconditions.checkNotNullFromProvides(instance.createMoshi());
  }
}
