/*
 * Enum of action types, each written and read in JSON as its text through VkTypeAdapter.
 */
package tv.tok.visselkobe.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(VkTypeAdapter::class)
enum class VkType(val text: String) {
    NEWS("NEWS"),
    GOODS("GOODS"),
    TOP("TOP"),
    ;

    companion object {
        /**
         * Null or unmatched text returns null.
         */
        fun ofText(text: String?): VkType? {
            return entries.find { it.text == text }
        }
    }
}
