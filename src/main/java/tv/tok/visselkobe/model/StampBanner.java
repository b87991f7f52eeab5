/*
 * Gson-mapped model of a versioned list of stamp buttons. Each button carries a title, a subtitle,
 * a destination type and title, an ID, three image URLs by size and the platforms it applies to.
 * Gson fills the private fields directly by their serialized names, so parsing does not go through
 * the getters and setters. The getters return the stored lists and the setters keep the list they
 * are given, so callers share those lists.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StampBanner {

  /**
   * Gson leaves this null rather than empty when the key is absent, so callers must check before
   * iterating.
   */
  @SerializedName("buttons")
  private List<ButtonsDTO> buttons;

  @SerializedName("version")
  private String version;

  /**
   * Each SerializedName fixes the JSON key. A Java field can be renamed without affecting parsing,
   * but changing an annotation value changes which key is read.
   */
  public static class ButtonsDTO {

    @SerializedName("buttonDestinationTitle")
    private String buttonDestinationTitle;

    /**
     * Kept as a raw string; nothing here limits it to a known set of values.
     */
    @SerializedName("buttonDestinationType")
    private String buttonDestinationType;

    @SerializedName("buttonID")
    private String buttonID;

    @SerializedName("buttonImageLargeURL")
    private String buttonImageLargeURL;

    @SerializedName("buttonImageMediumURL")
    private String buttonImageMediumURL;

    @SerializedName("buttonImageSmallURL")
    private String buttonImageSmallURL;

    @SerializedName("buttonSubtitle")
    private String buttonSubtitle;

    @SerializedName("buttonTitle")
    private String buttonTitle;

    /**
     * Null when the key is absent from the JSON, so a null check is needed before looking up a
     * platform.
     */
    @SerializedName("platforms")
    private List<String> platforms;

    public String getButtonDestinationTitle() {
      return buttonDestinationTitle;
    }

    public String getButtonDestinationType() {
      return buttonDestinationType;
    }

    public String getButtonID() {
      return buttonID;
    }

    public String getButtonImageLargeURL() {
      return buttonImageLargeURL;
    }

    public String getButtonImageMediumURL() {
      return buttonImageMediumURL;
    }

    public String getButtonImageSmallURL() {
      return buttonImageSmallURL;
    }

    public String getButtonSubtitle() {
      return buttonSubtitle;
    }

    public String getButtonTitle() {
      return buttonTitle;
    }

    public List<String> getPlatforms() {
      return platforms;
    }

    public void setButtonDestinationTitle(String buttonDestinationTitle) {
      this.buttonDestinationTitle = buttonDestinationTitle;
    }

    public void setButtonDestinationType(String buttonDestinationType) {
      this.buttonDestinationType = buttonDestinationType;
    }

    public void setButtonID(String buttonID) {
      this.buttonID = buttonID;
    }

    public void setButtonImageLargeURL(String buttonImageLargeURL) {
      this.buttonImageLargeURL = buttonImageLargeURL;
    }

    public void setButtonImageMediumURL(String buttonImageMediumURL) {
      this.buttonImageMediumURL = buttonImageMediumURL;
    }

    public void setButtonImageSmallURL(String buttonImageSmallURL) {
      this.buttonImageSmallURL = buttonImageSmallURL;
    }

    public void setButtonSubtitle(String buttonSubtitle) {
      this.buttonSubtitle = buttonSubtitle;
    }

    public void setButtonTitle(String buttonTitle) {
      this.buttonTitle = buttonTitle;
    }

    public void setPlatforms(List<String> platforms) {
      this.platforms = platforms;
    }
  }

  public List<ButtonsDTO> getButtons() {
    return buttons;
  }

  public String getVersion() {
    return version;
  }

  public void setButtons(List<ButtonsDTO> buttons) {
    this.buttons = buttons;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
