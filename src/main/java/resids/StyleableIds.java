/*
 * Holds static int arrays of attribute resource ids for several styleable sets, plus a mutable
 * index field. The arrays are public and non-final, so code anywhere can replace them or change
 * their entries.
 */
package resids;

public final class StyleableIds {
  public static int[] cardAttrs = new int[] { 16843173, 16843551, 16844359, 2130968629, 2130969265 };

  public static int[] chipAttrs = new int[] { 2130969047 };

  public static int[] floatingAttrs = new int[] { 2130969153, 2130969154, 2130969155, 2130969156,
      2130969157, 2130969158, 2130969159 };

  public static int[] indicatorAttrs = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144,
      2130969151, 2130969160, 2130969161, 2130969162, 2130969923 };

  public static int[] dialogAttrs = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171,
      16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

  public static int[] buttonAttrs = new int[] { 16843173, 16844052 };

  public static int index;
}
