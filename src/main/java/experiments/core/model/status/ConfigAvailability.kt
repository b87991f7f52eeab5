/*
 * Enumerates where a stored experiment configuration can be found; the constants carry no data.
 */
package experiments.core.model.status

/**
 * Where a stored experiment configuration is found: none, a fetched one waiting in the cache file,
 * or the live one in the final data file.
 */
enum class ConfigAvailability {
    NOT_AVAILABLE,
    AVAILABLE_IN_CACHE_FILE,
    AVAILABLE_IN_FINAL_DATA_FILE
}
