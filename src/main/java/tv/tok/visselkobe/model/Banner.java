/*
 * Plain mutable holder for one banner: its ID, its large, medium and small image URLs, a
 * destination URL, two titles and an external flag.
 */
package tv.tok.visselkobe.model;

public class Banner {
    public String bannerID;
    public String bannerImageLargeURL;
    public String bannerImageMediumURL;
    public String bannerImageSmallUrl;
    public boolean destinationExternal;
    public String bannerDestinationTitle;
    public String bannerDestinationTitleEN;
    public String bannerDestinationURL;
}
