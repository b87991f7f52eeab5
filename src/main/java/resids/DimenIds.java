/*
 * Holds a mutable static integer resource id for a dimension value.
 */
package resids;

public final class DimenIds {
  public static int paddingDefault = 2131165288;
}
