/*
 * Makes the assertion-provider descriptor Parcelable by hand. writeToParcel emits the fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order, so the two must
 * change together. The config map is written as a count followed by its key/value pairs, and the
 * reader rebuilds it in that order.
 */
package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import java.util.LinkedHashMap

/**
 *  Describes the component (package and class) that supplies client assertions,
 *  its configuration, and the extra keys used to exchange requests and results with it.
 */
@Serializable
data class ClientAssertionProvider(
    val pkg: String,
    val cls: String,
    val config: Map<String, String>,
    val reqKey: String,
    val resKey: String,
    val configExtraKey: String,
    val clientAssertionExtraKey: String
): Parcelable {
    override fun describeContents(): Int = 0
    /**
     * The order of these writes is the parcel layout, and createFromParcel depends on it exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(pkg)
        writeString(cls)
        // The count tells the reader how many key/value pairs follow; an empty map writes 0 and no
        // pairs.
        writeInt(config.size)
        for (e in config) {
            writeString(e.key)
            writeString(e.value)
        }
        writeString(reqKey)
        writeString(resKey)
        writeString(configExtraKey)
        writeString(clientAssertionExtraKey)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClientAssertionProvider> {
            override fun createFromParcel(p: Parcel): ClientAssertionProvider {
                // !! makes a null string in the parcel throw NullPointerException rather than
                // build a partial object.
                val pkg = p.readString()!!
                val cls = p.readString()!!
                val size = p.readInt()
                // LinkedHashMap keeps the pairs in the order they were written.
                val config = LinkedHashMap<String, String> (size)
                var k = ""; var v = ""
                repeat(size) {
                    k = p.readString()!!
                    v = p.readString()!!
                    config[k] = v
                }
                val reqKey = p.readString()!!
                val resKey = p.readString()!!
                val configExtraKey = p.readString()!!
                val tokenExtraKey = p.readString()!!
                return ClientAssertionProvider(
                    pkg,
                    cls,
                    config,
                    reqKey,
                    resKey,
                    configExtraKey,
                    tokenExtraKey
                )
            }
            override fun newArray(size: Int) = arrayOfNulls<ClientAssertionProvider> (size)
        }
    }
}
