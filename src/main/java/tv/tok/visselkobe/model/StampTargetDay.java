/*
 * Gson-mapped versioned list of stamp target days, read from the stamp_target_day key as unparsed
 * strings. The list is null when the key is absent, and it is returned and stored without copying.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StampTargetDay {

  @SerializedName("stamp_target_day")
  private List<String> stampTargetDay;

  @SerializedName("version")
  private String version;

  public List<String> getStampTargetDay() {
    return stampTargetDay;
  }

  public String getVersion() {
    return version;
  }

  public void setStampTargetDay(List<String> stampTargetDay) {
    this.stampTargetDay = stampTargetDay;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
