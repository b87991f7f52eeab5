package baseurl

import kotlin.reflect.KClass

/**
 * Names the key whose registered url a service interface or function is sent to.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrlKey(val type: KClass<*>)
