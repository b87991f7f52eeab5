/*
 * Base descriptor type, tied by A to one artifact type, with a readable label.
 */
package app.one.auth.fetchers

interface Descriptor<A> {
    val humanizedName: String
}
