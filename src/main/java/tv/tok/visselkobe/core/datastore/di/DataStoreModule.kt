/*
 * Builds the DataStore for UserPreferences, which saves through the given serializer into the app
 * file "user_preferences.pb". produceFile is a lambda the store calls itself to find that file.
 */
package tv.tok.visselkobe.core.datastore.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import proto.UserPreferences

object DataStoreModule {

    fun providesUserPreferencesDataStore(
        context: Context,
        userPreferencesSerializer: UserPreferencesSerializer
    ): DataStore<UserPreferences> =
        DataStoreFactory.create (
            serializer = userPreferencesSerializer,
            produceFile = { context.dataStoreFile("user_preferences.pb") }
        )
}
