package baseurl

/**
 * A function whose request keeps the url Retrofit built.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipBaseUrl
