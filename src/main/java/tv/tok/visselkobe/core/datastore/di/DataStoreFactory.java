/*
 * Supplies the user-preferences DataStore by delegating to DataStoreModule and rejecting a null
 * result.
 */
package tv.tok.visselkobe.core.datastore.di;

import android.content.Context;

import androidx.datastore.core.DataStore;

import dagger.internal.Preconditions;
import proto.UserPreferences;
import provider.ContextSupplier;

public final class DataStoreFactory implements ContextSupplier {
  public static DataStore<UserPreferences> createDataStore(Context context,
      UserPreferencesSerializer userPreferencesSerializer) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // never get null.
    return Preconditions.checkNotNullFromProvides(DataStoreModule.INSTANCE.providesUserPreferencesDataStore(context, userPreferencesSerializer));
  }
}
