package tv.tok.visselkobe;

/**
 * Autoboxing makes these the shared Boolean.FALSE and Boolean.TRUE instances.
 */
public final class BooleanConstants {

    public static final Boolean FALSE_VALUE = false;
    public static final Boolean TRUE_VALUE = true;
    /**
     * Debug build switch; off, so no request or header is logged.
     */
    public static final boolean DEBUG = false;
    public static final boolean ENABLE_LOG = DEBUG;
    /**
     * Experiments to fetch: running ones (off: the ones still in testing).
     */
    public static final boolean EXPERIMENT_TYPE_RUNNING = true;
}
