/*
 * Wraps the CreationExtras given to a ViewModel factory and records at construction whether they
 * were null.
 */
package hilt;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class CreationExtrasHolder {
  private final boolean hasNullExtras;
  private CreationExtras extras;
  CreationExtrasHolder(CreationExtras extrasValue) {
    super();
    hasNullExtras = extrasValue == null;
    extras = extrasValue;
  }
}
