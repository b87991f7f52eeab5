package tv.tok.visselkobe.ui.fragments.wallpager

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.binding.FrameRecyclerBinding
import app.binding.ImageTextBinding
import app.res.ids.R
import app.ui.adapters.BindingViewHolder
import coil.imageLoader
import coil.memory.MemoryCache
import coil.network.HttpException
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import fragments.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.ui.sharedviews.setDebouncedClickListener

class WallpaperFragment : BaseFragment() {

  companion object {

    private fun titleOf(arguments: Bundle?): String {
      // A missing title becomes an empty string.
      return arguments?.getString("extra_key_title") ?: ""
    }

    fun newInstance(title: String): WallpaperFragment {
      return WallpaperFragment().apply {
        /** SET ARGUMENTS **/
        arguments = bundleOf("extra_key_title" to title)
      }
    }
  }

  private lateinit var binding: FrameRecyclerBinding
  override fun getTitle(context: Context?): String = titleOf(arguments)


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FrameRecyclerBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val calendar = Calendar.getInstance()
    val currentMonth = calendar.get(Calendar.MONTH)
    val year = calendar.get(Calendar.YEAR)

    // Probe each month of this year back to January; only months whose wallpaper is not a 404 are listed
    viewLifecycleOwner.lifecycleScope.launch {
      val months = mutableListOf<Int>()
      // Calendar.MONTH is zero-based, so adding 1 gives months 1..12, probed newest first. In
      // March, MONTH is 2, so months 3, 2 and 1 are probed.
      for (month in currentMonth + 1 downTo 1) {
        // %02d pads the month to two digits, so month 3 becomes "03" after the year.
        val photoURLStr =
          "https://app.club.example/media/club/wallpaper/%d%02d.png".format(year, month)

        val imageRequest = ImageRequest.Builder(view.context)
          .data(photoURLStr)
          .memoryCachePolicy(CachePolicy.WRITE_ONLY)
          .diskCachePolicy(CachePolicy.WRITE_ONLY)
          .build()
        val imageLoader = view.context.imageLoader
        val disposable = imageLoader.execute(imageRequest)
        if (disposable is ErrorResult) {
          // Failed entries are evicted so the grid never shows a cached failure for this URL.
          imageLoader.memoryCache?.remove(MemoryCache.Key(photoURLStr))
          imageLoader.diskCache?.remove(photoURLStr)
          // Only a 404 drops the month. Any other failure, such as no network, still lists it.
          if ((disposable.throwable as? HttpException)?.response?.code == 404) {
            continue
          }
        }
        months += month

      }
      // The list keeps the probe order, so the newest month comes first.
      uiState.value = UiState.Loaded(months = months.toList())
    }
    // The permission result resumes whichever request is currently suspended. If none is pending,
    // the result is dropped.
    val contract = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
      permissionContinuation?.resume(isGranted)
    }

    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED){
        val requestPermission: suspend () -> Boolean = {
          suspendCoroutine<Boolean> {
            // Each request overwrites the stored continuation, so only the latest caller is
            // resumed.
            permissionContinuation = it
            contract.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          }
        }
          // StateFlow replays its current value on every restart, so the adapter is rebuilt each
          // time the view reaches STARTED.
          uiState.onEach { uiState ->
            binding.progress.visibility =
              if (uiState is UiState.Loading) View.VISIBLE else View.GONE
            when (uiState) {
              is UiState.Loaded -> {
                binding.recyclerView.adapter =
                  WallpaperAdapter(uiState.months, year, activity?.window, requestPermission)
              }
              else -> {}
            }
          }.collect()
      }
    }
  }

  private val uiState = MutableStateFlow<UiState>(UiState.Loading)

  private var permissionContinuation: Continuation<Boolean>? = null

  private class WallpaperAdapter(
    private val months: List<Int>,
    private val year: Int,
    private val window: Window?,
    private val requestPermission: suspend    () -> Boolean,
  ) :
    RecyclerView.Adapter<BindingViewHolder<ImageTextBinding>>() {

    override fun onBindViewHolder(holder: BindingViewHolder<ImageTextBinding>, position: Int) {
      val binding = holder.binding
      val month = months[position]

      val simpleDateFormat = SimpleDateFormat("M", Locale.ENGLISH)
      // Parsing with "M" turns the month number into a Date, so "MMM" can print the short name in
      // the app language.
      val date = simpleDateFormat.parse(month.toString())
      if (date != null) {
        val sdf = SimpleDateFormat("MMM", Locale.forLanguageTag(AppState.languageCode))
        binding.textView.text = sdf.format(date)
      }

      val photoURLStr =
        "https://app.club.example/media/club/wallpaper/%d%02d.png".format(year, month)

      val imageView = binding.image
      val imageLoader = imageView.context.imageLoader

      val requestImage =
        ImageRequest.Builder(imageView.context).data(photoURLStr).target(imageView)
          .placeholder(R.drawable.wallpaper_placeholder)
          .error(R.drawable.wallpaper_placeholder)
          .fallback(R.drawable.wallpaper_placeholder)
          .networkCachePolicy(CachePolicy.DISABLED)
          .listener(
            ImageLoadListener(
              binding,
              this,
              photoURLStr
            )
          )
          .build()
      imageLoader.enqueue(requestImage)

    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ): BindingViewHolder<ImageTextBinding> {
      return BindingViewHolder(
        ImageTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      )
    }

    override fun getItemCount(): Int {
      return months.size
    }

    class OpenWallpaperListener(
      private val binding: ImageTextBinding,
      private val adapter: WallpaperAdapter,
      private val photoURLStr: String
    ) : View.OnClickListener {
      override fun onClick(v: View) {
        (binding.root.context).also { context ->
          popupSaveImageDialog(context, adapter.window, photoURLStr, adapter.requestPermission)
        }

      }

    }

    class ImageLoadListener(
      private val binding: ImageTextBinding,
      private val adapter: WallpaperAdapter,
      private val photoURLStr: String
    ) : ImageRequest.Listener {
      override fun onStart(request: ImageRequest) {
      }

      override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        val imageViewPhoto = binding.image
        // The wallpaper can only be opened once its image has loaded.
        imageViewPhoto.setDebouncedClickListener(
          listener = WallpaperAdapter.OpenWallpaperListener(
            binding,
            adapter,
            photoURLStr
          )
        )
      }

      override fun onCancel(request: ImageRequest) {
      }

      override fun onError(request: ImageRequest, result: ErrorResult) {
        // Clears any listener left from an earlier bind of this recycled holder.
        binding.image.setOnClickListener(null)
      }

    }
  }

  sealed interface UiState {
    data class Loaded(
      val months: List<Int> = emptyList()
    ) : UiState

    data object Loading : UiState
  }

}
