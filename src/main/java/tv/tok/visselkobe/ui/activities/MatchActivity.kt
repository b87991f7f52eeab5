/*
 * Hosts one MatchAreaFragment inside an image-banner layout, keyed by a match key that `start`
 * puts into the intent. `onCreate` reads the key back and passes it to the fragment under the
 * argument name "contentId". If the key is null or empty, the activity finishes at once. Tapping
 * the banner image also closes it.
 */
package tv.tok.visselkobe.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.binding.ImageBannerBinding
import app.match.MatchAreaFragment
import tv.tok.visselkobe.ViewIds

class MatchActivity : MatchActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val layoutBinding = ImageBannerBinding.inflate(layoutInflater)
        setContentView(layoutBinding.root)
        val matchKey = getMatchKey(intent)
        if (!matchKey.isNullOrEmpty()) {
            val bundle = Bundle().apply {
                putString("contentId", matchKey)
            }
            layoutBinding.imageView.setOnClickListener {
                finish()
            }
            // This runs on every onCreate, so after recreation the restored fragment is replaced
            // with a new one that has the same key.
            supportFragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, MatchAreaFragment().apply {
                    arguments = bundle
                }).commit()
        } else {
            finish()
        }
    }

    companion object {
        private fun getMatchKey(intent: Intent): String? {
            // This extra name must match the one `start` writes, or every launch will finish
            // immediately.
            val extra_match_key = "extra_match_key"
            return intent.getStringExtra(extra_match_key)
        }

        fun start(context: Context, matchKey: String) {
            context.startActivity(Intent(context, MatchActivity::class.java).apply {
                putExtra("extra_match_key", matchKey)
            })
        }
    }
}
