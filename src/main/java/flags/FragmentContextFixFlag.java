/*
 * Reads the fragment getContext fix flag from whatever values are bound in the component graph.
 */
package flags;

import android.content.Context;

import app.util.checks.Preconditions;
import components.ComponentEntries;

import java.util.Set;

public final class FragmentContextFixFlag {

  // Falls back to true when no flag value is bound.
  public static boolean isGetContextFixDisabled(Context context) {
    Set<Boolean> flagValues =
        ComponentEntries.get(context, FlagSource.class).getFlags();
    // Throws when two or more values are bound.
    Preconditions.checkState(
        flagValues.size() <= 1, "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
    // With no binding the result is true; otherwise it is the one bound value.
    return flagValues.isEmpty() ? true : flagValues.iterator().next();
  }

  public interface FlagSource {
    Set<Boolean> getFlags();
  }
}
