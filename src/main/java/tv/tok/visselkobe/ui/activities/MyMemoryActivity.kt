/*
 * Shows the tickets of one MatchResult passed in through the launch Intent, lets the user save a
 * ticket as an image, and opens the match screen for a fixture. start writes the result under an
 * extra key that getMatchResult reads back in onCreate. A missing or mistyped extra ends the
 * activity before any list is built. Each row is bound by onBind, whose save action runs in
 * lifecycleScope and suspends in requestPermission until the permission launcher's callback
 * resumes pendingPermission.
 */
package tv.tok.visselkobe.ui.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import resources.AppStringIds
import app.binding.ImageListBinding
import app.binding.LinearContainerBinding
import tv.tok.visselkobe.soldanor.FixturesEntry
import tv.tok.visselkobe.model.TicketDetail
import tv.tok.visselkobe.ui.sharedviews.MatchResult
import tv.tok.visselkobe.ui.sharedviews.bindFixture
import tv.tok.visselkobe.ui.sharedviews.setDebouncedClickListener
import tv.tok.visselkobe.ui.sharedviews.showTicketDialog
import tv.tok.visselkobe.utils.captureView
import tv.tok.visselkobe.utils.saveBitmap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * マイメモリー画面。
 */
class MyMemoryActivity : AppCompatActivity() {
    private lateinit var binding: ImageListBinding
    /**
     * Written by requestPermission and resumed by the launcher callback; while it is null, a
     * callback result has nowhere to go and is dropped.
     */
    private var pendingPermission: Continuation<Boolean>? = null
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /** アクティビティ生成時の処理。 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.imageView.setOnClickListener {
            finish()
        }
        // Registered unconditionally and before the early finish below, because the Activity
        // Result API accepts registration only before the activity reaches STARTED.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            pendingPermission?.resume(granted)
        }
        // A missing result, or one of the wrong type, finishes the activity and returns, so no
        // adapter is ever set.
        val matchResult = getMatchResult(intent) ?: run {
            finish()
            return
        }
        // onBind is handed to TicketListAdapter by reference, together with the match result.
        binding.itemList.adapter = TicketListAdapter(matchResult, ::onBind)
    }

    /** 各アイテムのバインド。 */
    private fun onBind(binding: LinearContainerBinding, fixture: FixturesEntry, detail: TicketDetail) {
        // The binding parameter here is the row's binding and shadows the activity's binding
        // field.
        binding.content.bindFixture(fixture, detail)
        binding.content.root.setDebouncedClickListener {
            showTicketDialog(this, window, binding.content.root) {
                // Launched in lifecycleScope because requestPermission may suspend until the
                // permission dialog returns its result.
                lifecycleScope.launch {
                    if (requestPermission()) {
                        // The captured bitmap is of the same row view the dialog was shown for,
                        // and "ticket" is the name passed to saveBitmap.
                        saveBitmap(this@MyMemoryActivity, captureView(binding.content.root), "ticket")
                    } else {
                        Toast.makeText(
                            this@MyMemoryActivity,
                            AppStringIds.toast_cannot_save_image_permission_denied,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }
        binding.layout.setOnClickListener {
            // Opens the match screen for this row's fixture key, started from the row's own
            // context.
            MatchActivity.start(binding.root.context, fixture.matchKey)
        }
    }

    /**
     * From Q onward no legacy storage permission is requested and this returns true; before Q it
     * suspends until the launcher callback resumes it with the grant result. Only the most recent
     * continuation is held in pendingPermission.
     */
    private suspend fun requestPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || suspendCoroutine { cont ->
        pendingPermission = cont
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    companion object {
        /** 指定された MatchResult のメモリーを開く。 */
        @JvmStatic
        fun start(context: Context, result: MatchResult) {
            // The extra key must match the one getMatchResult reads, or the new activity finishes
            // at once.
            context.startActivity(
                Intent(context, MyMemoryActivity::class.java)
                    .putExtra("extra_match_result", result),
            )
        }

        /** Intent から MatchResult を取り出す。 */
        private fun getMatchResult(intent: Intent): MatchResult? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Uses the typed overload on Android 13 and later; older versions use the untyped call
            // with a safe cast, which yields null for any other type.
            intent.getSerializableExtra("extra_match_result", MatchResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("extra_match_result") as? MatchResult
        }
    }
}
