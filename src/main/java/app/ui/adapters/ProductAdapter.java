/*
 * Lists products from an array in which every entry but the last is drawn as a goods item with
 * name, yen price and an image sized by ImageVariant, and the last entry as a "see all" link. Taps
 * on either row go to the ItemClickHandler. An item tap first sends a page-view event with the
 * destination URL and a title picked by the app language, while the link row sends its own event
 * whenever it is bound.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.Locale;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.model.Content;
import tv.tok.visselkobe.ui.ImageVariant;
import tv.tok.visselkobe.ui.sharedviews.ImageView;

/**
 * Adapter for Product
 */
public class ProductAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
    private final Content.ContentsItem[] products;
    private final int columnCount = 1;
    private final ItemClickHandler<Content.ContentsItem> clickHandler;

    /**
     * Constructor
     */
    public ProductAdapter(Content.ContentsItem[] products, ItemClickHandler<Content.ContentsItem> clickHandler) {
        this.products = products;
        this.clickHandler = clickHandler;
    }

    /**
     * The two view types choose between the item layout and the see-all layout.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LINK = 0;

    /**
     * Get the view type of position; the last position is the "see all" link
     */
    @Override
    public int getItemViewType(int position) {
        // Only the last index is the link: with one product the only row is the link, and an empty
        // array has no rows.
        if (position == products.length - 1) {
            return VIEW_TYPE_LINK;
        }

        return VIEW_TYPE_ITEM;
    }

    /**
     * Return a new ViewHolder
     *
     * @param viewGroup the ViewGroup
     * @param viewType  the View type
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layoutId = viewType == VIEW_TYPE_ITEM ? StringIds.goodsItemLayout : StringIds.goodsSeeAllLayout;
        return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }

    private void trackAndOpen(Content.ContentsItem content, View v) {
        // Locale.JAPAN's language is "ja", so the Japanese title is sent only when
        // AppState.languageCode is "ja"; every other code gets the EN title.
        boolean showJp = Locale.JAPAN.getLanguage().equals(AppState.languageCode);
        PageViewTracker.forElement("Top", "Goods")
            .addParam("id", content.getDestinationURL())
                .addParam("title", showJp ? content.getDestinationTitle() : content.getDestinationTitleEN()).send();

        // The event is sent before the handler runs, so it is recorded even if the handler leaves
        // the screen.
        clickHandler.onItemClick(v, content);
    }

    private void openSeeAll(Content.ContentsItem content, View v) {
        clickHandler.onItemClick(v, content);
    }
    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Content.ContentsItem content = products[position];

        // Matches getItemViewType: the same last index is bound as the link.
        if (position < products.length - 1) {
            TextView goodsTitle = holder.itemView.findViewById(ViewIds.goodsName);
            TextView price = holder.itemView.findViewById(ViewIds.goodsPrice);
            ImageView imageView = holder.itemView.findViewById(ViewIds.goodsImage);

            goodsTitle.setText(content.getItemName());
            String formattedPrice;
            try {
                // Groups thousands after a yen sign, so "1500" shows as "¥1,500"; a null or
                // non-numeric price makes parseInt throw and leaves the text empty.
                DecimalFormat format = new DecimalFormat("¥,###");
                formattedPrice = format.format(Integer.parseInt(content.getPrice()));
            } catch (Exception e) {
                formattedPrice = "";
            }
            price.setText(formattedPrice);

            String imageURL;
            // The default branch covers the large variant and any other value ImageVariant.pick
            // returns.
            switch (ImageVariant.pick(holder.itemView.getContext())) {
                case SMALL:
                    imageURL = content.getImageSmallURL();
                    break;
                case MEDIUM:
                    imageURL = content.getImageMediumURL();
                    break;
                default:
                    imageURL = content.getImageLargeURL();
                    break;
            }
            Glide.with(imageView).load(imageURL).into(imageView);

            // The listener is set again on every bind because holders are recycled between
            // products.
            holder.itemView.setOnClickListener(v -> trackAndOpen(content, v));
        } else {
            // This event is sent each time the link row is bound, not when it is tapped.
            PageViewTracker.forElement("Top", "Goods_SeeAll")
                    .send();
            holder.itemView.setOnClickListener(v -> openSeeAll(content, v));
        }
    }

    /**
     * Size of the data-set
     *
     * @return number of products
     */
    @Override
    public int getItemCount() {
        return products.length;
    }
}
