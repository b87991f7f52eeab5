/*
 * Binds each banner item to a FrameImageBinding row. Glide loads the banner image, and a click
 * routes the destination URL by the item's external flag. AutoScrollAdapter receives the item list
 * and 5000, and supplies the items field and toRealPosition used here.
 */
package app.ui.adapters;

import app.binding.FrameImageBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.tok.visselkobe.model.Content;
import tv.tok.visselkobe.ui.fragments.home.WebViewOpener;
import tv.tok.visselkobe.utils.LocalizedText;

/**
 * Auto-scrolling banners of the home screen; external destinations go to the browser opener, the
 * others to the in-app web view opener with the title for the current language.
 */
public class BannerCarouselAdapter extends AutoScrollAdapter<BindingViewHolder<FrameImageBinding>, Content.ContentsItem> {
    private final Consumer<String> openBrowser;
    private final WebViewOpener openWebView;

    public BannerCarouselAdapter(List<Content.ContentsItem> items, Consumer<String> openBrowser, WebViewOpener openWebView) {
        // Passes 5000 to AutoScrollAdapter together with the items; HeadNewsAdapter passes the
        // same value.
        super(items, 5000);
        this.openBrowser = openBrowser;
        this.openWebView = openWebView;
    }

    @Override
    public BindingViewHolder<FrameImageBinding> onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BindingViewHolder<>(
            FrameImageBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<FrameImageBinding> holder, int i) {
        FrameImageBinding binding = holder.binding;
        // The adapter position i is mapped through the base's toRealPosition before it indexes
        // items; it is never used as a list index directly.
        Content.ContentsItem content = items.get(toRealPosition(i));

        Glide.with(binding.imageView).load(content.getBannerURL()).into(binding.imageView);
        // The lambda captures this bind's item, and every bind sets a new listener, so a recycled
        // row opens the content it currently shows.
        binding.getRoot().setOnClickListener(v -> {
            if (content.isDestinationExternal()) {
                openBrowser.accept(content.getDestinationURL());
            } else {
                // Both title fields are handed to pickByLocale, and the opener receives whichever
                // one it returns, alongside the same destination URL.
                openWebView.open(content.getDestinationURL(),
                        LocalizedText.pickByLocale(content.getDestinationTitle(), content.getDestinationTitleEN()));
            }
        });
    }
}
