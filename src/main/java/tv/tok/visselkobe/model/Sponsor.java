/*
 * Plain holder for a sponsor's date, description, image and link, all kept as strings.
 */
package tv.tok.visselkobe.model;

public class Sponsor {
  public String date;
  public String description;
  public String image;
  public String url;
}
