package savedstate;

/**
 * Held by each view-model component beside its SavedStateHandle.
 */
public final class SavedStateHandleHolder {
}
