/*
 * Gson-mapped wrapper for the list of WeldeTorModel stamp cards under the stamp_cards key. The
 * list is null when that key is missing.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeldeTorResponse {

  @SerializedName("stamp_cards")
  private List<WeldeTorModel> stampCards;

  public List<WeldeTorModel> getStampCards() {
    return stampCards;
  }

  public void setStampCards(List<WeldeTorModel> stampCards) {
    this.stampCards = stampCards;
  }
}
