package app.one.auth.session

/** When a session request may open the browser login (mediation). */
enum class MediationMode {
    /** Never: fails with MediationRequiredError instead. */
    NEVER,

    /** Whenever no usable session exists or the server requires it. */
    WHENEVER_REQUIRED,

    /** Only when the session is invalid, not for missing user information. */
    ON_INVALID_SESSION,

    /** Always, even when a usable session exists. */
    ALWAYS,
}

/** Marks a String that names an authentication method the login page offers. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class AllowedAuthenticationMethod
