/*
 * Plain holder for a web widget's id, title and URL, all public strings with no logic.
 */
package tv.tok.visselkobe.model;

public class WebWidget {
  public String id;
  public String title;
  public String url;
}
