package typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * type and reifiedType are never null, but kotlinType may be, so readers must handle its absence.
 */
public data class TypeInfo @OptIn(ExperimentalStdlibApi::class) constructor(
    /**
     * Gets the [type][KClass] instance.
     */
    public val type: kotlin.reflect.KClass<*>,
    /**
     * Gets the [Type] instance associated with a reified type.
     */
    public val reifiedType: Type,
    /**
     * Gets the [KType] associated with a reified type.
     */
    @Suppress("UNSUPPORTED_EXPERIMENTAL_ANNOTATION")
    @property:ExperimentalStdlibApi
    public val kotlinType: KType?
)
