/*
 * Lets DataStore read and write UserPreferences as protobuf bytes, using the default instance when
 * no data exists yet.
 */
package tv.tok.visselkobe.core.datastore.di

import androidx.datastore.core.Serializer
import proto.UserPreferences
import java.io.InputStream
import java.io.OutputStream

class UserPreferencesSerializer : Serializer<UserPreferences> {
    override val defaultValue: UserPreferences = UserPreferences.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): UserPreferences =
        UserPreferences.parseFrom(input)

    override suspend fun writeTo(t: UserPreferences, output: OutputStream) = t.writeTo(output)
}
