/*
 * Gson-mapped description of one stamp card, read from snake_case keys. It holds a name, start and
 * end date-times kept as unparsed strings, a grid number and a list of RewardModel entries. The
 * getters and setters pass values through without validation. When its key is absent, gridNumber
 * stays 0 and the other fields stay null.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeldeTorModel {

  @SerializedName("end_datetime")
  private String endDatetime;

  @SerializedName("grid_number")
  private int gridNumber;

  @SerializedName("name")
  private String name;

  @SerializedName("rewards")
  private List<RewardModel> rewards;

  @SerializedName("start_datetime")
  private String startDatetime;

  public String getEndDatetime() {
    return endDatetime;
  }

  public int getGridNumber() {
    return gridNumber;
  }

  public String getName() {
    return name;
  }

  public List<RewardModel> getRewards() {
    return rewards;
  }

  public String getStartDatetime() {
    return startDatetime;
  }

  public void setEndDatetime(String endDatetime) {
    this.endDatetime = endDatetime;
  }

  public void setGridNumber(int gridNumber) {
    this.gridNumber = gridNumber;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRewards(List<RewardModel> rewards) {
    this.rewards = rewards;
  }

  public void setStartDatetime(String startDatetime) {
    this.startDatetime = startDatetime;
  }
}
