package tv.tok.visselkobe.utils;

/**
 * Declares no members, so it carries neither state nor behavior.
 */
public final class ReservedHolder {
}
