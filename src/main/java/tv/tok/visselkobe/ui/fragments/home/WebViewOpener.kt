/*
 * Callback that takes a URL and a title to open in a web view.
 */
package tv.tok.visselkobe.ui.fragments.home

fun interface WebViewOpener {
    fun open(url: String, title: String)
}
