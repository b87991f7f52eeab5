/*
 * Binds head-news items into PhotoFrameBinding pages. On each bind it picks the small, medium or
 * large image URL through ImageVariant.pick for the view's context, and loads that URL with Glide.
 * It also installs a click listener that passes the view and the item to the ItemClickHandler.
 */
package app.ui.adapters;

import app.binding.PhotoFrameBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.tok.visselkobe.model.Content;
import tv.tok.visselkobe.ui.ImageVariant;

/**
 * Auto-scrolling pages of the home screen's head news; a tap hands the item to the click handler.
 */
public class HeadNewsAdapter extends AutoScrollAdapter<BindingViewHolder<PhotoFrameBinding>, Content.ContentsItem> {
    private final ItemClickHandler<Content.ContentsItem> clickHandler;

    public HeadNewsAdapter(List<Content.ContentsItem> items, ItemClickHandler<Content.ContentsItem> clickHandler) {
        super(items, 5000);
        this.clickHandler = clickHandler;
    }

    @Override
    public BindingViewHolder<PhotoFrameBinding> onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BindingViewHolder<>(
            PhotoFrameBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false)
        );
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<PhotoFrameBinding> holder, int i) {
        PhotoFrameBinding binding = holder.binding;
        Content.ContentsItem content = items.get(toRealPosition(i));

        String url;
        // ImageVariant.pick runs on every bind with the root view's context, so the variant is
        // decided per bind rather than once at construction.
        switch (ImageVariant.pick(binding.getRoot().getContext())) {
            case SMALL:
                url = content.getImageSmallURL();
                break;
            case MEDIUM:
                url = content.getImageMediumURL();
                break;
            // Any variant other than SMALL or MEDIUM falls back to the large image URL.
            default:
                url = content.getImageLargeURL();
                break;
        }
        Glide.with(binding.imageView).load(url).into(binding.imageView);
        // The handler gets the clicked root view as well as the item captured at this bind.
        binding.getRoot().setOnClickListener(v -> clickHandler.onItemClick(v, content));
    }
}
