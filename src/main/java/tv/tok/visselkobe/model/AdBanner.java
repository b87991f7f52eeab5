package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

/**
 * Ad banner data model fields.
 */
public final record AdBanner(@SerializedName("imageURL") String imageURL, @SerializedName("url") String url, @SerializedName("destinationExternal") Boolean destinationExternal, @SerializedName("destinationTitle") String destinationTitle, @SerializedName("destinationTitleEN") String destinationTitleEN)
{}
