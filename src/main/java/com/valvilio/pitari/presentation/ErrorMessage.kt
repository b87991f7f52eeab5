/*
 * Holds fixed user-facing error texts. The first four start with a numeric code followed by " : ",
 * and the two manifest entries name the meta-data keys that the init provider reads at start-up.
 */
package com.valvilio.pitari.presentation

/**
 *This file defines the contents of ErrorMessage.
 */

object ErrorMessage {
    const val UNSPECIFIED_SERVER_ERR_1001 = "1001 : Unspecified server error occurred."
    const val INCORRECT_FORMAT_1002 = "1002 : Data received from server is in incorrect format."
    const val INVALID_PITARI_END_POINT_URL_1003 = "1003 : No or incorrect value provided for 'com.valvilio.pitari.PitariEndPoint' key in AndroidManifest file of the App."
    const val INVALID_PITARI_ORG_ID_1004 = "1004 : No or incorrect value provided for 'com.valvilio.pitari.PitariOrgIdentifier' key in AndroidManifest file of the App."
    /**
     * Unlike the entries above, this one carries no numeric code.
     */
    const val DATA_NOT_FOUND_TO_ACTIVATE = "This operation could not be performed due to the unavailability of experiments/features data in the internal storage of app. Please try this after calling fetchExperiments() API."
}
