/*
 * Shows content items as a looping banner slideshow that advances every 5000 ms through
 * AutoScrollAdapter. Each page loads the item's banner image with Glide, and a tap opens the
 * item's destination, either through an external view intent or inside WebActivity.
 */
package app.ui.adapters;

import app.binding.ImageFrameBinding;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.tok.visselkobe.model.Content;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.utils.LocalizedText;

/**
 * Auto-scrolling adapter for banners
 */
public class BannerAdapter extends AutoScrollAdapter<BindingViewHolder<ImageFrameBinding>, Content.ContentsItem> {

    public BannerAdapter(List<Content.ContentsItem> items) {
        super(items, 5000);
    }

    @Override
    public BindingViewHolder<ImageFrameBinding> onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BindingViewHolder<>(
            ImageFrameBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ImageFrameBinding> holder, int i) {
        ImageFrameBinding binding = holder.binding;
        // Positions include the two copy pages, so they are mapped first; with 3 items position 0
        // shows the last item.
        Content.ContentsItem content = items.get(toRealPosition(i));

        Glide.with(binding.imageView).load(content.getBannerURL()).into(binding.imageView);
        binding.getRoot().setOnClickListener(v -> openDestination(content, v));
    }

    private static void openDestination(Content.ContentsItem content, View v) {
        // External destinations go out as an ACTION_VIEW intent on the parsed URL; all others open
        // in WebActivity with a title chosen by LocalizedText from the two title variants.
        if (content.isDestinationExternal()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content.getDestinationURL()));
            v.getContext().startActivity(intent);
        } else {
            String title = LocalizedText.pickByLocale(content.getDestinationTitle(), content.getDestinationTitleEN());
            Intent intent = WebActivity.createIntent(v.getContext(), content.getDestinationURL(), title, true);
            v.getContext().startActivity(intent);
        }
    }
}
