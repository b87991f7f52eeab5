/*
 * Three image variants, whose ordinals are SMALL 0, MEDIUM 1 and LARGE 2.
 */
package tv.tok.visselkobe.feature.stadium

enum class ImageVariant {
  SMALL,
  MEDIUM,
  LARGE,
}
