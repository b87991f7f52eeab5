/*
 * Reads, writes and copies the stored user preferences as a protobuf message with one string
 * field. A copy starts a Builder from the current language code, runs the caller's block on it and
 * builds a new instance, so copy { languageCode = "ja" } leaves the receiver unchanged.
 */
package proto

import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The user preferences kept in "user_preferences.pb", written as a protobuf message
 * (field 1: language_code).
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class UserPreferences(
    @ProtoNumber(1) val languageCode: String = "",
) {
    /**
     * Encodes the whole message and writes it in one call; the stream stays open.
     */
    fun writeTo(output: OutputStream) = output.write(ProtoBuf.encodeToByteArray(serializer(), this))

    /**
     * Holds the fields a copy changes.
     */
    class Builder(var languageCode: String)

    companion object {
        @JvmStatic
        fun getDefaultInstance(): UserPreferences = UserPreferences()

        // Reads the stream to its end before decoding; empty input decodes to the default, an
        // empty language code.
        @JvmStatic
        fun parseFrom(input: InputStream): UserPreferences =
            ProtoBuf.decodeFromByteArray(serializer(), input.readBytes())
    }
}

/**
 * A copy of these preferences with the fields the block sets.
 */
fun UserPreferences.copy(block: UserPreferences.Builder.() -> Unit): UserPreferences =
    UserPreferences.Builder(languageCode).apply(block).let { UserPreferences(it.languageCode) }
