/*
 * Converts Date values to and from plain JSON strings. It uses the per-thread formatter from
 * dateFormatHolder, so concurrent serialization never shares one DateFormat instance.
 */
package one.auth.internal

import java.text.DateFormat
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for the JSON date string
 */
internal object DateSerializer: KSerializer<Date> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DateSerializer", PrimitiveKind.STRING)

    private val dateFormatter: DateFormat
        get() = checkNotNull(dateFormatHolder.get()) { "Cannot acquire date formatter" }

    /**
     * Text that does not match the formatter's pattern makes DateFormat.parse throw
     * ParseException, which leaves this function as is.
     */
    override fun deserialize(decoder: Decoder): Date =
        dateFormatter.parse(decoder.decodeString())
            ?: throw SerializationException("Date format not recognized: [${decoder.decodeString()}]")

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(dateFormatter.format(value))
    }
}
