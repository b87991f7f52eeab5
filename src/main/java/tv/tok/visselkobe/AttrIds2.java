/*
 * Holds six ids as mutable static ints, each assigned a fixed number once in the static
 * initializer when the class first loads.
 */
package tv.tok.visselkobe;

public final class AttrIds2 {
  public static int attrIdOne;

  public static int attrIdTwo;

  public static int attrIdThree;

  public static int attrIdFour;

  public static int attrIdFive;

  public static int attrIdSix;

  static {
    attrIdOne = 2130772015;
    attrIdTwo = 2130772016;
    attrIdThree = 2130772017;
    attrIdFour = 2130772018;
    attrIdFive = 2130772019;
    attrIdSix = 2130772020;
  }
}
