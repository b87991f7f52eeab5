/*
 * Gson-mapped schedule banner payload with a version and a list of banners. Each banner has an
 * image URL, a destination title in two languages, a destination URL, an external-destination flag
 * and a target month.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleBannerResponse {
  @SerializedName("scheduleBanner")
  public List<ScheduleBanner> scheduleBanner;

  @SerializedName("version")
  public String version;

  public static class ScheduleBanner {

    @SerializedName("bannerURL")
    public String bannerURL;

    @SerializedName("destinationExternal")
    public boolean destinationExternal;

    @SerializedName("destinationTitle")
    public String destinationTitle;

    @SerializedName("destinationTitleEN")
    public String destinationTitleEN;

    @SerializedName("destinationURL")
    public String destinationURL;

    @SerializedName("targetMonth")
    public String targetMonth;
  }
}
