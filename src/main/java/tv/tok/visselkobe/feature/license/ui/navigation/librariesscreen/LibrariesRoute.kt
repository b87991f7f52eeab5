/*
 * An argument-free, serializable object that identifies the libraries destination in type-safe
 * navigation.
 */
package tv.tok.visselkobe.feature.license.ui.navigation.librariesscreen

import kotlinx.serialization.Serializable

@Serializable data object LibrariesRoute
