/*
 * Plain mutable holder for one button: its ID, its large, medium and small image URLs, a
 * destination URL, two titles and an external flag.
 */
package tv.tok.visselkobe.model;

public class BannerButton {
    public boolean destinationExternal;
    public String buttonDestinationTitle;
    public String buttonDestinationTitleEN;
    public String buttonDestinationURL;
    public String buttonID;
    public String buttonImageLargeURL;
    public String buttonImageMediumURL;
    public String buttonImageSmallUrl;
}
